/*
 * Turns the server's connect response into a connection outcome. The status short becomes a
 * ResultCode, and only protocol 1.0 is accepted; on success the screen size goes to the distribute
 * view and the icons show connected. Any non-OK outcome greys the icons, sets the activity's
 * retryState to ConnectNG and replies with screen mode 0. It also shows error dialog 3 unless an
 * automatic retry is still under way. ConnectTask's wait loop polls the retryState written here.
 */
package com.velteza.remotehmifree;

import java.util.Objects;

final class ConnectResponseHandler implements ConnectResponseCommand {
	
	final DistributeActivity activity;

	public ConnectResponseHandler(DistributeActivity act) {
		this.activity = act;
	}

	/**
	 * Maps the given status to its result code through a response packet.
	 */
	ResultCode toResultCode(short status) {
		// The packet is built only to reuse its status-to-result mapping; status is assigned after
		// construction so that getResult reads the given value.
		ConnectResponsePacket response = new ConnectResponsePacket(Objects.requireNonNull(new ProtocolConstants()));
		response.status = status;
		return response.getResult();
	}
	
	/* (非 Javadoc)
	 * @see com.velteza.remotehmifree.ConnectResponseCommand#onConnectResponse(short, byte, byte, short, short)
	 */
	@Override
	public ResultCode onConnectResponse(short status, byte versionMajor, byte versionMinor, short screenWidth, short screenHeight) {
		//応答パケットの送信
		ResultCode resultReply = toResultCode(status); 
		//バージョンチェック
		ResultCode res = resultReply;
		ConnectionState connect;
		if (resultReply == ResultCode.STATUS_OK) {
			// Starts as DISCONNECT so that a version mismatch leaves the connect icon grey.
			connect = ConnectionState.DISCONNECT;
			//応答が途切れなければバージョンチェック
			if(isVersionMatch(versionMajor, versionMinor)) {
				//バージョンが一致すれば画面サイズを設定して接続
				activity.distributeView.setScreenSize(screenWidth, screenHeight);
				connect = ConnectionState.CONNECT;
			} else {
				// Overriding the OK result sends the flow into the error block below, so a
				// mismatch sends screen mode 0x33 here and then screen mode 0 afterwards.
				res = ResultCode.PROTOCOL_VERSION_MISMACH;
				CommandSender sender = activity.manager.getCommandSender();
				if (sender != null) {
					sender.sendScreenMode((short)0x33);
				}					
			}

		} else {
			connect = ConnectionState.DISCONNECT;
		}
		activity.statusIcons.setConnectState(connect);
		//通常復帰時以外
		if(res != ResultCode.STATUS_OK) {
			Object[] errorParam;
			switch(res) {
			case CONNECT_RES_MAINTENANCE_NOW:
			case CONNECT_RES_OFFLINE_NOW:
			case CONNECT_RES_OVER_CONNECTION:
			case CONNECT_RES_NEGOTIATION_PORT:
				// The dialog appears only on a manual connect or on the final retry attempt, so
				// earlier retries fail silently and ConnectTask moves on to its next attempt.
				if (!activity.manager.isRetrying() || (activity.retryState == RetryState.LastRetry)) {
					activity.showDialog(3, activity.buildErrorBundle(res));
				}
				activity.retryState = RetryState.ConnectNG;
				break;
			case CONNECT_RES_SERVER_IN_ACCESS_DENIAL:
				if ((!activity.manager.isRetrying()) || (activity.retryState == RetryState.LastRetry)) {
					activity.showDialog(3, activity.buildErrorBundleWithTitle(res, activity.getResources().getString(R.string.dialog_title_connect)));
				}
				activity.retryState = RetryState.ConnectNG;
				break;
			default:
				if ((!activity.manager.isRetrying()) || (activity.retryState == RetryState.LastRetry)) {
					// Unlisted codes reuse the general error text, with the raw status short as
					// its argument.
					errorParam = new Object[] {new Short(status) };
					activity.showDialog(3, activity.buildErrorBundleWithArgs(ResultCode.CONECT_GENERAL_ERROR, errorParam));
				}
				activity.retryState = RetryState.ConnectNG;
				break;
			}
			//ステータス0を応答
			CommandSender sender = activity.manager.getCommandSender();
			if (sender != null) {
				sender.sendScreenMode((short)0);
			}
		}
		return res;
	}
	
    /**
     * Only major 1 with minor 0 matches; for example 1.1 or 2.0 returns false.
     */
    boolean isVersionMatch(byte versionMajor,byte versionMinor){
		boolean res=true;
		if(    versionMajor==1
		    && versionMinor==0){
			res=true;
		}else{
			res=false;
		}
		return res;
	}
}
