package com.velteza.remotehmifree;

public class InternalSimpleCommand extends InternalCommandBase {
    final ClientHolder context2;
    protected EventCallback handler2;

    public InternalSimpleCommand(ClientHolder context) {
        this(context, null);
    }

    /**
     * The base gets null, so commandInfo is ignored and the inherited status is
     * INTERNAL_COMMAND_INVALID.
     */
    public InternalSimpleCommand(ClientHolder context, Object commandInfo) {
        super(context, null);
        this.context2 = context;
        this.handler2 = new ConnectionCloseListener(this.context2.owner);
    }

    /**
     * Runs the listener only if it is an ActionListener, otherwise
     * INTERNAL_COMMAND_CANNOT_DO_PROCESS.
     */
    @Override
    public ResultCode execute2() {
        ResultCode result = ResultCode.INTERNAL_COMMAND_CANNOT_DO_PROCESS;
        if (handler2 instanceof ActionListener) {
            ((ActionListener)handler2).onAction();
            result = ResultCode.STATUS_OK;
        }
        return result;
    }

    /**
     * Ignores the inherited invalid status and depends only on handler2.
     */
    @Override
    ResultCode execute() {
        return handler2 != null ? ResultCode.STATUS_OK : ResultCode.INTERNAL_COMMAND_INVALID;
    }

}
