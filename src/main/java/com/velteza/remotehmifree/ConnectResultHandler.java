/*
 * Handles the connect-result status. A nonzero status marks retryState ConnectNG and, outside a
 * pending retry, shows dialog 4. Zero stores the remember-password choice and, if remembered, the
 * auth password on the server entry.
 */
package com.velteza.remotehmifree;

final class ConnectResultHandler implements ShortParamCommand {

	final DistributeActivity activity;

	public ConnectResultHandler(DistributeActivity act) {
		this.activity = act;
	}
	
	/* (非 Javadoc)
	 * @see com.velteza.remotehmifree.ShortParamCommand#onShortParam(short)
	 */
	@Override
	public ResultCode onShortParam(short status) {
		if (status != 0) {
			switch (status) {
			// Status 36 fails without any dialog.
			case 36:
				break;
			case 32:
			default:
				if ((!activity.manager.isRetrying()) || (activity.retryState == RetryState.LastRetry)) {
					activity.showDialog(4);
					break;
				}
				break;
			}
			activity.retryState = RetryState.ConnectNG;
		} else {
			activity.server.setHoldPassword(activity.rememberPassword);
	        activity.server.setPassword(activity.rememberPassword ? activity.manager.getAuthPassword() : "");
	        // For NotRetry the state is left unchanged and retry support is switched on directly;
	        // otherwise ConnectOK ends ConnectTask's wait loop, and its finally block enables
	        // retry support.
	        if (activity.retryState == RetryState.NotRetry) {
	        	activity.manager.setSupportRetry(true);
	        } else {
	        	activity.retryState = RetryState.ConnectOK;
	        }
		}
		return ResultCode.STATUS_OK;
	}
}
