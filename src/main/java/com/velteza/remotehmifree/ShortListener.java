/*
 * EventCallback receiving one short value, which ShortEventHandler sends as a screen mode.
 */
package com.velteza.remotehmifree;

public interface ShortListener extends EventCallback {
	void onShortEvent(short size);
}
