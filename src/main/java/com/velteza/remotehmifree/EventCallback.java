/*
 * Marker base of event listeners such as ActionListener, RetryListener and ShortListener.
 */
package com.velteza.remotehmifree;

import java.util.EventListener;

public interface EventCallback extends EventListener {
}
