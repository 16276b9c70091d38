package com.velteza.remotehmifree;

import android.content.Context;

class ServerRegistrationImpl implements ServerRegistration {
	
	final GPMobileMainActivity activity;
	
	ServerRegistrationImpl(GPMobileMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public ResultCode checkServerCount(Context context) {
		ResultCode result = ResultCode.STATUS_OK;
		
		// Zero or negative remaining capacity counts as full. It also sets serverLimitReached, so
		// the later report adds the limit note.
		if( ServerInfoManager.getInstance().getRemainingCapacity() <= 0 ){
			result = ResultCode.OVER_SERVER_INFO_MAX_COUNT;
		}
		
		if(result == ResultCode.OVER_SERVER_INFO_MAX_COUNT) {
			activity.serverLimitReached = true;
		}

		return result;
	}

	@Override
	public void showRegistrationResult(Context context, int foundCount) {
		if( foundCount == 0 ){
			new Notifier(context).showToast(ResultCode.NOT_FOUND_ANY_SERVER);
		}
		else{
			String message;
			
			// The shown count is activity.registeredCount. The foundCount argument
			// only picks between the toast and the dialog.
			message = String.format( activity.getString( R.string.mes_auto_registed_server_count ), activity.registeredCount );

			if( activity.serverLimitReached ){
				message += "\n" + activity.getString( R.string.msg_complete_auto_registration_limit_server_count );
			}
			new Notifier(context).showDialog( message, activity.getString( R.string.dialog_title_registration ) );
		}
	}

	@Override
	public void registerServer(Context context, ServerInfo info) {
		// The counter and the list change only when addServer returns STATUS_OK; failed adds are
		// not counted.
		if (ResultCode.STATUS_OK == ServerInfoManager.getInstance().addServer( info )) {
			// 最初の登録時は画面表示を更新する。
			if(activity.registeredCount == 0) {
				activity.updateTutorialVisibility();
			}
			// カウンタを更新する。
			++activity.registeredCount;
			// 登録した内容が反映されるようにListViewの内容を更新する。
			activity.serverAdapter.notifyDataSetChanged();
		}
	}
}
