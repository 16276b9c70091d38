/*
 * Shows an activity dialog by id after a delay by posting itself to a Handler, and skips the
 * dialog if the activity is finishing by then.
 */
package com.velteza.remotehmifree;

import android.os.Handler;

/*package*/ class DelayedDialogRunnable implements Runnable {
	final AppPasswordActivity activity;

	Handler handler;
	boolean pending;
	int dialogId; //今から呼び出すダイアログのID
	
	/**
	* コンストラクタ
	*/
	DelayedDialogRunnable(final AppPasswordActivity appPasswordActivity) {
		this.activity = appPasswordActivity;	
		handler = new Handler();
		dialogId = 0;
		pending = false;
	}

	/**
	* ダイアログを呼び出す
	* @param id
	* 呼び出したいダイアログのID
	*/
	public void showDialogDelayed(int id) {
		// Only one id is stored, so if two posts are made before the first runs, both show the
		// later id.
		dialogId = id;
		
		handler.postDelayed(this, 50);
	}
	
	public void showDialogAfter(int id, long delayMillis) {
		dialogId = id;
		
		handler.postDelayed(this, delayMillis);
	}

	@Override
	public void run() {
		// Showing a dialog on a finishing activity is avoided here.
		if (!activity.isFinishing()) {
			activity.showDialog(dialogId);
		}
	}
}
