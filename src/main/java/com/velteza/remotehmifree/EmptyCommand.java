/*
 * Command callback marker that extends CommandBase and declares no methods.
 */
package com.velteza.remotehmifree;

public interface EmptyCommand extends CommandBase {
}
