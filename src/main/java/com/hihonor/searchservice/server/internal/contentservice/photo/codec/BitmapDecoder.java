/*
 * Decodes an image file into an ARGB_8888 bitmap through a single shared instance. It opens the
 * file, passes its descriptor, the options and the size bounds to DecodeUtils.getBitmapByMinSize,
 * and returns that result. A null path, a missing file, an IO error or an empty decode all give an
 * empty Optional. The stream is closed in every case once decoding ends.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hihonor.searchservice.logger.DSLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Optional;

public class BitmapDecoder implements CodecEngine {
    /**
     * Max image size.
     */
    private static final int CLASSIFY_MAX_SIZE = 2560;
    /**
     * Min image size.
     */
    private static final int CLASSIFY_MIN_SIZE = 1080;
    /**
     * scaling of image.
     */
    private static final float CLASSIFY_PIC_SCALING = 0.25f;
    /**
     * Tool Bitmap Tag.
     */
    private static final String TAG = "BitmapDecoder";

    /**
     * Private so that the only instance is the one held by the nested holder class.
     */
    private BitmapDecoder() {
    }

    /**
     * Get instance for decoder.
     *
     * @return decoder
     */
    public static BitmapDecoder getInstance() {
        // The holder class is loaded, and the instance built, on the first call here; the JVM's
        // class initialization makes that build happen once even across threads.
        return BitmapDecoder.Singleton.INSTANCE;
    }

    /**
     * Decode Bitmap by params.
     *
     * @param filePath file filePath.
     * @return Optional<Bitmap>
     */
    @Override
    public Optional<Bitmap> decodeBitmap(String filePath) {
        Optional<Bitmap> optionalBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (filePath == null) {
            return Optional.empty();
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            // The descriptor is valid only while the stream is open, which is why closing waits
            // for the finally block after decoding returns.
            optionalBitmap = DecodeUtils.getBitmapByMinSize(
                fileInputStream.getFD(), options,
                CLASSIFY_MIN_SIZE, CLASSIFY_MAX_SIZE, CLASSIFY_PIC_SCALING);
            if (!optionalBitmap.isPresent()) {
                DSLog.it(TAG, "OptionalBitmap.isPresent()");
                return Optional.empty();
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable path is not logged, unlike the other IO errors below.
            return Optional.empty();
        } catch (IOException e) {
            DSLog.it(TAG, "decodeThumbnail exception.");
            return Optional.empty();
        } finally {
            // A failed close is only logged and does not replace a bitmap that was already
            // decoded.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    DSLog.et(TAG, "IOException");
                }
            }
        }
        return optionalBitmap;
    }

    private static class Singleton {
        private static final BitmapDecoder INSTANCE = new BitmapDecoder();
    }
}
