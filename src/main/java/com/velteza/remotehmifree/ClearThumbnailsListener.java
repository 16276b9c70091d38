/*
 * Dialog button handler that clears all saved server entries and recursively deletes the
 * thumbnails folder under the app's files directory. It then refreshes the list adapter and
 * tutorial visibility so the emptied list is shown; the pressed button is not checked.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

class ClearThumbnailsListener implements DialogInterface.OnClickListener {
	
	final GPMobileMainActivity activity;
	
	ClearThumbnailsListener(GPMobileMainActivity activity){
		this.activity = activity;
	}	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//サーバーリスト全削除
		ServerInfoManager.getInstance().clear();
		//サムネイルフォルダ削除
		ServerListTransfer.deleteRecursive(this.activity.getFilesDir().toString()+"/"+"thumbnails");
		//表示リストを更新
		this.activity.serverAdapter.notifyDataSetChanged();
    	this.activity.updateTutorialVisibility();
	}

}
