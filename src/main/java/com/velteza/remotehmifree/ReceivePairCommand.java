/*
 * Receive command for group 18, id 36. It parses a PairPacket and, when an event 8 listener is
 * registered, passes valueA and valueB to its onIntPair.
 */
package com.velteza.remotehmifree;

import java.util.Objects;

public class ReceivePairCommand extends ReceiveCommandBase {

    public ReceivePairCommand(ClientHolder context, byte[] params) {
        super(context, params);
    }

    @Override
    public int getEventId() {
        return 8;
    }

    @Override
    public ResultCode process(ListenerRegistry listenerRegistry) {
        ResultCode result = ResultCode.RECEIVE_COMMAND_CANNOT_SEND_EVENT;
        // The listener for event 8 must be a AssumeRoleCommand, or the cast throws. Both values are
        // passed on unchanged.
        AssumeRoleCommand responder = (AssumeRoleCommand) createResponder(listenerRegistry);
        if (responder != null) {
            PairPacket response = (PairPacket) data;
            if (response != null) {
                responder.onIntPair(response.valueA, response.valueB);
                result = ResultCode.STATUS_OK;
            }
        }
        return result;
    }

    @Override
    Object parse(byte[] data) {
        PairPacket response = new PairPacket(Objects.requireNonNull(context.owner.protocolConstants));
        // status keeps the parse result. On failure data stays null, so process returns
        // RECEIVE_COMMAND_CANNOT_SEND_EVENT.
        status = response.parse(data);
        return status != ResultCode.STATUS_OK ? null : response;
    }

    @Override
    byte getGroup() {
        return 18;
    }

    @Override
    byte getCommandId() {
        return 36;
    }

}
