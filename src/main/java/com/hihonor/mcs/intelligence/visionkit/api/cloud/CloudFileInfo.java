package com.hihonor.mcs.intelligence.visionkit.api.cloud;

import android.graphics.Bitmap;
import java.io.File;
import java.util.List;

/**
 * The files to upload for one image, the scale they were shrunk by and the bitmap used.
 */
public class CloudFileInfo {
    private List<File> fileList;
    private float scale;
    private Bitmap bitmap;

    /**
     * The list and the bitmap are kept by reference, so recycling the bitmap elsewhere affects
     * this object.
     */
    public CloudFileInfo(List<File> fileList, float scale, Bitmap bitmap) {
        this.fileList = fileList;
        this.scale = scale;
        this.bitmap = bitmap;
    }

    public List<File> getFileList() {
        return fileList;
    }

    public float getScale() {
        return scale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
