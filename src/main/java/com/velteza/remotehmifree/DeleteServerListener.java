/*
 * Dialog button handler that deletes the thumbnail of the server at the activity's selectedIndex,
 * removes that entry from the server list, then refreshes the adapter and tutorial visibility.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

class DeleteServerListener implements DialogInterface.OnClickListener {
	
	final GPMobileMainActivity activity;
			
	DeleteServerListener(GPMobileMainActivity activity){
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	activity.deleteThumbnail(this.activity.selectedIndex);
        ServerInfoManager.getInstance().removeServer(this.activity.selectedIndex);
        this.activity.serverAdapter.notifyDataSetChanged();
        this.activity.updateTutorialVisibility();
	
	}

}
