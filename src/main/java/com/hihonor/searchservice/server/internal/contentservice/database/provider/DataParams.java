/*
 * Shared constants for the database provider: integer match codes paired with table-name paths,
 * the provider authority, a trigger SQL prefix and the query parameter name for the calling
 * package.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.provider;

public class DataParams {
    /**
     * Codes must stay distinct because UriMatcher returns them to tell URIs apart. The provider
     * registers only 1, 2, 3, 9 and 107.
     */
    public static final int MULTI_MEDIA_CODE = 1;

    public static final int IMAGE_COLLECTION_CODE = 2;

    public static final int OCR_RESULT_CODE = 3;

    public static final int SEARCH_INDEX_CODE = 4;

    public static final int FACE_CODE = 5;
    public static final int AUTHORIZE_CODE = 6;
    public static final int TAG_INFO_CODE = 7;

    public static final int GEO_KNOWLEDGE_CODE = 8;

    public static final int CV_STATUS_CODE = 9;
    public static final int BI_DELETE_ALL_MEDIA_CODE = 107;

    public static final String PROVIDER_AUTHORITY = "com.hihonor.searchservice.databaseProvider";

    public static final String MULTI_MEDIA = "multi_media";

    public static final String IMAGE_COLLECTION = "image_collection";

    public static final String OCR_RESULT = "ocr_result";

    public static final String SEARCH_INDEX = "search_index";

    public static final String FACE = "face";

    public static final String TAG_INFO = "tag_info";

    public static final String GEO_KNOWLEDGE = "geo_knowledge";

    public static final String CV_STATUS = "cv_status";

    /**
     * Leading words of a CREATE TRIGGER statement.
     */
    public static final String TRIGGER_CREATE = "CREATE TRIGGER IF NOT";

    /**
     * Query parameter name read by the purge delete; MultiMedia also reads a column with this same
     * name.
     */
    public static final String CALLINGPKG = "callingPkg";
}
