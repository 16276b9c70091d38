/*
 * Runs connection attempts off the UI thread behind a progress dialog that only its Cancel button
 * can close. Each attempt sets the activity's retryState, opens the connection and sends a connect
 * request. It then polls every 50 ms until a response handler sets ConnectOK, ConnectNG or
 * InputPassword, or the connect timer flags a timeout. Afterwards the retry state is reset and, on
 * the UI thread, any exception recorded by the manager is shown as a connection-failed dialog.
 */
package com.velteza.remotehmifree;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

public class ConnectTask extends AsyncTask
{
	final DistributeActivity activity;
	ProgressDialog progressDialog;

	public ConnectTask(DistributeActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Makes up to attemptCount[0] open attempts and stops early once the server accepts or
	 * asks for a password. Returns the result of the last attempt.
	 */
	protected ResultCode tryConnect(Integer... attemptCount)
	{
		ResultCode res = ResultCode.CONNECT_RES_UNKNOWN_ERROR;
		// For example, an attemptCount of 3 labels the attempts NormalRetry, NormalRetry,
		// LastRetry; an attemptCount of 1 labels the single attempt NotRetry.
		boolean isRetryEnable = (attemptCount[0] > 1);
		try
		{
			for (int i = 0; i < attemptCount[0]; i = i + 1) 
			{
				Log.d("DDC", getClass().getSimpleName() + ":OpenConnection:" + i);
				if(isRetryEnable) {						//リトライできる条件
					if (i == attemptCount[0] - 1) {	//最終試行の場合
						activity.retryState = RetryState.LastRetry;
					} else {
						activity.retryState = RetryState.NormalRetry;
					}
				} else {
					activity.retryState = RetryState.NotRetry;	//リトライ不可能
				}
				res = activity.manager.connect(activity.getConnectTimeout());
				if (res == ResultCode.STATUS_OK) {
					// The timer starts before the request is sent, so the timeout also covers the
					// wait for the server's reply.
					activity.connectTimer.start();
					CommandSender sender = activity.manager.getCommandSender();
					if (sender != null) {
						sender.sendConnectRequest(activity.getSyncMode(), isRetryEnable);
					} else {
						// Without a sender the attempt counts as failed and skips the wait, going
						// on to the next attempt.
						res = ResultCode.UNEXPECTED_ERROR;
					}
				}
				if (res == ResultCode.STATUS_OK) {
					//接続結果を待つ
					while ((!activity.connectTimedOut) && (activity.retryState != RetryState.ConnectOK) && (activity.retryState != RetryState.ConnectNG) && (activity.retryState != RetryState.InputPassword)) {
						try {
							Thread.sleep(50L);
	                    } catch (Exception ignored) {
	                    }
					}
	                if (activity.retryState == RetryState.ConnectOK) {
	                	break;
	                }
	                if (activity.retryState == RetryState.InputPassword) {
	                	break;
	                }
				}
			}
		} catch (Exception ignored) {
		} finally {
			// Must run before the state is reset to NotRetry, because retry support is enabled
			// only when the final state was ConnectOK.
			activity.manager.setSupportRetry(activity.retryState == RetryState.ConnectOK);
	        activity.retryState = RetryState.NotRetry;
	        activity.manager.setRetrying(false);
		    activity.connectTimer.stop();
	    } 
		return res;
	}
	
	public void cancelConnect()
	{
		activity.manager.cancel();
		// With true the worker thread is interrupted, and onCancelled runs on the UI thread
		// instead of onPostExecute.
		cancel(true);	//キャンセル要求
	}

	protected void onConnectFinished(ResultCode res)
	{
        dismissDialog();
        if (res != ResultCode.STATUS_OK) {
			// A failed result produces a dialog only when the manager recorded an exception; a
			// null or empty message becomes "unknown error".
			Exception error = activity.manager.getException();
			if (error != null) 
			{	
				String errMsg = error.getMessage();
				if(errMsg == null || errMsg.isEmpty()) 
					errMsg = "unknown error";
				Object[] errorParam = new Object[]{ errMsg };
				if(!activity.isFinishing())
					activity.showDialog(3, activity.buildErrorBundleWithArgs(ResultCode.CONECTION_FAILED, errorParam));
			}
		}
	}
	
	protected void dismissDialog()
	{
		if (progressDialog != null)
		{
			if (progressDialog.isShowing()) 
				progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected Object doInBackground(Object... params)
	{
        // params[0] must be an Integer attempt count, or the cast fails.
        return tryConnect((Integer) params[0]);
	}

	@Override
	protected void onCancelled()
	{
		dismissDialog();
		super.onCancelled();
		// Cancelling also leaves the screen through the activity's back handling.
		activity.onBackPressed();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onConnectFinished((ResultCode)result);
	}

	@Override
	protected void onPreExecute()
	{
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgress(0);
        progressDialog.setTitle(activity.getTitle());
        progressDialog.setMessage(activity.getResources().getString(R.string.mes_now_connecting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.dialog_cancel), new ConnectCancelListener(this));
		if(!activity.isFinishing())
			progressDialog.show();
	}
}
