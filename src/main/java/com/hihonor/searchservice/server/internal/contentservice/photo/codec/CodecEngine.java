package com.hihonor.searchservice.server.internal.contentservice.photo.codec;

import android.graphics.Bitmap;

import java.util.Optional;

/**
 * Turns a file path into a bitmap, with an empty result meaning decoding failed.
 */
public interface CodecEngine {
    /**
     * Decode Bitmap by filePath.
     *
     * @param filePath file filePath.
     * @return Optional<Bitmap>
     */
    Optional<Bitmap> decodeBitmap(String filePath);
}
