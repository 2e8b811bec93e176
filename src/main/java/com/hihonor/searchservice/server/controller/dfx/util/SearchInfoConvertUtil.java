/*
 * Turns global search trace data into values for search event reports: item identifiers,
 * recall-reason maps, floor positions, masked query text and first-screen flags.
 * convertFloorPosition and convertIsFirstScreen read the latest GlobalSearchResponse held by the
 * SearchTraceInfo singleton, so their results depend on that response having been stored before
 * they run. Two switch tables translate floor ids and package names in both directions.
 * convertFloorPosition uses the reverse table to find the group whose domain is that package.
 * Lookups that cannot resolve return a fallback such as "unknown" or an empty string.
 */
package com.hihonor.searchservice.server.controller.dfx.util;

import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.SearchTraceInfo;
import com.hihonor.searchservice.server.controller.dfx.response.GlobalSearchResponse;
import com.hihonor.searchservice.server.controller.dfx.response.GroupResult;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.response.HitDoc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转换搜索信息工具
 */
public class SearchInfoConvertUtil {
    private static final String TAG = "SearchInfoConvertUtil";

    /**
     * Floor id that gets the larger first-screen allowance in convertIsFirstScreen; it is the id
     * the package table gives to both photo gallery packages.
     */
    private static final String GALLERY_FLOOR_ID = "18";

    /**
     * Width budget for processQuery, counted in units where a matched Chinese character costs 2
     * and any other character costs 1.
     */
    private static final int MAX_QUERY_LENGTH = 16;

    /**
     * 中文字符长度
     */
    private static final int CHINESE_CHARACTER_LENGTH = 2;

    /**
     * 英文字符长度
     */
    private static final int ENGLISH_CHARACTER_LENGTH = 1;

    private SearchInfoConvertUtil() {
    }

    /**
     * 获取指定位置条目的标识
     *
     * @param response 搜索结果
     * @param floorPos 楼层位置坐标
     * @param itemPos item坐标
     * @return 条目标识，未找到时返回unknown
     */
    public static String convertItemId(GlobalSearchResponse response, String floorPos,
                                       String itemPos) {
        if (response == null) {
            return "unknown";
        }
        // Floor and item positions arrive as strings; an unparseable value becomes -1, fails the
        // range checks below and gives "unknown".
        int floor = ConvertDataUtil.convertToInteger(floorPos, -1);
        List<GroupResult> groupResults = response.groupResults();
        if (groupResults == null || floor < 0 || floor >= groupResults.size()) {
            return "unknown";
        }
        GroupResult groupResult = groupResults.get(floor);
        int item = ConvertDataUtil.convertToInteger(itemPos, -1);
        List<HitDoc> hitDocs = groupResult.hits();
        if (hitDocs != null && item >= 0 && item < hitDocs.size()) {
            HitDoc hitDoc = hitDocs.get(item);
            IndexData doc = hitDoc.doc();
            // In this overload the identifier sits in a nested IndexData stored under "values",
            // unlike the HitDoc overload, which reads it from the top level.
            IndexData indexData = (IndexData) doc.get("values");
            Object id = indexData.get("identifier");
            // Only String identifiers are returned; any other type or a missing key yields
            // "unknown".
            if (id instanceof String) {
                return String.valueOf(id);
            }
        }
        return "unknown";
    }

    /**
     * 获取命中条目的标识
     *
     * @param doc 点击命中
     * @return 条目标识，未找到时返回unknown
     */
    public static String convertItemId(HitDoc doc) {
        if (doc == null) {
            return "unknown";
        }
        // Reads "identifier" directly from the hit's document, with no "values" level in between.
        Object id = doc.doc().get("identifier");
        if (id instanceof String) {
            return String.valueOf(id);
        }
        return "unknown";
    }

