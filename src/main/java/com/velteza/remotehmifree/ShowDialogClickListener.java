package com.velteza.remotehmifree;

import android.content.DialogInterface;

class ShowDialogClickListener implements DialogInterface.OnClickListener {
	final GPMobileMainActivity activity;
				
	ShowDialogClickListener(GPMobileMainActivity activity){
		this.activity = activity;
	}	
	
	
	/**
	 * Any button of the dialog opens the clear-all-thumbnails dialog; which is not checked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	//ダイアログを表示させる
		this.activity.showDialog(GPMobileMainActivity.DIALOG_CLEAR_ALL_THUMBNAILS);
	}


}
