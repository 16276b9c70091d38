/*
 * Internal command whose handler is a ConnectionCloseListener for the owner. dispatch calls
 * onAction when that handler is an ActionListener and otherwise reports
 * INTERNAL_COMMAND_CANNOT_DO_PROCESS.
 */
package com.velteza.remotehmifree;

public class InternalSimpleCommand extends InternalCommandBase {

    public InternalSimpleCommand(ClientHolder context) {
        this(context, null);
    }

    public InternalSimpleCommand(ClientHolder context, Object commandInfo) {
        // commandInfo is dropped and null is passed up, so status starts as
        // INTERNAL_COMMAND_INVALID.
        super(context, null);
        this.handler = new ConnectionCloseListener(context.owner);
    }

    @Override
    public ResultCode dispatch() {
        ResultCode result = ResultCode.INTERNAL_COMMAND_CANNOT_DO_PROCESS;
        if (handler instanceof ActionListener) {
            ((ActionListener)handler).onAction();
            result = ResultCode.STATUS_OK;
        }
        return result;
    }

    /**
     * Ignores the inherited invalid status and depends only on handler.
     */
    @Override
    ResultCode execute() {
        return handler != null ? ResultCode.STATUS_OK : ResultCode.INTERNAL_COMMAND_INVALID;
    }

}
