/*
 * Receive command for group 18, id 18. The constructor parses the bytes into a SizePacket, and
 * process hands its sizeX to the onMode of the event 2 listener. get supplies a new
 * InternalSimpleCommand as the follow-up internal command.
 */
package com.velteza.remotehmifree;

import java.util.Objects;

public class ReceiveAckCommand extends ReceiveCommandBase implements InternalCommandProvider {

    public ReceiveAckCommand(ClientHolder context, byte[] params) {
        super(context, params);
    }

    @Override
    public int getEventId() {
        return 2;
    }

    /**
     * Always moves back to state 1.
     */
    @Override
    public int getNextState() {
        return 1;
    }

    @Override
    public ResultCode process(ListenerRegistry listenerRegistry) {
        ResultCode result = ResultCode.RECEIVE_COMMAND_CANNOT_SEND_EVENT;
        // The event 2 listener must be a ModeCommand or the cast throws. A null registry or no
        // listener gives RECEIVE_COMMAND_CANNOT_SEND_EVENT.
        ModeCommand responder = (ModeCommand) createResponder(listenerRegistry);
        if (responder != null) {
            SizePacket response = (SizePacket) data;
            if (response != null) {
                responder.onMode(response.sizeX);
                result = ResultCode.STATUS_OK;
            }
        }
        return result;
    }

    @Override
    Object parse(byte[] data) {
        // requireNonNull throws NullPointerException out of the constructor when the owner has no
        // protocolConstants.
        SizePacket response = new SizePacket(Objects.requireNonNull(context.owner.protocolConstants));
        status = response.parse(data);
        return status != ResultCode.STATUS_OK ? null : response;
    }

    @Override
    byte getGroup() {
        return 18;
    }

    @Override
    byte getCommandId() {
        return 18;
    }

    @Override
    public InternalCommandBase get() {
        return new InternalSimpleCommand(context);
    }

}
