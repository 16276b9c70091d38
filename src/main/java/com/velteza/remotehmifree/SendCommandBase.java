package com.velteza.remotehmifree;

import android.util.Log;

import java.util.Objects;

/**
 * Base for outgoing commands. params must be a Packet when buildPacket runs.
 */
public abstract class SendCommandBase extends Command {
    Object params = null;

    public SendCommandBase(ClientHolder context, Object params) {
        super(context);
        this.params = params;
        Log.d("DDC", getClass().getSimpleName() + ":create SendCommand");
    }

    /**
     * Builds a 32-byte header followed by the serialized params. The header's dataLength holds the
     * data size, so 10 bytes of data give a 42-byte packet.
     */
    byte[] buildPacket() {
        CommandHeader commandHeader = new CommandHeader(Objects.requireNonNull(context.owner.protocolConstants));
        Packet commandData = (Packet) params;

        commandHeader.group = getGroup();
        commandHeader.commandId = getCommandId();
        commandHeader.dataLength = commandData.size();
        byte[] header = commandHeader.serialize();
        byte[] data = commandData.serialize();

        // 32-byte header followed by the command data
        byte[] result = new byte[commandData.size() + 32];
        // The header must serialize to at least 32 bytes and the data to at least size() bytes, or
        // arraycopy throws.
        System.arraycopy(header, 0, result, 0, 32);
        System.arraycopy(data, 0, result, 32, commandData.size());

        return result != null ? result : new byte[0];
    }

    @Override
    ResultCode execute() {
        return ResultCode.STATUS_OK;
    }

}
