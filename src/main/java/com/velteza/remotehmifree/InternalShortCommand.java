package com.velteza.remotehmifree;

public class InternalShortCommand extends InternalCommandBase {

    /**
     * commandInfo must be a Short because dispatch casts it. The assertion checks this only when
     * assertions are enabled.
     */
    public InternalShortCommand(ClientHolder context, Object commandInfo) {
        super(context, commandInfo);
        this.handler = new ShortEventHandler(context.owner);
        assert (commandInfo instanceof Short) : "commandInfo is not Short";
    }

    @Override
    public ResultCode dispatch() {
        ResultCode result = ResultCode.INTERNAL_COMMAND_CANNOT_DO_PROCESS;
        // Passes commandInfo to onShort only when the listener is a ShortListener.
        if (handler instanceof ShortListener) {
            ((ShortListener)handler).onShortEvent((Short)commandInfo);
            result = ResultCode.STATUS_OK;
        }
        return result;
    }

    /**
     * Keeps the base status, so a null commandInfo reports INTERNAL_COMMAND_INVALID.
     */
    @Override
    ResultCode execute() {
        return handler != null ? status : ResultCode.INTERNAL_COMMAND_INVALID;
    }

}
