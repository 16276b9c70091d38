/*
 * Receive command for group 18, id 20. It parses a ResponsePacket, reports it as event 3 and
 * always leads to state 4.
 */
package com.velteza.remotehmifree;

import java.util.Objects;

public class ReceiveEventCommand extends ReceiveCommandBase {

    public ReceiveEventCommand(ClientHolder context, byte[] data) {
        super(context, data);
    }

    @Override
    public int getEventId() {
        return 3;
    }

    @Override
    public int getNextState() {
        return 4;
    }

    @Override
    public ResultCode process(ListenerRegistry listenerRegistry) {
        ResultCode result = ResultCode.RECEIVE_COMMAND_CANNOT_SEND_EVENT;
        StringParamCommand responder = (StringParamCommand) createResponder(listenerRegistry);
        if (responder != null) {
            ResponsePacket response = (ResponsePacket) data;
            if (response != null) {
                // The session id becomes the digestAuth server nonce before the listener is told.
                // This happens only when a StringParamCommand listener exists, so without one the
                // nonce is not updated.
                context.owner.digestAuth.setServerNonce(response.sessionId);
                // The listener receives the packet type and the text form of the session id from
                // toString.
                responder.onString(response.type, response.sessionId.toString());
                result = ResultCode.STATUS_OK;
            }
        }
        return result;
    }

    @Override
    Object parse(byte[] data) {
        ResponsePacket response = new ResponsePacket(Objects.requireNonNull(context.owner.protocolConstants));
        status = response.parse(data);
        return status != ResultCode.STATUS_OK ? null : response;
    }

    @Override
    byte getGroup() {
        return 18;
    }

    @Override
    byte getCommandId() {
        return 20;
    }
}
