package com.velteza.remotehmifree;

import android.content.DialogInterface;

class DeleteServerListener implements DialogInterface.OnClickListener {
	
	final GPMobileMainActivity activity;
			
	DeleteServerListener(GPMobileMainActivity activity){
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	// Deletes the selected server's thumbnail and entry, then refreshes the list; which is not
    	// checked.
    	activity.removeThumbnail(this.activity.selectedServer);
        ServerInfoManager.getInstance().removeServer(this.activity.selectedServer);
        this.activity.serverListAdapter.notifyDataSetChanged();
        this.activity.refreshListView();
	
	}

}