    /**
     * 识别召回原因
     *
     * @param errorCode 召回错误码
     * @return Map<String, String> 多路召回原因
     */
    public static Map<String, String> convertMultiRecall(int errorCode) {
        Map<String, String> multiRecall = new HashMap<>();
        // Each range is open at both ends, so 17050 is reported as query_recall while 17099 or
        // 17100 matches no range and lands under "code". The returned map always holds exactly one
        // entry.
        if (errorCode > 17000 && errorCode < 17099) {
            multiRecall.put("query_recall", String.valueOf(errorCode));
        } else if (errorCode > 17100 && errorCode < 17199) {
            multiRecall.put("synonym_recall", String.valueOf(errorCode));
        } else if (errorCode > 17200 && errorCode < 17299) {
            multiRecall.put("QU_recall", String.valueOf(errorCode));
        } else if (errorCode > 17300 && errorCode < 17399) {
            multiRecall.put("pinyin_recall", String.valueOf(errorCode));
        } else if (errorCode > 17400 && errorCode < 17499) {
            multiRecall.put("vector_recall", String.valueOf(errorCode));
        } else if (errorCode > 17500 && errorCode < 17599) {
            multiRecall.put("cache_recall", String.valueOf(errorCode));
        } else if (errorCode > 17600 && errorCode < 17699) {
            multiRecall.put("omission_recall", String.valueOf(errorCode));
        } else if (errorCode > 17700 && errorCode < 17799) {
            multiRecall.put("classification_recall", String.valueOf(errorCode));
        } else if (errorCode > 17800 && errorCode < 17899) {
            multiRecall.put("entity_recall", String.valueOf(errorCode));
        } else {
            multiRecall.put("code", String.valueOf(errorCode));
        }
        return multiRecall;
    }

    /**
     * 转换结果坐标
     *
     * @param floorId 楼层id
     * @return String 楼层坐标
     */
    public static String convertFloorPosition(String floorId) {
        // Floor ids 2 and 10 have fixed positions -2 and -1 and are resolved without consulting
        // the stored response.
        if (floorId.equalsIgnoreCase("2")) {
            DSLog.dt(TAG, "appRec floorPos: -2.");
            return "-2";
        }
        if (floorId.equalsIgnoreCase("10")) {
            DSLog.dt(TAG, "onlineSearch floorPos: -1.");
            return "-1";
        }
        GlobalSearchResponse searchResponse = SearchTraceInfo.getInstance()
                .getGlobalSearchResponse();
        if (searchResponse == null) {
            DSLog.wt(TAG, "response is null, floorPos not found!");
            return "";
        }
        // The position is the index of the first group whose domain equals, ignoring case, the
        // package mapped from floorId. For example, floor id "7" maps to the settings package, and
        // if that group is third in groupResults the result is "2". An unmapped id gives an empty
        // package name, which matches only a group with an empty domain.
        String packageName = convertFloorIdToPackage(floorId);
        List<GroupResult> groupResults = searchResponse.groupResults();
        for (int i = 0; i < groupResults.size(); i++) {
            if (groupResults.get(i).domain().equalsIgnoreCase(packageName)) {
                DSLog.dt(TAG, "localRes floorPos: %s.", i);
                return String.valueOf(i);
            }
        }
        DSLog.wt(TAG, "floorPos not found!");
        return "";
    }

