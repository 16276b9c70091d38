package com.velteza.remotehmifree;

import android.content.DialogInterface;

class ShowDialogClickListener implements DialogInterface.OnClickListener {
	final GPMobileMainActivity activity;
				
	ShowDialogClickListener(GPMobileMainActivity activity){
		this.activity = activity;
	}	
	
	
	/**
	 * Any button of the dialog opens dialog 1; which is not checked.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
    	//ダイアログを表示させる
		this.activity.showDialog(1);
	}


}
