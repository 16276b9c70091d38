/*
 * Forwards a tap on a list row to the activity's onListItemClick with the list, row view and
 * position; the row id is not used.
 */
package com.velteza.remotehmifree;

import android.view.View;
import android.widget.AdapterView;

class ServerInfoItemClickListener implements AdapterView.OnItemClickListener {

	final ServerInfoActivity activity;
	
	ServerInfoItemClickListener(ServerInfoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		activity.onListItemClick(parent, view, position);
	}

}
