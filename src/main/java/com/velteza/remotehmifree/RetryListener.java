/*
 * EventCallback with a single no-argument onRetry method.
 */
package com.velteza.remotehmifree;

public interface RetryListener extends EventCallback {
	void onRetry();
}
