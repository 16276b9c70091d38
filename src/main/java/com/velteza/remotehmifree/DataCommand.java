package com.velteza.remotehmifree;

/**
 * Callback for a delivered screen, taking its id and the 8-byte serial that touches send back.
 */
public interface DataCommand extends CommandBase {
	ResultCode onData(int screenId, byte[] serial);
}
