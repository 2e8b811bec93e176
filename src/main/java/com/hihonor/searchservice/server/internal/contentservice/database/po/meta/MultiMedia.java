/*
 * Mirrors one row of the file table that indexes media files. Each public field stands for one
 * column. fromContentValues copies a ContentValues record into a new instance column by column,
 * passing "" or 0 as the default for each read. The calling package is resolved by a helper that
 * prefers one column and falls back to another. Callers then read the fields directly; the class
 * keeps no other state and does no validation.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.po.meta;

import android.content.ContentValues;

import com.hihonor.searchservice.server.util.ContentValuesUtil;

/**
 * 文件表
 */
public class MultiMedia {
    /**
     * Row id. fromContentValues never sets it, so it stays 0 unless a caller assigns it.
     */
    public int id;

    /**
     * 要索引的文件的摘要
     */
    public String hash;

    /**
     * pk of local db
     */
    public int localMediaId;

    /**
     * src file's absolute path
     */
    public String data;

    /**
     * file size (in bytes)
     */
    public int size;

    /**
     * the time when the file was added
     */
    public int dateAdded;

    /**
     * the time when the file was last modified
     */
    public int dateModified;

    /**
     * file MIME type
     */
    public String mimeType;

    /**
     * default file name
     */
    public String title;

    /**
     * media description
     */
    public String description;

    /**
     * display name
     */
    public String displayName;

    /**
     * photo upright orientation
     */
    public int orientation;

    /**
     * image latitude
     */
    public Float latitude;

    /**
     * image longitude
     */
    public Float longitude;

    /**
     * The time the file was taken.
     */
    public long datetaken;

    /**
     * unique id of album
     */
    public String bucketId;

    /**
     * album name
     */
    public String bucketDisplayName;

    /**
     * video duration
     */
    public int duration;

    /**
     * video resolution
     */
    public String resolution;

    /**
     * 媒体类型
     */
    public int media_type;

    /**
     * Filled from the storage_id column, with 0 as the default passed.
     */
    public int storageId;

    /**
     * width in pixels
     */
    public int width;

    /**
     * height in pixels
     */
    public int height;

    /**
     * Flag-like integer columns such as is_hdr, is_hw_favorite and is_hw_burst are copied as plain
     * ints; the code gives their values no meaning of its own.
     */
    public int isHdr;

    public int isHwFavorite;

    public int hwImageRefocus;

    public int isHwBurst;

    public int hwRectifyOffset;

    /**
     * Copied from the contenturi column as a string; it is not parsed into a Uri here.
     */
    public String contenturi;

    public int specialFileList;

    public int specialFileType;

    public int specialFileOffset;

    public String relativeBucketId;

    public String albumId;

    public int fileType;

    public String fileId;

    public String videoThumbId;

    public String thumbId;

    public String lcdThumbId;

    public int thumbType;

    public String localThumbPath;

    public String localBigThumbPath;

    /**
     * last_update_time and first_update_time are held as int, while datetaken is read as a long.
     */
    public int lastUpdateTime;

    public String geoCode;

    public int locationKey;

    public int categoryId;

    public String portraitClusterState;

    public int dirty;

    public String camPerception;

    public int camExifFlag;

    public String dayMode;

    public String monthMode;

    public int firstUpdateTime;

    public String detailTime;

    public int ocrStatus;

    /**
     * Not read from a column of the same name alone. fromContentValues fills it from the authorize
     * column, or from callingPkg when authorize comes back empty.
     */
    public String callingPkg;

    /**
     * fromContentValues sets this to 1 for every non-null input without reading any column; it
     * stays 0 only when the input is null.
     */
    public int cloneTag;

    public String itemId;

    public String indexId;

    /**
     * file absolute path
     */
    public String filePath;

    public String mediaInfo;

    /**
     * Not read by fromContentValues, so it keeps 0 after conversion.
     */
    public int upgradeSyncTag;

