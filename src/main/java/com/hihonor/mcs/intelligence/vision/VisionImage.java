package com.hihonor.mcs.intelligence.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.net.Uri;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.VisionRuntimeException;
import com.hihonor.aipluginengine.vision.visionkit.utils.BitmapUtils;
import com.hihonor.aipluginengine.vision.visionkit.utils.YuvUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * VisionKit所需要的图像数据载体，用于表达图像二进制数据。
 *
 */
public class VisionImage {
    private static final String TAG = "VisionImage";

    private ByteBuffer mByteBuffer;


    private byte[] mBytes;

    private Bitmap mBitmap;

    private VisionImageMetadata mMetadata;

    public VisionImage() {

    }

    /**
     * Default constructor
     *
     * @param bitmap   bitmap
     * @param byteBuffer souce of image
     * @param bytes     bytes
     * @param metadata metadata
     */
    private VisionImage(Bitmap bitmap, ByteBuffer byteBuffer, byte[] bytes, VisionImageMetadata metadata) {
        this.mBitmap = bitmap;
        this.mByteBuffer = byteBuffer;
        this.mBytes = bytes;
        this.mMetadata = metadata;
    }

    /**
     * the method of CT to input YUV_420_888 format image.
     *
     * @param image android.media.Image
     * @return VisionImage
     * @throws VisionRuntimeException exception of vision
     */
    private static VisionImage fromMediaImage(Image image) {
        return fromMediaImage(image, 1);
    }

    /**
     * the method of CT to input YUV_420_888 format image.
     *
     * @param image     android.media.Image
     * @param direction the image orientation
     * @return VisionImage
     * @throws VisionRuntimeException exception of vision
     */
    public static VisionImage fromMediaImage(Image image, int direction) {
        if (image == null) {
            throw new VisionRuntimeException("image is null");
        }
        Bitmap bitmap;
        // A JPEG image holds its whole encoded file in plane 0.
        if (image.getFormat() == ImageFormat.JPEG) {
            ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
            // Reads from the buffer's current position, sized by capacity rather than remaining.
            // If decoding fails, bitmap is null and the result holds no image.
            byte[] bytes = new byte[byteBuffer.capacity()];
            byteBuffer.get(bytes);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
        } else if (image.getFormat() == ImageFormat.YUV_420_888) {
            // YUV frames are turned into a Bitmap right away. The returned VisionImage keeps only
            // the bitmap and no metadata.
            bitmap = YuvUtil.yuvToBitmapAdapterDirection(
                    BitmapUtils.getDataFromImage(Objects.requireNonNull(image), true).getData(), image.getWidth(),
                    image.getHeight(), direction);
        } else {
            throw new VisionRuntimeException("image format only support JPEG and YUV_420_888");
        }
        return new VisionImage(bitmap, null, null, null);

    }

