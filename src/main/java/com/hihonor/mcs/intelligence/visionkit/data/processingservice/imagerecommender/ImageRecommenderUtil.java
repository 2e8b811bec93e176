/*
 * Static helpers for the image recommender. They decide whether a wallpaper record falls below the
 * filter thresholds, hash strings to SHA-256 hex, and check that every composition result a
 * CompositionConfig requires has been stored. They also read and write single values in private
 * SharedPreferences files, and load or recycle bitmaps from a record's file path. The helpers keep
 * no state. The two SharedPreferences methods are static synchronized, so calls to them from
 * different threads run one at a time.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database.WallpaperTableData;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片推荐工具类
 */
public class ImageRecommenderUtil {
    private static final String TAG = "ImageRecommenderUtil";

    private ImageRecommenderUtil() {

    }

    /**
     * 是否应该被过滤
     *
     * @param wpData 图片关联的数据
     * @param config 过滤阈值配置
     * @return boolean
     */
    public static boolean isShouldFiltered(WallpaperTableData wpData, ImageFilterConfig config) {
        // Missing data or a missing config counts as filtered, so the caller skips the record.
        if (wpData == null || config == null) {
            return true;
        }

        int width = wpData.width;
        int height = wpData.height;
        float aesScore = wpData.aestheticScore;

        // 图片长或宽小于设置阈值
        if (width < config.minSize.width || height < config.minSize.height) {
            return true;
        }

        // 图片的美感分低于阈值
        if (aesScore < config.minAestheticScore) {
            return true;
        }

        // minClarity is not consulted in this decision.
        return false;
    }