    /**
     * 处理查询语句，不带出任何隐私数据
     *
     * @param query 查询语句
     * @return String 处理后的查询语句
     */
    public static String processQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return "";
        }
        StringBuilder newQuery = new StringBuilder();
        int length = 0;
        // Each char is checked on its own against the basic CJK range. Digits are replaced by '*',
        // and output stops once the next character would exceed the 16-unit budget.
        String regex = "[\u4e00-\u9fa5]";
        for (int i = 0; i < query.length(); i++) {
            String str = query.substring(i, i + 1);
            if (str.matches(regex)) {
                // Trace: with length 14 a Chinese character still fits (14 > 14 is false) and
                // brings the total to 16. At 15 it is dropped and the loop ends, even if later
                // characters would be narrower. So "abc123" becomes "abc***", and nine Chinese
                // characters are cut to eight.
                if (length > MAX_QUERY_LENGTH - CHINESE_CHARACTER_LENGTH) {
                    break;
                }
                length += CHINESE_CHARACTER_LENGTH;
                newQuery.append(str);
            } else {
                // A non-Chinese character fits while length is at most 15, so the output never
                // exceeds 16 units.
                if (length > MAX_QUERY_LENGTH - ENGLISH_CHARACTER_LENGTH) {
                    break;
                }
                length += ENGLISH_CHARACTER_LENGTH;
                if (str.matches("[0-9]")) {
                    newQuery.append("*");
                } else {
                    newQuery.append(str);
                }
            }
        }
        return newQuery.toString();
    }

    /**
     * 转换是否在首屏
     *
     * @param floorId 楼层id
     * @param floorPos 楼层坐标
     * @param itemPos 条目坐标
     * @return boolean
     */
    public static boolean convertIsFirstScreen(String floorId, String floorPos, String itemPos) {
        // Unparseable positions become -1, which takes the floor < 2 branch below.
        int floor = ConvertDataUtil.convertToInteger(floorPos, -1);
        int item = ConvertDataUtil.convertToInteger(itemPos, -1);
        // 第三层以下无首帧
        if (floor > 2) {
            return false;
        }
        GlobalSearchResponse response = SearchTraceInfo.getInstance().getGlobalSearchResponse();
        if (response == null) {
            DSLog.wt(TAG, "search response is null.");
            return false;
        }
        List<GroupResult> groupResults = response.groupResults();
        // 只看item是否满足首帧，相册5个，其他3个
        if (groupResults.size() <= 2 || floor < 2) {
            if (floorId.equalsIgnoreCase(GALLERY_FLOOR_ID)) {
                return item < 5;
            }
            return item < 3;
        }
        GroupResult localGroup = groupResults.get(0);
        GroupResult appGroup = groupResults.get(1);
        // Items on the third floor are shifted past what the first two floors show, each floor
        // capped at three. Example: 5 hits in group 0, 2 in group 1 and item 1 give position 1 + 3
        // + 2 = 6, under 7, so the item is on the first screen; a gallery floor allows positions
        // up to 8.
        int localCount = Math.min(3, localGroup.hits().size());
        int appCount = Math.min(3, appGroup.hits().size());
        // 计入前两层已展示的条目数
        int position = item + localCount + appCount;
        if (floorId.equalsIgnoreCase(GALLERY_FLOOR_ID)) {
            return position < 9;
        }
        return position < 7;
    }

    /**
     * 转换包名到楼层id
     *
     * @param pkgName 包名
     * @return 楼层id
     */
    public static String convertPackageToFloorId(String pkgName) {
        String floorId;
        // Several packages share a floor id, and unknown packages are returned unchanged so the
        // caller still gets an identifying value.
        switch (pkgName) {
            case "com.android.settings":
                floorId = "7";
                break;
            case "com.hihonor.photos":
            case "com.android.gallery3d":
                floorId = "18";
                break;
            case "com.hihonor.contacts":
            case "com.android.providers.contacts":
                floorId = "5";
                break;
            case "com.hihonor.searchservice.appservice":
            case "com.hihonor.systemmanager":
                floorId = "13";
                break;
            case "com.hihonor.calendar":
            case "com.android.providers.calendar":
                floorId = "6";
                break;
            case "com.hihonor.email":
                floorId = "9";
                break;
            case "com.hihonor.notepad":
                floorId = "3";
                break;
            case "com.hihonor.android.launcher":
                floorId = "17";
                break;
            case "com.hihonor.android.recovery_apps":
                floorId = "16";
                break;
            case "com.hihonor.searchservice.file":
                floorId = "8";
                break;
            case "com.hihonor.mms":
                floorId = "4";
                break;
            default:
                floorId = "";
        }
        return TextUtils.isEmpty(floorId) ? pkgName : floorId;
    }

    /**
     * 转换楼层id到包名
     *
     * @param floorId 楼层id
     * @return 包名
     */
    public static String convertFloorIdToPackage(String floorId) {
        String pkgName;
        // Reverse of convertPackageToFloorId, but where packages share an id only one is returned
        // ("18" gives the photos package), and both "2" and "17" map to the launcher package.
        // Unknown ids give an empty string, which convertFloorPosition then uses as the domain to
        // search for.
        switch (floorId) {
            case "13":
                pkgName = "com.hihonor.searchservice.appservice";
                break;
            case "16":
                pkgName = "com.hihonor.android.recovery_apps";
                break;
            case "17":
                pkgName = "com.hihonor.android.launcher";
                break;
            case "8":
                pkgName = "com.hihonor.searchservice.file";
                break;
            case "3":
                pkgName = "com.hihonor.notepad";
                break;
            case "9":
                pkgName = "com.hihonor.email";
                break;
            case "7":
                pkgName = "com.android.settings";
                break;
            case "4":
                pkgName = "com.hihonor.mms";
                break;
            case "6":
                pkgName = "com.hihonor.calendar";
                break;
            case "5":
                pkgName = "com.hihonor.contacts";
                break;
            case "18":
                pkgName = "com.hihonor.photos";
                break;
            case "2":
                pkgName = "com.hihonor.android.launcher";
                break;
            default:
                pkgName = "";
        }
        return pkgName;
    }
}
