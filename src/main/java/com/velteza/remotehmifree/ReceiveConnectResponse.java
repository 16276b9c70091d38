/*
 * Handles the connect response for group 16, id 17. parse builds a ConnectResponsePacket, and
 * process forwards its status, version and screen size to the event 1 listener. On status 0,
 * onReceive sizes the owner's shared bitmap and binds it to the owner's canvas, which image blocks
 * are later drawn on.
 */
package com.velteza.remotehmifree;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Objects;

public class ReceiveConnectResponse extends ReceiveCommandBase {

    public ReceiveConnectResponse(ClientHolder context, byte[] data) {
        super(context, data);
    }

    @Override
    public int getEventId() {
        return 1;
    }

    /**
     * Status 0 gives state 3. A failed parse or any other status gives 10000.
     */
    @Override
    public int getNextState() {
        ConnectResponsePacket response = (ConnectResponsePacket) data;
        return response != null && response.status == 0 ? 3 : 10000;
    }

    @Override
    public ResultCode process(ListenerRegistry listenerRegistry) {
        ResultCode result = ResultCode.RECEIVE_COMMAND_CANNOT_SEND_EVENT;
        // The event 1 listener must be a ConnectResponseCommand or the cast throws.
        ConnectResponseCommand responder = (ConnectResponseCommand) createResponder(listenerRegistry);
        if (responder != null) {
            ConnectResponsePacket response = (ConnectResponsePacket) data;
            if (response != null) {
                responder.onConnectResponse(response.status, response.versionMajor, response.versionMinor, response.screenWidth, response.screenHeight);
                result = ResultCode.STATUS_OK;
            }
        }
        return result;
    }

    @Override
    Object parse(byte[] data) {
        ConnectResponsePacket response = new ConnectResponsePacket(Objects.requireNonNull(context.owner.protocolConstants));
        status = response.parse(data);
        return status != ResultCode.STATUS_OK ? null : response;
    }

    @Override
    byte getGroup() {
        return 16;
    }

    @Override
    byte getCommandId() {
        return 17;
    }

    @Override
    public ResultCode onReceive(byte[] params) {
        ResultCode result = ResultCode.RECEIVE_COMMAND_INVALID;
        ConnectResponsePacket response = (ConnectResponsePacket) data;
        // A nonzero status or a failed parse leaves the owner's size and bitmap untouched and
        // returns RECEIVE_COMMAND_INVALID.
        if (response != null && response.status == 0) {
            context.owner.width = response.screenWidth;
            context.owner.height = response.screenHeight;
            // Each axis is clamped on its own to at most 1366 by 768. For example, 1920 by 1080
            // becomes 1366 by 768, while 800 by 1080 becomes 800 by 768.
            if (context.owner.width > 1366) context.owner.width = 1366;
            if (context.owner.height > 768) context.owner.height = 768;
            // A new ARGB_8888 bitmap replaces the previous one. setBitmap points the shared canvas
            // at it, so later drawing uses the new size.
            context.owner.bitmap = Bitmap.createBitmap(context.owner.width, context.owner.height, Bitmap.Config.ARGB_8888);
            context.owner.canvas.setBitmap(context.owner.bitmap);
            result = ResultCode.STATUS_OK;
        }
        // The size is logged even on failure, where it shows the owner's previous values.
        Log.d("Protocol", "Connect Response ImageSize (" + context.owner.width + "," + context.owner.height + ")");
        return result;
    }

}
