package com.hihonor.aipluginengine.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.net.Uri;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.visionkit.utils.BitmapUtils;
import com.hihonor.aipluginengine.vision.visionkit.utils.YuvUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Image input source.
 */
public class InputImage {
    private static final String TAG = "InputImage";

    /**
     * Each factory sets only one of bitmap, buffer or byte array. Metadata is set only for the
     * buffer and byte-array forms.
     */
    private Bitmap mBitmap;

    private ByteBuffer mByteBuffer;

    private byte[] mBytes;

    private InputImageMetadata mMetadata;

    /**
     * private constructor
     *
     * @param bitmap data
     * @param buffer data
     * @param bytes  data
     * @param meta   data
     */
    private InputImage(Bitmap bitmap, ByteBuffer buffer, byte[] bytes, InputImageMetadata meta) {
        mBitmap = bitmap;
        mByteBuffer = buffer;
        mBytes = bytes;
        mMetadata = meta;
    }

    /**
     * convert media image to {@link InputImage}.
     *
     * @param image image
     * @return {@link InputImage}
     */
    public static InputImage fromMediaImage(Image image) {
        // Without an explicit rotation, ROTATION_90 is used. That is index 1, not 90 degrees.
        return InputImage.fromMediaImage(image, InputImageMetadata.ROTATION_90);
    }

    /**
     * convert media image to {@link InputImage}.
     *
     * @param image image
     * @param direction rotation
     * @return {@link InputImage}
     */
    public static InputImage fromMediaImage(Image image, int direction) {
        Bitmap bitmap;
        if (image == null) {
            throw new VisionRuntimeException("image is null");
        } else if (image.getFormat() == ImageFormat.JPEG) {
            // Only the first plane is read. The array is sized by capacity, so the buffer position
            // must be at zero for get to fill it.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.capacity()];
            buffer.get(bytes);
            // decodeByteArray returns null for undecodable data. The InputImage then holds a null
            // bitmap instead of throwing.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
        } else if (image.getFormat() == ImageFormat.YUV_420_888) {
            bitmap = YuvUtil.yuvToBitmapAdapterDirection(BitmapUtils.getDataFromImage(Objects.requireNonNull(image),
                true).getData(), image.getWidth(), image.getHeight(), direction);
        } else {
            throw new VisionRuntimeException("image format only support JPEG and YUV_420_888");
        }
        return new InputImage(bitmap, null, null, null);
    }

    /**
     * convert bitmap to {@link InputImage}.
     *
     * @param bitmap bitmap
     * @return {@link InputImage}
     */
    public static InputImage fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new VisionRuntimeException("bitmap is null");
        }
        return new InputImage(bitmap, null, null, null);
    }

    /**
     * convert image path to {@link InputImage}.
     *
     * @param context context
     * @param uri     image path uri
     * @return {@link InputImage}
     */
    public static InputImage fromFilePath(Context context, Uri uri) {
        // If the file is not found, the error is logged and an InputImage with a null bitmap is
        // still returned.
        Bitmap bitmap = null;
        if (context == null || uri == null) {
            throw new VisionRuntimeException("context or uri is null");
        } else {
            InputStream stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (FileNotFoundException e) {
                RunLog.e(TAG, "file not found");
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        RunLog.e(TAG, "close bitmap stream failed!");
                    }
                }
            }
        }
        return new InputImage(bitmap, null, null, null);
    }

    /**
     * convert byte array to {@link InputImage}.
     *
     * @param bytes          bytes
     * @param inputImageMeta meta
     * @return {@link InputImage}
     */
    public static InputImage fromByteArray(byte[] bytes, InputImageMetadata inputImageMeta) {
        if (bytes == null) {
            throw new VisionRuntimeException("byteArray is null");
        }
        // Metadata may be null here. getBitmap then returns null, because decoding needs width,
        // height and format.
        return new InputImage(null, null, bytes, inputImageMeta);
    }

    /**
     * convert bytebuffer to inputImage.
     *
     * @param byteBuffer     byte buffer
     * @param inputImageMeta meta
     * @return inputImage
     */
    public static InputImage fromByteBuffer(ByteBuffer byteBuffer, InputImageMetadata inputImageMeta) {
        if (byteBuffer == null) {
            throw new VisionRuntimeException("byteBuffer is null");
        }
        return new InputImage(null, byteBuffer, null, inputImageMeta);
    }

    /**
     * Get input image bitmap.
     *
     * @return the inputimage bitmap.
     */
    @Deprecated
    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /**
     * Get the InputImage bitmap.
     *
     * @return the inputImage bitmap.
     */
    public Bitmap getBitmap() {
        // A stored bitmap wins. Otherwise the bitmap is decoded again on every call, and the
        // result is not cached.
        if (mBitmap != null) {
            return mBitmap;
        }
        return getBitmapFromBytes();

    }

    /**
     * get byteBuffer
     *
     * @return ByteBuffer
     */
    public ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    /**
     * get bytes array
     *
     * @return bytes array
     */
    public byte[] getByteArray() {
        return mBytes;
    }

    /**
     * get metaData
     *
     * @return InputImageMetadata
     */
    public InputImageMetadata getMetadata() {
        return mMetadata;
    }

    /**
     * Set inputImage meta data
     *
     * @param metaData InputImageMetadata
     */
    public void setMetadata(InputImageMetadata metaData) {
        mMetadata = metaData;
    }

    /**
     * Convert bitmap config. <br>
     *
     * @param targetConfig - config
     * @return status code
     */
    public int convertBitmapConfig(Bitmap.Config targetConfig) {
        // 200 is returned when there is no bitmap, which covers images built from bytes or
        // buffers. Otherwise the bitmap is replaced by a mutable copy.
        if (mBitmap == null) {
            return 200;
        }
        mBitmap = mBitmap.copy(targetConfig, true);
        return 0;
    }

    private boolean checkMetadata() {
        // Width and height of 0 are the builder defaults, so they count as missing metadata.
        if (mMetadata == null || mMetadata.getHeight() == 0 || mMetadata.getWidth() == 0) {
            return false;
        }
        return true;
    }

    private Bitmap getBitmapFromBytes() {
        if (!checkMetadata()) {
            return null;
        }
        // Only NV21 is decoded. Every other format, including the unset default of -1, gives null.
        if (mMetadata.getFormat() == ImageFormat.NV21) {
            // The byte array takes precedence over the buffer when both are present.
            if (mBytes != null && mBytes.length != 0) {
                return BitmapUtils.decodeNv21ToBitmap(mBytes, mMetadata.getWidth(), mMetadata.getHeight());
            } else {
                if (mByteBuffer != null && mByteBuffer.remaining() != 0) {
                    // A duplicate is read, so the caller's buffer keeps its position and every
                    // getBitmap call decodes the same bytes.
                    byte[] bytes = new byte[mByteBuffer.remaining()];
                    mByteBuffer.duplicate().get(bytes);
                    return BitmapUtils.decodeNv21ToBitmap(bytes, mMetadata.getWidth(), mMetadata.getHeight());
                }
            }
        }
        return null;
    }
}
