/*
 * Parses a group 16, id 19 AckPacket. process passes its type to the onShortParam of the
 * ShortParamCommand registered for event 4. getNextState maps the same type to the next state.
 */
package com.velteza.remotehmifree;

import java.util.Objects;

/**
 * Received state for event 4. Its next state depends on the packet type.
 */
public class ReceiveStateCommand extends ReceiveCommandBase {

    public ReceiveStateCommand(ClientHolder context, byte[] data) {
        super(context, data);
    }

    @Override
    public int getEventId() {
        return 4;
    }

    /**
     * Type 0 gives state 3 and type 34 gives 4. Any other type or a failed parse gives 10000.
     */
    @Override
    public int getNextState() {
        AckPacket response = (AckPacket) data;
        if (response != null) {
            // For example, type 34 returns 4, and type 5 falls out of the switch to 10000. A null
            // data from a failed parse skips the switch entirely.
            switch (response.type) {
                case 0:
                    return 3;
                case 34:
                    return 4;
            }
        }
        return 10000;
    }

    @Override
    public ResultCode process(ListenerRegistry listenerRegistry) {
        ResultCode result = ResultCode.RECEIVE_COMMAND_CANNOT_SEND_EVENT;
        // A null registry or no listener for event 4 gives RECEIVE_COMMAND_CANNOT_SEND_EVENT. A
        // listener of any other type makes the cast throw ClassCastException.
        ShortParamCommand responder = (ShortParamCommand) createResponder(listenerRegistry);
        if (responder != null) {
            AckPacket response = (AckPacket) data;
            if (response != null) {
                responder.onShortParam(response.type);
                result = ResultCode.STATUS_OK;
            }
        }
        return result;
    }

    @Override
    Object parse(byte[] data) {
        AckPacket response = new AckPacket(Objects.requireNonNull(context.owner.protocolConstants));
        // status holds the parse result. A failure makes data null, and the base constructor then
        // marks it RECEIVE_COMMAND_INVALID.
        status = response.parse(data);
        return status != ResultCode.STATUS_OK ? null : response;
    }

    @Override
    byte getGroup() {
        return 16;
    }

    @Override
    byte getCommandId() {
        return 19;
    }

}
