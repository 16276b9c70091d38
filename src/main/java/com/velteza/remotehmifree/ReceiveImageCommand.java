package com.velteza.remotehmifree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.util.Objects;

/**
 * Image update for event 5. It carries block-encoded images that are drawn onto the owner's
 * canvas.
 */
public class ReceiveImageCommand extends ReceiveCommandBase {

    public ReceiveImageCommand(ClientHolder context, byte[] data) {
        super(context, data);
    }

    @Override
    public int getEventId() {
        return 5;
    }

    @Override
    public ResultCode process(ListenerRegistry listenerRegistry) {
        ResultCode result = ResultCode.RECEIVE_COMMAND_CANNOT_SEND_EVENT;
        DataCommand responder = (DataCommand) createResponder(listenerRegistry);
        if (responder != null) {
            DeviceInfoPacket response = (DeviceInfoPacket) data;
            if (response != null) {
                responder.onData(response.sessionId, response.serial);
                result = ResultCode.STATUS_OK;
            }
        }
        return result;
    }

    /**
     * firstBlockOffset gives the first block offset and blockCount the block count. Each block is a 16-byte
     * header followed by dataSize bytes of image data, and the header's nextBlockOffset is the
     * next block's offset. A count of zero draws nothing and returns STATUS_OK.
     */
    @Override
    public ResultCode onReceive(byte[] params) {
        ResultCode result = ResultCode.STATUS_OK;
        DeviceInfoPacket response = (DeviceInfoPacket) data;

        if (response != null) {
            context.owner.width = response.width;
            context.owner.height = response.height;

            int blockOffset = response.firstBlockOffset;
            Log.d("Protocol", "blockOffset " + blockOffset);
            Log.d("Protocol", "imageBlockCount " + response.blockCount);
            int blockEnd = 0;
            for (int c = 0; c < response.blockCount; c++) {
                // A block may not start inside the previous block's data or leave fewer than 16
                // header bytes. With 100-byte params, any offset above 84 stops with
                // RECEIVE_COMMAND_WRONG_IMAGEDATA.
                if (blockOffset < blockEnd || blockOffset > params.length - 16) {
                    result = ResultCode.RECEIVE_COMMAND_WRONG_IMAGEDATA;
                    break;
                }
                ImageBlockHeader block = new ImageBlockHeader(Objects.requireNonNull(context.owner.protocolConstants));
                block.parse(params, blockOffset);

                Log.d("Protocol", "image pos (" + block.left + ", " + block.top + ")");
                Log.d("Protocol", "image size (" + block.width + ", " + block.height + ")");
                Log.d("Protocol", "image data size " + block.dataSize);
                blockOffset += 16;
                // The data must fit in what remains. With 100-byte params and a header at 20, data
                // starts at 36, so dataSize may be 0 to 64.
                if (block.dataSize < 0 || block.dataSize > params.length - blockOffset) {
                    result = ResultCode.RECEIVE_COMMAND_WRONG_IMAGEDATA;
                    break;
                }

                Bitmap bitmapImage = BitmapFactory.decodeByteArray(params, blockOffset, block.dataSize);
                // A block that fails to decode is skipped without an error, and later blocks are
                // still drawn.
                if (bitmapImage == null) {
                    Log.d("Protocol", "JPEG decode failed!!!!!!");
                } else {
                    // The block is drawn at left, top.
                    context.owner.canvas.drawBitmap(bitmapImage,
                            new Rect(0, 0, block.width, block.height),
                            new Rect(block.left, block.top, block.left + block.width, block.top + block.height),
                            null);
                    // The decoded bitmap is used only for this draw, so its pixels are freed at
                    // once.
                    bitmapImage.recycle();
                }
                blockEnd = blockOffset + block.dataSize;
                // the block header holds the offset of the next block
                blockOffset = block.nextBlockOffset;
            }
        }
        // Records a wrong-data error unless an earlier error exists. STATUS_OK leaves status
        // unchanged.
        setError(result);
        return result;
    }

    @Override
    Object parse(byte[] data) {
        DeviceInfoPacket response = new DeviceInfoPacket(Objects.requireNonNull(context.owner.protocolConstants));
        status = response.parse(data);
        return status != ResultCode.STATUS_OK ? null : response;
    }

    /**
     * A failed parse gives RECEIVE_COMMAND_INVALID. Otherwise status is returned, which onReceive
     * may have set to a wrong-image error.
     */
    @Override
    ResultCode execute() {
        return data != null ? status : ResultCode.RECEIVE_COMMAND_INVALID;
    }

    @Override
    byte getGroup() {
        return 18;
    }

    @Override
    byte getCommandId() {
        return 33;
    }

}
