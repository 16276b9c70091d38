package com.velteza.remotehmifree;

/**
 * Command callback taking header size, x, method, opcode and count.
 */
public interface RectParamCommand extends CommandBase {
	ResultCode onRect(short headerSize, byte x, byte transmissionMethod, short opcode, short cnt);
}
