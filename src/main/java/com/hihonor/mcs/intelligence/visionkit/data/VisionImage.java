/*
 * Wraps one input image for the vision framework as a decoded Bitmap, a raw byte array or a
 * ByteBuffer, with optional VisionImageMetadata describing the raw data. Each static from method
 * fills one form through the private constructor and leaves the others null. The media-image and
 * file paths decode to a Bitmap at once. Raw forms stay undecoded until getBitmap, which then
 * decodes NV21 using the metadata's width, height and format, so metadata must be set before that
 * call.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.net.Uri;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.YuvUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * 视觉服务框架输入图片的数据封装类，保存Bitmap、ByteBuffer、Bytes等数据
 */

public class VisionImage {

    private static final String TAG = "VisionImage";
    private Bitmap mBitmap;
    private ByteBuffer mByteBuffer;
    private byte[] mBytes;
    private VisionImageMetadata mMetadata;

    /**
     * 应优先通过fromXXX方法来初始化对象
     */
    public VisionImage() {
    }

    /**
     * VisionImage 的构造方法
     *
     * @param bitmap Bitmap
     * @param byteBuffer ByteBuffer
     * @param bytes byte数组
     * @param metadata VisionImageMetadata
     */
    private VisionImage(Bitmap bitmap, ByteBuffer byteBuffer, byte[] bytes, VisionImageMetadata metadata) {
        mBitmap = bitmap;
        mByteBuffer = byteBuffer;
        mBytes = bytes;
        mMetadata = metadata;
    }

    /**
     * fromMediaImage，使用默认的缩放方式1
     *
     * @param mediaImage Image
     * @return VisionImage 对象
     */
    private static VisionImage fromMediaImage(Image mediaImage) {
        // Fixes the scale method at 1; only the YUV branch uses it, and JPEG input ignores it.
        return fromMediaImage(mediaImage, 1);
    }

    /**
     * 从Media Api获取的图片构建VisionImage
     *
     * @param mediaImage Image
     * @param imageScaleMethod 设置图片的缩放方式
     * @return VisionImage 对象
     */
    public static VisionImage fromMediaImage(Image mediaImage, int imageScaleMethod) {
        // Unlike the other factories, a null image throws instead of returning null.
        if (mediaImage == null) {
            throw new IllegalArgumentException("image is null");
        }

        Bitmap bitmap;
        if (mediaImage.getFormat() == ImageFormat.JPEG) {
            // A JPEG image keeps its compressed data in the first plane, so copying that buffer
            // and decoding it yields the Bitmap; decodeByteArray returns null if the bytes cannot
            // be decoded.
            ByteBuffer buffer = mediaImage.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.capacity()];
            buffer.get(data);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
        } else if (mediaImage.getFormat() == ImageFormat.YUV_420_888) {
            // YUV frames are first gathered from their planes into one array by BitmapUtils, then
            // converted using the frame size and the scale method; any other format is rejected
            // below.
            byte[] data = BitmapUtils.getDataFromImage(Objects.requireNonNull(mediaImage), true).getData();
            bitmap = YuvUtil.yuvToBitmapAdapterDirection(data, mediaImage.getWidth(),
                    mediaImage.getHeight(), imageScaleMethod);
        } else {
            throw new IllegalArgumentException("image format only support JPEG and YUV_420_888");
        }