    /**
     * 计算字符串的checksum
     *
     * @param str, 用于计算checksum的字符串
     * @return get checksum
     */
    public static String toCheckSum(String str) {
        // str must be non-null. If SHA-256 is unavailable, the error is logged and the empty
        // string is returned.
        String checkSum = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(str.getBytes(StandardCharsets.UTF_8));
            // The 32-byte SHA-256 digest becomes 64 lowercase hex characters.
            checkSum = bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            VisionLog.error(TAG, "toCheckSum " + e.getMessage());
        }
        return checkSum;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte value : bytes) {
            // Masking with 0xFF turns the signed byte into 0-255. Byte -1 gives "ff" rather than
            // "ffffffff".
            String hex = Integer.toHexString(value & 0xFF);
            // Single-digit values are padded so every byte takes two characters. For example, 0x0a
            // gives "a", which becomes "0a".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 判断该图片的构图是否分析完成
     *
     * @param data 图片关联的数据
     * @param compositionConfig 构图配置
     * @return true表示构图完成，false表示构图未完成
     */
    public static boolean isAnalysisComplete(WallpaperTableData data,
                                             CompositionConfig compositionConfig) {
        List<String> fieldStrList = new ArrayList<String>();

        // 判断是否要构图展开态的图片
        boolean hasExpandSize = compositionConfig.compositionTargetSizeExpand != null
                && PictureSize.isValid(compositionConfig.compositionTargetSizeExpand);

        // Status 0 needs both the dof and non-dof fields, status 1 only dof, and status 2 only
        // non-dof. Each variant adds a result and a label for the fold state, plus the
        // unfold-state pair when an expanded size is set. Status 0 with an expanded size therefore
        // checks 8 fields, and status 1 without one checks 2.
        switch (compositionConfig.compositionDoFStatus) {
            case 0: // dof+非dof
                fieldStrList.add(data.dofCompResultInFoldState);
                fieldStrList.add(data.dofCompLabelInFoldState);
                fieldStrList.add(data.nDofCompResultInFoldState);
                fieldStrList.add(data.nDofCompLabelInFoldState);
                if (hasExpandSize) {
                    fieldStrList.add(data.dofCompResultInUnFoldState);
                    fieldStrList.add(data.dofCompLabelInUnFoldState);
                    fieldStrList.add(data.nDofCompResultInUnFoldState);
                    fieldStrList.add(data.nDofCompLabelInUnFoldState);
                }
                return isAllResultStrValid(fieldStrList);
            case 1: // dof
                fieldStrList.add(data.dofCompResultInFoldState);
                fieldStrList.add(data.dofCompLabelInFoldState);
                if (hasExpandSize) {
                    fieldStrList.add(data.dofCompResultInUnFoldState);
                    fieldStrList.add(data.dofCompLabelInUnFoldState);
                }
                return isAllResultStrValid(fieldStrList);
            case 2: // 非dof
                fieldStrList.add(data.nDofCompResultInFoldState);
                fieldStrList.add(data.nDofCompLabelInFoldState);
                if (hasExpandSize) {
                    fieldStrList.add(data.nDofCompResultInUnFoldState);
                    fieldStrList.add(data.nDofCompLabelInUnFoldState);
                }
                return isAllResultStrValid(fieldStrList);
            // Any other status logs an error and reports the image as incomplete.
            default:
                VisionLog.error(TAG, "composition dof status is not right.");
                break;
        }

        return false;
    }

    /**
     * A null or empty string means that result has not been stored yet. The first such entry makes
     * the whole check fail.
     */
    private static boolean isAllResultStrValid(List<String> fieldStrList) {
        for (String result : fieldStrList) {
            if (result == null || result.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 持久数据到sp文件
     *
     * @param context, 当前上下文
     * @param spName, sp file
     * @param key, key str
     * @param value, object value
     */
    public static synchronized void saveInfoToSp(Context context, String spName, String key, Object value) {
        // Nothing is written when any argument is null.
        if (context == null || spName == null || key == null || value == null) {
            VisionLog.error(TAG, "saveInfoToSp: input is illegal.");
            return;
        }

        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences.Editor spEdit = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();

        boolean isDone = false;
        // Only String, Boolean, Integer, Float and Long are stored. commit() writes synchronously
        // and returns whether it succeeded. Any other type leaves isDone false, so the failure
        // message is logged as well.
        if (value instanceof String) {
            isDone = spEdit.putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            isDone = spEdit.putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Integer) {
            isDone = spEdit.putInt(key, (Integer) value).commit();
        } else if (value instanceof Float) {
            isDone = spEdit.putFloat(key, (Float) value).commit();
        } else if (value instanceof Long) {
            isDone = spEdit.putLong(key, (Long) value).commit();
        } else {
            VisionLog.error(TAG, "unsupported value type.");
        }

        if (isDone) {
            VisionLog.info(TAG, "write " + key + " to sp done.");
        } else {
            VisionLog.error(TAG, "write " + key + " to sp failed.");
        }
    }

    /**
     * 从sp文件读取信息
     *
     * @param context, 当前上下文
     * @param spName, sp file
     * @param key, key str
     * @param clazz, value class
     * @return 需要读取的数据
     */
    public static synchronized Object getInfoFromSp(Context context, String spName, String key, Class<?> clazz) {
        // Numeric and boolean types must be requested with primitive class literals, such as
        // int.class for a value saved as an Integer. Passing Integer.class logs an error and
        // returns null. A missing key yields "", false or 0.
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        Object value = null;

        if (clazz == String.class) {
            value = sp.getString(key, "");
        } else if (clazz == boolean.class) {
            value = sp.getBoolean(key, false);
        } else if (clazz == int.class) {
            value = sp.getInt(key, 0);
        } else if (clazz == float.class) {
            value = sp.getFloat(key, 0);
        } else if (clazz == long.class) {
            value = sp.getLong(key, 0);
        } else {
            VisionLog.error(TAG, "unsupported value type.");
        }

        return value;
    }

    /**
     * 根据数据中的路径获取bitmap
     *
     * @param wpData 表格数据
     * @return bitmap
     */
    public static Bitmap getBitmapByDataPath(WallpaperTableData wpData) {
        // wpData must be non-null. A null or empty path returns null without touching the file
        // system.
        if (wpData.path == null || wpData.path.isEmpty()) {
            VisionLog.error(TAG, "photo path sync failed, photo id = " + wpData.localId);
            return null;
        }

        // The stream is closed by try-with-resources on both paths. decodeStream returns null when
        // the file cannot be decoded.
        try (FileInputStream stream = new FileInputStream(wpData.path)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException ioException) {
            VisionLog.error(TAG, "load bitmap from photo path failed, photo path = " + wpData.path);
            return null;
        }
    }

    /**
     * 回收bitmap
     *
     * @param bitmap 待回收的bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Accepts null and skips bitmaps that are already recycled, so calling this twice on the
        // same bitmap is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
