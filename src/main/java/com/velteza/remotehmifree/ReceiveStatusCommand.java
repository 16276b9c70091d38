/*
 * Receive command for group 17, id 38. It parses a StatusPacket and reports event 9 without
 * passing any of its fields on.
 */
package com.velteza.remotehmifree;

import java.util.Objects;

public class ReceiveStatusCommand extends ReceiveCommandBase {

    public ReceiveStatusCommand(ClientHolder context, byte[] params) {
        super(context, params);
    }

    @Override
    public int getEventId() {
        return 9;
    }

    @Override
    public ResultCode process(ListenerRegistry listenerRegistry) {
        ResultCode result = ResultCode.RECEIVE_COMMAND_CANNOT_SEND_EVENT;
        // The listener must be an EmptyCommand or the cast throws. Nothing is invoked on it.
        EmptyCommand responder = (EmptyCommand) createResponder(listenerRegistry);
        // STATUS_OK is given only when a listener exists and the packet parsed. Otherwise the
        // result is RECEIVE_COMMAND_CANNOT_SEND_EVENT.
        if (responder != null && (StatusPacket) data != null) {
            result = ResultCode.STATUS_OK;
        }
        return result;
    }

    @Override
    Object parse(byte[] data) {
        StatusPacket response = new StatusPacket(Objects.requireNonNull(context.owner.protocolConstants));
        status = response.parse(data);
        return status != ResultCode.STATUS_OK ? null : response;
    }

    @Override
    byte getGroup() {
        return 17;
    }

    @Override
    byte getCommandId() {
        return 38;
    }

}