    /**
     * Builds a new instance on every call. A null argument returns an object whose strings and
     * boxed floats are null and whose ints, including cloneTag, are 0. Otherwise the columns are
     * read one after another with no step depending on another, so a column can be added or
     * removed without reordering the rest.
     */
    public static MultiMedia fromContentValues(ContentValues contentValues) {
        MultiMedia multiMedia = new MultiMedia();
        if (contentValues != null) {
            multiMedia.hash = ContentValuesUtil.getAsString(contentValues, "hash", "");
            multiMedia.localMediaId = ContentValuesUtil.getAsInteger(contentValues, "local_media_id", 0);
            multiMedia.data = ContentValuesUtil.getAsString(contentValues, "data", "");
            multiMedia.size = ContentValuesUtil.getAsInteger(contentValues, "size", 0);
            multiMedia.dateAdded = ContentValuesUtil.getAsInteger(contentValues, "date_added", 0);
            multiMedia.dateModified = ContentValuesUtil.getAsInteger(contentValues, "date_modified", 0);
            multiMedia.mimeType = ContentValuesUtil.getAsString(contentValues, "mime_type", "");
            multiMedia.title = ContentValuesUtil.getAsString(contentValues, "title", "");
            multiMedia.description = ContentValuesUtil.getAsString(contentValues, "description", "");
            // The display name key carries a leading underscore, _display_name, unlike the other
            // keys.
            multiMedia.displayName = ContentValuesUtil.getAsString(contentValues, "_display_name", "");
            multiMedia.orientation = ContentValuesUtil.getAsInteger(contentValues, "orientation", 0);
            // latitude and longitude are boxed Float fields, yet the default passed here is 0, not
            // null.
            multiMedia.latitude = ContentValuesUtil.getAsFloat(contentValues, "latitude", 0);
            multiMedia.longitude = ContentValuesUtil.getAsFloat(contentValues, "longitude", 0);
            // datetaken is the only field read as a long.
            multiMedia.datetaken = ContentValuesUtil.getAsLong(contentValues, "datetaken", 0);
            multiMedia.bucketId = ContentValuesUtil.getAsString(contentValues, "bucket_id", "");
            multiMedia.bucketDisplayName =
                    ContentValuesUtil.getAsString(contentValues, "bucket_display_name", "");
            multiMedia.duration = ContentValuesUtil.getAsInteger(contentValues, "duration", 0);
            multiMedia.resolution = ContentValuesUtil.getAsString(contentValues, "resolution", "");
            // Reads the key mediaType, written in camel case, into the field media_type.
            multiMedia.media_type = ContentValuesUtil.getAsInteger(contentValues, "mediaType", 0);
            multiMedia.storageId = ContentValuesUtil.getAsInteger(contentValues, "storage_id", 0);
            multiMedia.width = ContentValuesUtil.getAsInteger(contentValues, "width", 0);
            multiMedia.height = ContentValuesUtil.getAsInteger(contentValues, "height", 0);
            multiMedia.isHdr = ContentValuesUtil.getAsInteger(contentValues, "is_hdr", 0);
            multiMedia.isHwFavorite = ContentValuesUtil.getAsInteger(contentValues, "is_hw_favorite", 0);
            multiMedia.hwImageRefocus = ContentValuesUtil.getAsInteger(contentValues, "hw_image_refocus", 0);
            multiMedia.isHwBurst = ContentValuesUtil.getAsInteger(contentValues, "is_hw_burst", 0);
            multiMedia.hwRectifyOffset = ContentValuesUtil.getAsInteger(contentValues, "hw_rectify_offset", 0);
            multiMedia.contenturi = ContentValuesUtil.getAsString(contentValues, "contenturi", "");
            multiMedia.specialFileList = ContentValuesUtil.getAsInteger(contentValues, "special_file_list", 0);
            multiMedia.specialFileType = ContentValuesUtil.getAsInteger(contentValues, "special_file_type", 0);
            multiMedia.specialFileOffset =
                    ContentValuesUtil.getAsInteger(contentValues, "special_file_offset", 0);
            multiMedia.relativeBucketId =
                    ContentValuesUtil.getAsString(contentValues, "relative_bucket_id", "");
            multiMedia.albumId = ContentValuesUtil.getAsString(contentValues, "album_id", "");
            multiMedia.fileType = ContentValuesUtil.getAsInteger(contentValues, "file_type", 0);
            multiMedia.fileId = ContentValuesUtil.getAsString(contentValues, "file_id", "");
            multiMedia.videoThumbId = ContentValuesUtil.getAsString(contentValues, "video_thumb_id", "");
            multiMedia.thumbId = ContentValuesUtil.getAsString(contentValues, "thumb_id", "");
            multiMedia.lcdThumbId = ContentValuesUtil.getAsString(contentValues, "lcd_thumb_id", "");
            multiMedia.thumbType = ContentValuesUtil.getAsInteger(contentValues, "thumb_type", 0);
            multiMedia.localThumbPath = ContentValuesUtil.getAsString(contentValues, "local_thumb_path", "");
            multiMedia.localBigThumbPath =
                    ContentValuesUtil.getAsString(contentValues, "local_big_thumb_path", "");
            multiMedia.lastUpdateTime = ContentValuesUtil.getAsInteger(contentValues, "last_update_time", 0);
            multiMedia.geoCode = ContentValuesUtil.getAsString(contentValues, "geo_code", "");
            multiMedia.locationKey = ContentValuesUtil.getAsInteger(contentValues, "location_key", 0);
            // category_id is read as an int here, whereas ImageCollection reads a column of the
            // same name as a float.
            multiMedia.categoryId = ContentValuesUtil.getAsInteger(contentValues, "category_id", 0);
            multiMedia.portraitClusterState =
                    ContentValuesUtil.getAsString(contentValues, "portrait_cluster_state", "");
            multiMedia.dirty = ContentValuesUtil.getAsInteger(contentValues, "dirty", 0);
            multiMedia.camPerception = ContentValuesUtil.getAsString(contentValues, "cam_perception", "");
            multiMedia.camExifFlag = ContentValuesUtil.getAsInteger(contentValues, "cam_exif_flag", 0);
            multiMedia.dayMode = ContentValuesUtil.getAsString(contentValues, "day_mode", "");
            multiMedia.monthMode = ContentValuesUtil.getAsString(contentValues, "month_mode", "");
            multiMedia.firstUpdateTime =
                    ContentValuesUtil.getAsInteger(contentValues, "first_update_time", 0);
            multiMedia.detailTime = ContentValuesUtil.getAsString(contentValues, "detail_time", "");
            multiMedia.ocrStatus = ContentValuesUtil.getAsInteger(contentValues, "ocr_status", 0);
            // Delegates to getCallingPkg, so the stored package can come from either of two
            // columns.
            multiMedia.callingPkg = getCallingPkg(contentValues);
            multiMedia.cloneTag = 1;
            multiMedia.itemId = ContentValuesUtil.getAsString(contentValues, "item_id", "");
            multiMedia.indexId = ContentValuesUtil.getAsString(contentValues, "index_id", "");
            multiMedia.filePath = ContentValuesUtil.getAsString(contentValues, "file_path", "");
            multiMedia.mediaInfo = ContentValuesUtil.getAsString(contentValues, "media_info", "");
        }
        return multiMedia;
    }

    /**
     * Returns the authorize value when it is non-empty, and otherwise the callingPkg value.
     * Example: authorize "" with callingPkg "a.b" gives "a.b"; authorize "x" gives "x" whatever
     * callingPkg holds. If both come back empty, the result is "".
     */
    private static String getCallingPkg(ContentValues contentValues) {
        String authorize = ContentValuesUtil.getAsString(contentValues, "authorize", "");
        if ("".equals(authorize)) {
            authorize = ContentValuesUtil.getAsString(contentValues, "callingPkg", "");
        }
        return authorize;
    }

}
