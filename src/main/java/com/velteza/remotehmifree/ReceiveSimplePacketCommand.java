/*
 * Receive command for group 17, id 49. It parses a SimplePacket and reports event 6 without
 * forwarding any of the packet's content.
 */
package com.velteza.remotehmifree;

import java.util.Objects;

public class ReceiveSimplePacketCommand extends ReceiveCommandBase {

    public ReceiveSimplePacketCommand(ClientHolder context, byte[] data) {
        super(context, data);
    }

    @Override
    public int getEventId() {
        return 6;
    }

    @Override
    public ResultCode process(ListenerRegistry listenerRegistry) {
        ResultCode result = ResultCode.RECEIVE_COMMAND_CANNOT_SEND_EVENT;
        // The listener is only checked for presence and nothing is called on it. It must still be
        // a CommandMarker, or the cast throws.
        CommandMarker responder = (CommandMarker) createResponder(listenerRegistry);
        // The cast on data changes nothing. STATUS_OK needs both a listener and a successful
        // parse.
        if (responder != null && (SimplePacket) data != null) {
            result = ResultCode.STATUS_OK;
        }
        return result;
    }

    @Override
    Object parse(byte[] data) {
        SimplePacket response = new SimplePacket(Objects.requireNonNull(context.owner.protocolConstants));
        status = response.parse(data);
        return status != ResultCode.STATUS_OK ? null : response;
    }

    @Override
    byte getGroup() {
        return 17;
    }

    @Override
    byte getCommandId() {
        return 49;
    }

}
