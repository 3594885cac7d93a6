/*
 * Decodes one compressed image buffer into a Bitmap stored in the output buffer, passing
 * BitmapUtils.decode a size value derived from the display. decode checks that the input is
 * array-backed from offset zero, computes the size, decodes, and on success copies the input
 * timestamp. Failures are returned as ImageDecodingException rather than thrown. The base class
 * obtains buffers through the two create methods.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A {@link BufferDecoder} which decodes image data into bitmaps.
 */
public final class ImageDecoder extends BufferDecoder {
    public final ReactApplicationContext reactContext;
    /**
     * Always -1 here, so decode computes the size on every call.
     */
    public final int maxSize;

    /**
     * Creates a new instance.
     */
    public ImageDecoder(@Nullable ReactApplicationContext reactContext) {
        // The base class receives one-element arrays for the input and output buffers.
        super(new InputBuffer[1], new BitmapOutputBuffer[1]);
        this.reactContext = reactContext;
        this.maxSize = -1;
    }

    @Override
    public final InputBuffer createInputBuffer() {
        return new InputBuffer(1);
    }

    @Override
    public final OutputBuffer createOutputBuffer() {
        return new BitmapOutputBuffer(this);
    }

    @Override
    public final DecodingException createUnexpectedDecodeException(Throwable e) {
        return new ImageDecodingException("Unexpected decode error", e);
    }

    @Override
    @Nullable
    public final DecodingException decode(InputBuffer inputBuffer, OutputBuffer outputBuffer, boolean reset) {
        BitmapOutputBuffer output = (BitmapOutputBuffer) outputBuffer;
        ByteBuffer inputData = inputBuffer.data;
        inputData.getClass();
        // The backing array is passed from index 0 with remaining() as its length, so the buffer
        // must be array-backed with no offset.
        Checks.checkState(inputData.hasArray());
        Checks.checkArgument(inputData.arrayOffset() == 0);
        try {
            int size = maxSize;
            if (size == -1) {
                if (reactContext != null) {
                    Point screenPoint = DisplayUtils.getDisplaySize(reactContext);
                    int width = screenPoint.x;
                    int height = screenPoint.y;
                    TrackFormat format = inputBuffer.format;
                    if(format != null) {
                        if(format.columnCount != -1) {
                            width *= format.columnCount;
                        }
                        if(format.rowCount != -1) {
                            height *= format.rowCount;
                        }
                    }
                    // Example: a 1080x1920 display with a 2-column, 1-row format gives width 2160,
                    // height 1920 and size 2160*2-1 = 4319; without a format it is 1920*2-1 =
                    // 3839. A count of -1 leaves that side unscaled.
                    size = Math.max(width, height) * 2 - 1;    
                } else {
                    // With no context there is no display size, so a fixed 4096 is used.
                    size = 4096;
                }
            }
            Bitmap bitmap =
                BitmapUtils.decode(
                    inputData.array(), inputData.remaining(), size);
            output.bitmap = bitmap;
        } catch (MalformedDataException e) {
            return new ImageDecodingException("Could not decode image data with BitmapFactory.", e);
        } catch (IOException e) {
            return new ImageDecodingException(e);
        }
        // The timestamp is copied only after a successful decode, and returning null signals
        // success.
        output.timeUs = inputBuffer.timeUs;
        return null;
    }

   
}
