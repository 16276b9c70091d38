/*
 * Receive command for group 18, id 39. It parses its bytes into an AckPairPacket and reports it as
 * event 10.
 */
package com.velteza.remotehmifree;

import java.util.Objects;

public class ReceiveAckPairCommand extends ReceiveCommandBase {

    public ReceiveAckPairCommand(ClientHolder context, byte[] params) {
        super(context, params);
    }

    @Override
    public int getEventId() {
        return 10;
    }

    @Override
    public ResultCode process(ListenerRegistry listenerRegistry) {
        ResultCode result = ResultCode.RECEIVE_COMMAND_CANNOT_SEND_EVENT;
        // The listener for event 10 must be an SyncModeCommand, or the cast throws. Both ack id and
        // ack status are passed on.
        SyncModeCommand responder = (SyncModeCommand) createResponder(listenerRegistry);
        if (responder != null) {
            AckPairPacket response = (AckPairPacket) data;
            if (response != null) {
                responder.onIntPair(response.ackId, response.ackStatus);
                result = ResultCode.STATUS_OK;
            }
        }
        // RECEIVE_COMMAND_CANNOT_SEND_EVENT is returned when the registry or listener is null or
        // the parse failed and left data null.
        return result;
    }

    @Override
    Object parse(byte[] data) {
        // The owner's protocolConstants must be set. requireNonNull otherwise throws
        // NullPointerException, which escapes the constructor.
        AckPairPacket response = new AckPairPacket(Objects.requireNonNull(context.owner.protocolConstants));
        status = response.parse(data);
        return status != ResultCode.STATUS_OK ? null : response;
    }

    @Override
    byte getGroup() {
        return 18;
    }

    @Override
    byte getCommandId() {
        return 39;
    }

}