    /**
     * build VisionImage
     *
     * @param bitmap  Bitmap
     * @return VisionImage
     * @throws VisionRuntimeException exception of vision
     */
    public static VisionImage fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new VisionRuntimeException("bitmap is null");
        }
        return new VisionImage(bitmap, null, null, null);

    }

    /**
     * @param context    context
     * @param uri        the uri if bitmap which need to be detect
     * @return VisionImage
     * @throws VisionRuntimeException exception of vision
     */
    public static VisionImage fromFilePath(Context context, Uri uri) {
        InputStream inputStream = null;
        Bitmap bitmapPicture;
        if (context == null || uri == null) {
            throw new VisionRuntimeException("context or uri is null");
        }
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            // Returns null on undecodable content. A missing file is only logged, so the caller
            // still gets a VisionImage whose bitmap is null rather than an exception.
            bitmapPicture = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            RunLog.e(TAG, "file not found");
            bitmapPicture = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    RunLog.e(TAG, "close bitmap stream failed!");
                }
            }
        }
        return new VisionImage(bitmapPicture, null, null, null);
    }

    /**
     * fromByteArray
     *
     * @param bytes    byte array
     * @param metadata metadata of image
     * @return VisionImage
     */
    public static VisionImage fromByteArray(byte[] bytes, VisionImageMetadata metadata) {
        if (bytes == null) {
            throw new VisionRuntimeException("byteArray is null");
        }
        // The array is kept as given; decoding waits until getBitmap, which needs NV21 metadata
        // with non-zero width and height.
        return new VisionImage(null, null, bytes, metadata);
    }

    /**
     * fromByteBuffer
     *
     * @param byteBuffer source of image
     * @param metadata   metadata of image
     * @return VisionImage
     * @throws VisionRuntimeException exception of vision
     */
    private static VisionImage fromByteBuffer(ByteBuffer byteBuffer, VisionImageMetadata metadata) {
        if (byteBuffer == null) {
            throw new VisionRuntimeException("byteBuffer is null");
        }
        return new VisionImage(null, byteBuffer, null, metadata);
    }

    /**
     * Set image bitmap and change immediately
     *
     * @param bitmap Bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Get image bitmap
     *
     * @return image bitmap
     */
    public Bitmap getBitmap() {
        // A bitmap that is set always wins over the raw bytes. Otherwise the bytes are decoded
        // again on every call and the result is not cached.
        if (mBitmap != null) {
            return mBitmap;
        }
        return getBitmapFromBytes();
    }

    /**
     * getByteBuffer
     *
     * @return ByteBuffer source of image
     */
    private ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    /**
     * getByteArray
     *
     * @return byte array
     */
    public byte[] getByteArray() {
        return mBytes;
    }

    /**
     * getMetadata
     *
     * @return VisionImageMetadata
     */
    public VisionImageMetadata getMetadata() {
        return mMetadata;
    }

    /**
     * setMetadata
     *
     * @param metadata metadata
     */
    public void setMetadata(VisionImageMetadata metadata) {
        this.mMetadata = metadata;
    }

    /**
     * convertBitmapConfig
     *
     * @param config the specified config of bitmap
     * @return convert bitmap config status
     */
    public int convertBitmapConfig(Bitmap.Config config) {
        if (mBitmap == null) {
            // 200 means there is no bitmap to convert. An image built from bytes alone reaches
            // this even when getBitmap could decode it.
            return 200;
        }
        // Replaces the bitmap with a mutable copy in the requested config; the old bitmap is not
        // recycled here.
        mBitmap = mBitmap.copy(config, true);
        return 0;
    }

    /**
     * checkMetadata
     *
     * @return boolean metadata is valid or not
     */
    private boolean checkMetadata() {
        // Zero width or height counts as invalid, but negative values pass.
        return !(mMetadata == null || mMetadata.getHeight() == 0 || mMetadata.getWidth() == 0);
    }


    /**
     * getBitmapFromBytes
     *
     * @return Bitmap
     */
    private Bitmap getBitmapFromBytes() {
        Bitmap srcbmp;
        if (!checkMetadata()) {
            return null;
        }
        int width = mMetadata.getWidth();
        int height = mMetadata.getHeight();
        if (mMetadata.getFormat() == ImageFormat.NV21) {
            if (mBytes != null && mBytes.length != 0) {
                srcbmp = BitmapUtils.decodeNv21ToBitmap(mBytes, width, height);
                return srcbmp;
            }
            // Only reached when mBytes is null or empty.
            if (mByteBuffer == null || mByteBuffer.remaining() == 0) {
                return null;
            }
            byte[] array = new byte[mByteBuffer.remaining()];
            // Consumes the buffer by advancing its position, so a second call finds nothing left
            // and returns null.
            mByteBuffer.get(array);
            srcbmp = BitmapUtils.decodeNv21ToBitmap(array, width, height);
        } else {
            // Only NV21 is decoded; any other format, including the default of -1, gives null.
            srcbmp = null;
        }
        return srcbmp;
    }
}
