/*
 * Commands implementing this receive the ListenerRegistry from MessageHandler after a successful
 * execute.
 */
package com.velteza.remotehmifree;

public interface RequestProcessor {
    ResultCode process(ListenerRegistry listenerRegistry);
}
