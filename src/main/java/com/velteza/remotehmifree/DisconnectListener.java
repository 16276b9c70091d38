/*
 * Handles a disconnect notice carrying a short reason. It marks the icon as disconnected and maps
 * the reason to a disconnect ResultCode. While the manager is retrying, it advances the activity's
 * retryState; otherwise it shows error dialog 3.
 */
package com.velteza.remotehmifree;

final class DisconnectListener implements KeyCommand {
    final DistributeActivity activity;

    public DisconnectListener(DistributeActivity activity) {
        this.activity = activity;
    }

    @Override
    public ResultCode onKey(short reason) {
        boolean showError;
        this.activity.statusIcons.setConnectState(ConnectionState.DISCONNECT);
        ResultCode code = ResultCode.DISCONECT_GENERAL_ERROR;
        // Reasons 49, 50 and 51 choose communication timeout, invalid packet and general error;
        // any other value keeps the general error set above.
        switch (reason) {
            case 49:
                code = ResultCode.DISCONECT_COMMUNICATION_TIME_OUT;
                break;
            case 50:
                code = ResultCode.DISCONECT_INDAILD_PACKET;
                break;
            case 51:
                code = ResultCode.DISCONECT_GENERAL_ERROR;
                break;
            default:
                break;
        }
        if (this.activity.manager.isRetrying()) {
            // While retrying, the error is only shown after the last retry
            showError = false;
            // NotRetry starts a reconnect, and NormalRetry is only marked ConnectNG. LastRetry
            // clears the retry, echoes the reason as screen status and allows the dialog. Any
            // other state, such as ConnectNG, shows nothing.
            if (this.activity.retryState == RetryState.NotRetry) {
                this.activity.retryConnect();
            } else if (this.activity.retryState == RetryState.NormalRetry) {
                this.activity.retryState = RetryState.ConnectNG;
            } else if (this.activity.retryState == RetryState.LastRetry) {
                this.activity.retryState = RetryState.ConnectNG;
                this.activity.manager.clearRetry();
                CommandSender sender = this.activity.manager.getCommandSender();
                if (sender != null) {
                    sender.sendScreenStatus(reason);
                }
                showError = true;
            }
        } else {
            showError = true;
        }
        // A zero reason never shows a dialog; e.g. on LastRetry with reason 0 the status is still
        // sent but no error appears, while reason 50 outside a retry shows the invalid-packet
        // message.
        if (showError && reason != 0) {
            this.activity.retryState = RetryState.ConnectNG;
            this.activity.showDialog(3, this.activity.buildErrorBundle(code));
        }
        return ResultCode.STATUS_OK;
    }
}