        // Only the Bitmap is stored, so getMetadata returns null for images built here.
        return new VisionImage(bitmap, null, null, null);
    }

    /**
     * 从Bitmap构建VisionImage
     *
     * @param bitmap 要封装为VisionImage的bitmap图像
     * @return VisionImage 对象，bitmap为null时返回null
     */
    public static VisionImage fromBitmap(Bitmap bitmap) {
        // Returns null instead of throwing, so callers must check the result.
        if (bitmap == null) {
            VisionLog.error(TAG, "bitmap is null");
            return null;
        }
        return new VisionImage(bitmap, null, null, null);
    }

    /**
     * 从Uri指向的文件解码bitmap并构建VisionImage，文件不存在时bitmap为null
     *
     * @param context Context对象
     * @param uri Uri对象
     * @return VisionImage 对象，context或uri为null时返回null
     */
    public static VisionImage fromFilePath(Context context, Uri uri) {
        Bitmap bitmap = null;
        if (context == null || uri == null) {
            VisionLog.error(TAG, "context or uri is null");
            return null;
        }

        InputStream openInputStream = null;
        try {
            openInputStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(openInputStream);
        } catch (FileNotFoundException e) {
            VisionLog.error(TAG, "file not found");
        } finally {
            // Closing in finally releases the stream whether decoding ran or not; a failed close
            // is only logged.
            if (openInputStream != null) {
                try {
                    openInputStream.close();
                } catch (IOException e) {
                    VisionLog.error(TAG, "close bitmap stream failed!");
                }
            }
        }

        return new VisionImage(bitmap, null, null, null);
    }

    /**
     * 基于byte数组构建VisionImage
     *
     * @param byteArray byte数组
     * @param metadata VisionImageMetadata
     * @return VisionImage 对象
     */
    public static VisionImage fromByteArray(byte[] byteArray, VisionImageMetadata metadata) {
        if (byteArray == null) {
            VisionLog.error(TAG, "byteArray is null");
            return null;
        }

        // The array is stored as given and not decoded here; getBitmap decodes it later only when
        // the metadata says NV21 with nonzero width and height.
        return new VisionImage(null, null, byteArray, metadata);
    }

    /**
     * 当前方法只内部使用
     *
     * @param byteBuffer ByteBuffer
     * @param metadata VisionImageMetadata
     * @return VisionImage 对象
     */
    private static VisionImage fromByteBuffer(ByteBuffer byteBuffer, VisionImageMetadata metadata) {
        if (byteBuffer == null) {
            VisionLog.error(TAG, "byteBuffer is null");
            return null;
        }

        return new VisionImage(null, byteBuffer, null, metadata);
    }

    /**
     * 设置bitmap数据
     *
     * @param bitmap bitmap图像
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * 获取bitmap，未设置时根据metadata从NV21数据解码
     *
     * @return 返回bitmap格式数据
     */
    public Bitmap getBitmap() {
        // A stored Bitmap wins; the raw forms are used only when none is set, and the decoded
        // result is not stored, so each call decodes again.
        if (mBitmap != null) {
            return mBitmap;
        } else {
            return getBitmapFromBytes();
        }
    }

    /**
     * 根据存储信息，获取想要的格式
     *
     * @return 返回Bytebuffer格式数据
     */
    private ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    /**
     * 根据存储信息，获取想要的格式
     *
     * @return 返回byte[]格式数据
     */
    public byte[] getByteArray() {
        return mBytes;
    }

    /**
     * 获取metadata
     *
     * @return metadata
     */
    public VisionImageMetadata getMetadata() {
        return mMetadata;
    }

    /**
     * 设置metadata
     *
     * @param metadata metadata
     */
    public void setMetadata(VisionImageMetadata metadata) {
        mMetadata = metadata;
    }

    /**
     * 转换bitmap成其它类型bitmap
     *
     * @param config 转换成的类型，可参考Bitmap.Config
     * @return 错误码，详细错误码参考VisionResultCode
     */
    public int convertBitmapConfig(Bitmap.Config config) {
        if (mBitmap == null) {
            return VisionResultCode.RESULT_INPUT_ILLEGAL;
        }
        // copy builds a new mutable Bitmap in the requested config and replaces the stored one.
        mBitmap = mBitmap.copy(config, true);
        return VisionResultCode.VISION_SUCCESS;
    }

    private boolean checkMetadata() {
        // Rejects only null metadata or a width or height of exactly zero; negative sizes pass
        // this check.
        return mMetadata != null && mMetadata.getHeight() != 0 && mMetadata.getWidth() != 0;
    }

    private Bitmap getBitmapFromBytes() {
        if (!checkMetadata()) {
            return null;
        }
        Bitmap resultBitmap = null;
        // Only NV21 is decoded; any other format, including the unset default of -1, gives null.
        // The byte array is preferred over the ByteBuffer when both are non-empty. For example,
        // NV21 with width 640, height 480 and a 460800-byte array calls decodeNv21ToBitmap(mBytes,
        // 640, 480).
        if (mMetadata.getFormat() == ImageFormat.NV21) {
            if (mBytes != null && mBytes.length != 0) {
                resultBitmap = BitmapUtils.decodeNv21ToBitmap(mBytes, mMetadata.getWidth(), mMetadata.getHeight());
            } else if (mByteBuffer != null && mByteBuffer.remaining() != 0) {
                byte[] byteArray = new byte[mByteBuffer.remaining()];
                // get advances the buffer's position to its limit, so after one decode remaining
                // is 0 and a later getBitmap call on the same buffer returns null.
                mByteBuffer.get(byteArray);
                resultBitmap = BitmapUtils.decodeNv21ToBitmap(byteArray, mMetadata.getWidth(), mMetadata.getHeight());
            }
        }
        return resultBitmap;
    }
}
