/*
 * Root marker type for command callbacks; it extends java.util.EventListener and declares no
 * methods.
 */
package com.velteza.remotehmifree;

import java.util.EventListener;

public interface CommandBase extends EventListener {
}
