/*
 * Base for internal commands, reported as group 18 with command id 0. The constructor stores
 * commandInfo and sets status to INTERNAL_COMMAND_INVALID when it is null, and subclasses set
 * handler. execute reports status only once a handler exists, otherwise INTERNAL_COMMAND_INVALID.
 */
package com.velteza.remotehmifree;

import android.util.Log;

public abstract class InternalCommandBase extends Command {
    protected Object commandInfo = null;
    protected EventCallback handler;
    protected ResultCode status = ResultCode.STATUS_OK;


    public InternalCommandBase(ClientHolder context, Object commandInfo) {
        super(context);
        this.commandInfo = commandInfo;
        Log.d("DDC", getClass().getSimpleName() + ":create InternalCommandBase");
        if (this.commandInfo == null) {
            status = ResultCode.INTERNAL_COMMAND_INVALID;
        }
    }

    @Override
    byte getGroup() {
        return 18;
    }

    @Override
    byte getCommandId() {
        return 0;
    }

    /**
     * The default dispatch does nothing and reports STATUS_OK; subclasses override it to call
     * their handler.
     */
    public ResultCode dispatch() {
        return ResultCode.STATUS_OK;
    }

    @Override
    ResultCode execute() {
        return handler != null ? status : ResultCode.INTERNAL_COMMAND_INVALID;
    }

}
