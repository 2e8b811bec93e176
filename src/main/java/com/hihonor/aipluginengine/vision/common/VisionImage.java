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
 * 算法图像类
 *
 */
public class VisionImage {
    /**
     * 日志
     */
    private static final String TAG = "VisionImage";

    /**
     * bitmap
     */
    private Bitmap mBitmap;

    /**
     * ByteBuffer
     */
    private ByteBuffer mByteBuffer;

    /**
     * byte
     */
    private byte[] mBytes;

    /**
     * 图像源数据
     */
    private VisionImageMetadata mMetadata;

    /**
     * 默认构造函数
     */
    public VisionImage() {
    }

    private VisionImage(Bitmap bitmap, ByteBuffer byteBuffer, byte[] bytes, VisionImageMetadata metadata) {
        this.mBitmap = bitmap;
        this.mByteBuffer = byteBuffer;
        this.mBytes = bytes;
        this.mMetadata = metadata;
    }

    /**
     * Creates a {@link VisionImage} from a {@link Image} with rotation value 1.
     *
     * @param image The image.
     * @return A VisionImage.
     * @throws VisionRuntimeException if the {@link Image} is null or has a format other than
     *                                {@link ImageFormat#JPEG} and {@link ImageFormat#YUV_420_888}
     */
    private static VisionImage fromMediaImage(Image image) {
        // Uses rotation value 1, which in VisionImageMetadata terms is ROTATION_90.
        return fromMediaImage(image, 1);
    }

    /**
     * Creates a {@link VisionImage} from a {@link Image}.
     *
     * @param image The image.
     * @param rotation rotation of the image
     * @return A VisionImage.
     * @throws VisionRuntimeException if the {@link Image} is null or has a format other than
     *                                {@link ImageFormat#JPEG} and {@link ImageFormat#YUV_420_888}
     */
    public static VisionImage fromMediaImage(Image image, int rotation) {
        if (image == null) {
            throw new VisionRuntimeException("image is null");
        }
        Bitmap bitmap;
        if (image.getFormat() == ImageFormat.JPEG) {
            // For JPEG the whole compressed image is in plane 0. capacity() is used as the length,
            // so the buffer is expected to be read from position zero.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int length = buffer.capacity();
            byte[] data = new byte[length];
            buffer.get(data);
            // decodeByteArray returns null on corrupt data, so the resulting VisionImage can hold
            // a null bitmap.
            bitmap = BitmapFactory.decodeByteArray(data, 0, length, null);
        } else if (image.getFormat() == ImageFormat.YUV_420_888) {
            // The YUV planes are flattened and converted straight to a rotated Bitmap. Width and
            // height are those of the unrotated source image.
            bitmap = YuvUtil.yuvToBitmapAdapterDirection(BitmapUtils.getDataFromImage(Objects.requireNonNull(image),
                    true).getData(), image.getWidth(), image.getHeight(), rotation);
        } else {
            throw new VisionRuntimeException("image format only support JPEG and YUV_420_888");
        }
        return new VisionImage(bitmap, null, null, null);
    }

