/*
 * Base for commands built from received bytes. The constructor runs the subclass parse at once and
 * keeps its result in data. process hands that result to the listener that createResponder finds
 * by getEventId, and execute reports status.
 */
package com.velteza.remotehmifree;

import android.util.Log;

public abstract class ReceiveCommandBase extends Command implements RequestProcessor {

    protected ResultCode status = ResultCode.STATUS_OK;
    protected Object data = null;

    public ReceiveCommandBase(ClientHolder context, byte[] data) {
        super(context);
        this.data = parse(data);
        Log.d("DDC", getClass().getSimpleName() + ":create ReceiveCommand");
        // A null parse result replaces whatever status parse set with RECEIVE_COMMAND_INVALID.
        if (this.data == null) {
            status = ResultCode.RECEIVE_COMMAND_INVALID;
        }

    }

    abstract Object parse(byte[] data);

    public abstract int getEventId();

    public CommandBase createResponder(ListenerRegistry listenerRegistry) {
        return listenerRegistry != null ? listenerRegistry.getListener(getEventId()) : null;
    }

    public ResultCode onReceive(byte[] data) {
        return ResultCode.STATUS_OK;
    }

    /**
     * Keeps only the first error. Once status is not STATUS_OK, later errors are dropped and
     * RECEIVE_COMMAND_ALLREADY_HAVE_ERROR is returned instead.
     */
    ResultCode setError(ResultCode error) {
        ResultCode result = ResultCode.STATUS_OK;
        if (status == ResultCode.STATUS_OK) {
            status = error;
        } else {
            result = ResultCode.RECEIVE_COMMAND_ALLREADY_HAVE_ERROR;
        }
        return result;
    }

    @Override
    ResultCode execute() {
        return status;
    }

}
