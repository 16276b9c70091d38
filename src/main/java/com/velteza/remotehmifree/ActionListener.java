/*
 * Callback with a single no-argument onAction method, registered as an EventCallback.
 */
package com.velteza.remotehmifree;

public interface ActionListener extends EventCallback {
	void onAction();
}
