/*
 * Routes a long press on a list row to the activity's onListItemClick, the same path a tap takes.
 */
package com.velteza.remotehmifree;

import android.view.View;
import android.widget.AdapterView;

class ServerInfoItemLongClickListener implements
		AdapterView.OnItemLongClickListener {

	final ServerInfoActivity activity;
	
	ServerInfoItemLongClickListener(ServerInfoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
	{
		activity.onListItemClick(parent, view, position);
		// Returning false leaves the long click unconsumed.
		return false;
	}
}
