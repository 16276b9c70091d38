/*
 * Internal command whose handler is a ReceiveTimeoutResetListener built for the owner. dispatch
 * calls onRetry only if that handler is a RetryListener, and execute reports STATUS_OK whenever a
 * handler is set.
 */
package com.velteza.remotehmifree;

public class InternalDefaultCommand extends InternalCommandBase {

    public InternalDefaultCommand(ClientHolder context) {
        this(context, null);
    }

    public InternalDefaultCommand(ClientHolder context, Object commandInfo) {
        // null is passed up, so the inherited status is always INTERNAL_COMMAND_INVALID; the
        // execute override below does not read it.
        super(context, null);
        this.handler = new ReceiveTimeoutResetListener(context.owner);
        assert (commandInfo != null) : "commandInfo is not Short";
    }

    @Override
    public ResultCode dispatch() {
        ResultCode result = ResultCode.INTERNAL_COMMAND_CANNOT_DO_PROCESS;
        if (handler instanceof RetryListener) {
            ((RetryListener)handler).onRetry();
            result = ResultCode.STATUS_OK;
        }
        return result;
    }

    @Override
    ResultCode execute() {
        return handler != null ? ResultCode.STATUS_OK : ResultCode.INTERNAL_COMMAND_INVALID;
    }

}
