/*
 * Applies the text typed into an edit dialog to one row of the server information list. When
 * activity.setFieldValue returns OK, the row's address text is updated and the adapter redraws. On
 * failure, a toast explains the code and the edit dialog is shown again for the same position.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;
import android.widget.EditText;

class ServerInfoRenameListener implements DialogInterface.OnClickListener {

	final ServerInfoActivity activity;
	
	/**
	 * EditText of the dialog
	 */
	private final EditText editText;
	
	/**
	 * Position of the edited item
	 */
	private final int position;

	/**
	 * 
	 * @param editText EditText of the dialog
	 * @param position Position of the edited item
	 */
	ServerInfoRenameListener(ServerInfoActivity a, EditText editText, int position) 
	{
		this.activity = a;
		this.editText = editText;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		String str = this.editText.getText().toString();
		ResultCode rc = activity.setFieldValue(str, position);
		if (ResultCode.STATUS_OK == rc)
		{
			((ServerInfoListItem) activity.infoAdapter.getItem(position)).setAddress(str);
			activity.infoAdapter.notifyDataSetChanged();
		}
		else
		{
			if (ResultCode.OUT_OF_RANGE_SERVER_PORT == rc)
			{
				// A port error carries the accepted bounds as message arguments, matching
				// ServerInfo.validatePort.
				Object[] result = {5001, 49140};					
				new Notifier(activity.getApplicationContext()).showToast(rc, 80, result);
			}
			else
			{
				new Notifier(activity.getApplicationContext()).showToast(rc, 80);
			}
			activity.showEditDialog(position);
		}
	}
}