    /**
     * Creates a {@link VisionImage} from a {@link  Bitmap}.
     *
     * @param bitmap RGB bitmap.
     * @return A VisionImage.
     */
    public static VisionImage fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new VisionRuntimeException("bitmap is null");
        }
        return new VisionImage(bitmap, null, null, null);
    }

    /**
     * Creates a {@link VisionImage} from a file uri. Note: bitmap is null if the file is not found.
     *
     * @param context context
     * @param uri uri
     * @return A VisionImage.
     */
    public static VisionImage fromFilePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            throw new VisionRuntimeException("context or uri is null");
        }
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            // A stream that cannot be decoded gives a null bitmap rather than an exception.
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
        // An image is always returned, even if opening or decoding failed. Callers must check
        // getBitmap() for null.
        return new VisionImage(bitmap, null, null, null);
    }

    /**
     * Creates a {@link VisionImage} from a byte array.
     *
     * @param byteArray A byte array containing the image data.
     * @param metadata  {@link VisionImageMetadata} for image byte array
     * @return A VisionImage.
     * @throws VisionRuntimeException if byteArray is null.
     */
    public static VisionImage fromByteArray(byte[] byteArray, VisionImageMetadata metadata) {
        if (byteArray == null) {
            throw new VisionRuntimeException("byteArray is null");
        }
        // The array is stored as given, not copied, so later changes by the caller are visible
        // here.
        return new VisionImage(null, null, byteArray, metadata);
    }

    /**
     * Creates a {@link VisionImage} from a ByteBuffer.
     *
     * @param byteBuffer A byte buffer containing the image data.
     * @param metadata   {@link VisionImageMetadata} for image bytebuffer
     * @return A VisionImage.
     * @throws VisionRuntimeException if byteBuffer is null.
     */
    private static VisionImage fromByteBuffer(ByteBuffer byteBuffer, VisionImageMetadata metadata) {
        if (byteBuffer == null) {
            throw new VisionRuntimeException("byteBuffer is null");
        }
        return new VisionImage(null, byteBuffer, null, metadata);
    }

    /**
     * 设置Bitmap
     *
     * @param bitmap Bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    /**
     * 获取Bitmap
     *
     * @return Bitmap
     */
    public Bitmap getBitmap() {
        // An explicitly set or decoded bitmap wins. Otherwise the bitmap is decoded again from the
        // raw bytes on every call, because the result is never cached.
        if (mBitmap != null) {
            return mBitmap;
        }
        return getBitmapFromBytes();
    }

    /**
     * 获取ByteBuffer
     *
     * @return ByteBuffer
     */
    private ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    /**
     * 获取byte[]
     *
     * @return byte[]
     */
    public byte[] getByteArray() {
        return mBytes;
    }

    /**
     * 获取图像源数据
     *
     * @return VisionImageMetadata
     */
    public VisionImageMetadata getMetadata() {
        return mMetadata;
    }

    /**
     * 设置图像源数据
     *
     * @param metadata metadata
     */
    public void setMetadata(VisionImageMetadata metadata) {
        this.mMetadata = metadata;
    }

    /**
     * 位图格式转换
     *
     * @param config config
     * @return error code
     */
    public int convertBitmapConfig(Bitmap.Config config) {
        if (mBitmap == null) {
            // Returns 200 when there is no bitmap to convert, and 0 on success.
            return 200;
        }
        // The copy is mutable. If copy returns null for an unsupported config, the stored bitmap
        // becomes null while the method still returns 0.
        Bitmap bitmap = mBitmap.copy(config, true);
        mBitmap = bitmap;
        return 0;
    }

    /**
     * 校验图像是否完整
     *
     * @return metadata
     */
    private boolean checkMetadata() {
        // Zero width or height means the metadata was never set, so the raw bytes cannot be
        // decoded.
        return mMetadata != null
                && mMetadata.getHeight() != 0
                && mMetadata.getWidth() != 0;
    }

    /**
     * nv21格式转换为Bitmap
     *
     * @return bitmap
     */
    private Bitmap getBitmapFromBytes() {
        if (!checkMetadata()) {
            // 校验失败返回空值
            return null;
        }
        // The byte array takes priority over the buffer. Both paths decode only NV21, and any
        // other format gives null.
        if (mMetadata.getFormat() == ImageFormat.NV21 && (mBytes != null && mBytes.length != 0)) {
            return BitmapUtils.decodeNv21ToBitmap(mBytes, mMetadata.getWidth(), mMetadata.getHeight());
        } else if (mMetadata.getFormat() == ImageFormat.NV21 && (mByteBuffer != null && mByteBuffer.remaining() != 0)) {
            byte[] byteArray = new byte[mByteBuffer.remaining()];
            // Reading advances the buffer position, so a second call finds remaining() == 0 and
            // returns null.
            mByteBuffer.get(byteArray);
            return BitmapUtils.decodeNv21ToBitmap(byteArray, mMetadata.getWidth(), mMetadata.getHeight());
        }
        return null;
    }
}
