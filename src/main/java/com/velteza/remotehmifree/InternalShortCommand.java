package com.velteza.remotehmifree;

public class InternalShortCommand extends InternalCommandBase {
    final ClientHolder context4;
    protected EventCallback handler4;

    /**
     * commandInfo must be a Short because execute2 casts it. The assertion checks this only when
     * assertions are enabled.
     */
    public InternalShortCommand(ClientHolder context, Object commandInfo) {
        super(context, commandInfo);
        this.context4 = context;
        this.handler4 = new ShortEventHandler(this.context4.owner);
        assert (commandInfo instanceof Short) : "commandInfo is not Short";
    }

    @Override
    public ResultCode execute2() {
        ResultCode result = ResultCode.INTERNAL_COMMAND_CANNOT_DO_PROCESS;
        // Passes commandInfo to onShort only when the listener is a ShortListener.
        if (handler4 instanceof ShortListener) {
            ((ShortListener)handler4).onShortEvent((Short)commandInfo);
            result = ResultCode.STATUS_OK;
        }
        return result;
    }

    /**
     * Keeps the base status, so a null commandInfo reports INTERNAL_COMMAND_INVALID.
     */
    @Override
    ResultCode execute() {
        return handler4 != null ? status : ResultCode.INTERNAL_COMMAND_INVALID;
    }

}
