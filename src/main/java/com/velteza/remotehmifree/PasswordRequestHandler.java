/*
 * Answers a server password request. During an automatic retry it resends the stored server
 * password; on a manual connect it sets InputPassword, which ends ConnectTask's wait loop, and
 * opens dialog 0.
 */
package com.velteza.remotehmifree;

final class PasswordRequestHandler implements StringParamCommand {

	final DistributeActivity activity;

	public PasswordRequestHandler(DistributeActivity act) {
		this.activity = act;
	}

	@Override
	public ResultCode onString(short status, String infomation) {
		if (activity.manager.isRetrying()) { //自動リトライ中？
			CommandSender sender = activity.manager.getCommandSender();
			if (sender != null) {
				sender.sendPassword(activity.server.getPassword());
			}							
		} else { //手動接続中
			activity.retryState = RetryState.InputPassword;	//パスワードリトライ中
			activity.showDialog(0);
		}
		return ResultCode.STATUS_OK;
	}
}
