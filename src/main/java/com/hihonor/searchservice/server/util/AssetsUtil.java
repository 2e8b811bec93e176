/*
 * Reads assets from a named split of another installed package, through a package context made
 * with CONTEXT_IGNORE_SECURITY and then a split context. The helpers list an asset directory, copy
 * one asset to a local file by reading it whole into a direct ByteBuffer, and compute a SHA-256
 * digest of an asset. Failures are logged and returned as null, false or an empty string rather
 * than thrown.
 */
package com.hihonor.searchservice.server.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.hihonor.searchservice.logger.DSLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class AssetsUtil {
    private static final String TAG = "AssetsUtil";

    /**
     * Returns the names under dirName in the split's assets, or null when the package or split is
     * not found, access is denied or listing fails.
     */
    public static String[] loadPluginAssetDir(Context context, String packageName,
        String splitName, String dirName) {
        try {
            Context splitContext = context
                .createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY)
                .createContextForSplit(splitName);
            AssetManager assetManager = splitContext.getAssets();
            return assetManager.list(dirName);
        } catch (PackageManager.NameNotFoundException | SecurityException | IOException e) {
            DSLog.wt(TAG, "loadAssetDir ex: %s", e.getMessage());
        }
        return null;
    }

    /**
     * Returns true only when the asset was loaded and written without an exception; a missing
     * asset returns false before any local file is opened.
     */
    public static boolean copyAssetFromVision(Context context, String packageName, String splitName,
        String assetFilePath, String localFilePath) {
        try {
            ByteBuffer byteBuffer = loadSplitFile(context, packageName, splitName, assetFilePath);
            if (byteBuffer == null) {
                DSLog.it(TAG, "load split file null");
                return false;
            }
            // readBuf leaves the position at the end of the data; flip sets the limit there and
            // the position to zero, so after reading 300 bytes the write covers bytes 0 to 299.
            byteBuffer.flip();
            File wFile = new File(localFilePath);
            // FileOutputStream without append mode truncates an existing file before writing.
            try (FileChannel wChannel = new FileOutputStream(wFile).getChannel()) {
                wChannel.write(byteBuffer);
            } catch (IOException e) {
                DSLog.wt(TAG, "wChannel write: %s", e.getMessage());
                return false;
            }
        } catch (SecurityException e) {
            DSLog.wt(TAG, "loadAssetDir ex: %s", e.getMessage());
            return false;
        }
        return true;
    }

    private static ByteBuffer loadSplitFile(Context context, String packageName,
        String splitName, String fileName) {
        try {
            Context splitContext = context
                .createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY)
                .createContextForSplit(splitName);
            return load(splitContext.getAssets(), fileName);
        } catch (PackageManager.NameNotFoundException | SecurityException e) {
            DSLog.wt(TAG, "loadSplitFile ex: %s", e.getMessage());
        }
        return null;
    }

    /**
     * 获取插件model文件的sha256摘要
     *
     * @param context context数据
     * @param packageName  pkgName
     * @param splitName splitname
     * @param fileName modelpath
     * @return model文件的sha256摘要，失败时为空串
     */

    public static String getMd5FromFile(Context context, String packageName, String splitName,
        String fileName) {
        // The returned value is what FileUtils.getSha256 produces for the asset stream; it stays
        // empty when the assets or fileName are null or opening fails, and a failed close is only
        // logged.
        try {
            Context splitContext = context
                    .createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY)
                    .createContextForSplit(splitName);
            AssetManager mAssets =  splitContext.getAssets();
            String md5 = "";
            if (mAssets == null || fileName == null) {
                return md5;
            }
            InputStream is = null;
            try {
                InputStream imputStream = mAssets.open(fileName);
                if (imputStream == null) {
                    return md5;
                }
                is = new BufferedInputStream(imputStream);
                md5 = FileUtils.getSha256(is);
            } catch (IOException e) {
                DSLog.wt(TAG, "read file error");
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        DSLog.et(TAG, "get file md5 " + fileName + "failed!!!");
                    }
                }
            }
            return md5;
        } catch (PackageManager.NameNotFoundException | SecurityException e) {
            DSLog.wt(TAG, "loadSplitFile ex: %s", e.getMessage());
            return "";
        }
}

    /**
     * Returns the asset bytes in a buffer not yet flipped, or null when an argument is null,
     * opening or reading throws IOException, or closing fails.
     */
    private static ByteBuffer load(AssetManager mAssets, String fileName) {
        if (mAssets == null || fileName == null) {
            return null;
        }
        ByteBuffer buf = null;
        InputStream is = null;
        try {
            is = mAssets.open(fileName);
            if (is == null) {
                return null;
            }

            buf = readBuf(is);
        } catch (IOException e) {
            DSLog.wt(TAG, "read file error");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    DSLog.et(TAG, "load file " + fileName + "failed!!!");
                    buf = null;
                }
            }
        }
        return buf;
    }


    /**
     * Example: if available() reports 0 and reads return 1000 then 500 bytes, capacity grows to
     * max(0, 0+1000)=1000, then max(2000, 1500)=2000, ending with position 1500.
     */
    private static ByteBuffer readBuf(InputStream is) throws IOException {
        // The buffer is sized from available(), which can be smaller than the asset. In that case
        // it is grown before put() so that the whole asset fits.
        ByteBuffer buf = ByteBuffer.allocateDirect(is.available());

        while (true) {
            // Each read takes at most 204800 bytes (200 KiB).
            byte[] bs = new byte[1024 * 200];
            int rc = is.read(bs);
            if (rc < 0) {
                break;
            }
            if (buf.remaining() < rc) {
                ByteBuffer bigger = ByteBuffer.allocateDirect(
                    Math.max(buf.capacity() * 2, buf.position() + rc));
                // Flipping first makes put copy only the bytes written so far into the larger
                // buffer.
                buf.flip();
                bigger.put(buf);
                buf = bigger;
            }
            buf.put(bs, 0, rc);
        }
        is.close();
        return buf;
    }
}
