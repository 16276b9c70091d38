/*
 * Dialog handler that reloads the server list through the ServerInfoManager singleton using the
 * application context. It then tells the activity's adapter and tutorial view to reflect the new
 * list.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

class ImportServerListListener implements DialogInterface.OnClickListener {
	
	final GPMobileMainActivity activity;
	
	ImportServerListListener(GPMobileMainActivity activity){
		this.activity = activity;
	}	
	
	/**
	 * Any button loads the initial server list and refreshes the display; which is not checked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//初期値を読み込む
		ServerInfoManager.getInstance().importServerList(this.activity.getApplicationContext());
		//表示リストを更新
        this.activity.serverAdapter.notifyDataSetChanged();
    	this.activity.updateTutorialVisibility();
	}

}
