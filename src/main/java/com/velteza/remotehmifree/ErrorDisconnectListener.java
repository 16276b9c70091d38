/*
 * Handles a server-initiated disconnect with a short reason. It sets the icon to disconnected and
 * retryState to ConnectNG whether or not a retry is running. Error dialog 3 is shown on every
 * path, with the message chosen from the reason.
 */
package com.velteza.remotehmifree;

final class ErrorDisconnectListener implements ModeCommand {
    final DistributeActivity activity;

    public ErrorDisconnectListener(DistributeActivity activity) {
        this.activity = activity;
    }

    @Override
    public ResultCode onMode(short reason) {
        this.activity.statusIcons.setConnectState(ConnectionState.DISCONNECT);
        this.activity.retryState = RetryState.ConnectNG;
        ResultCode resultCode = ResultCode.DISCONECT_GENERAL_ERROR;
        // Reasons 2, 48, 55 and 65 map to server offline, operation timeout, maintenance start and
        // access denial; only 48 and 65 pass their own dialog title. Any other reason shows the
        // general error with the default title.
        switch (reason) {
            case 2:
                resultCode = ResultCode.DISCONECT_SERVER_OFFLINE;
                this.activity.showDialog(3, this.activity.buildErrorBundle(resultCode));
                break;
            case 48:
                resultCode = ResultCode.DISCONECT_OPERATION_TIME_OUT;
                this.activity.showDialog(3, this.activity.buildErrorBundleWithTitle(resultCode, this.activity.getResources().getString(R.string.dialog_title_connect_timeout)));
                break;
            case 55:
                resultCode = ResultCode.DISCONECT_SERVER_START_MAINTENANCE;
                this.activity.showDialog(3, this.activity.buildErrorBundle(resultCode));
                break;
            case 65:
                resultCode = ResultCode.DISCONECT_SERVER_GO_ACCESS_DENIAL;
                this.activity.showDialog(3, this.activity.buildErrorBundleWithTitle(resultCode, this.activity.getResources().getString(R.string.dialog_title_connect)));
                break;
            default:
                this.activity.showDialog(3, this.activity.buildErrorBundle(resultCode));
                break;
        }
        return ResultCode.STATUS_OK;
    }
}
