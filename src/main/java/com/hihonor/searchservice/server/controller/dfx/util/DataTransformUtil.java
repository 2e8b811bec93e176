package com.hihonor.searchservice.server.controller.dfx.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.internal.LinkedTreeMap;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * custom behavior data transformation tool class
 *
 */

public class DataTransformUtil {

    /**
     * log tag
     */
    private static final String TAG = "DataTransformUtil";

    /**
     * show floor data
     */
    private List<LinkedTreeMap<String, Object>> showFloorList;

    /**
     * retrieval data （according to query click hit）
     */
    private LinkedTreeMap<String, Object> queryClickData;

    /**
     * retrieval Click quantity data (according to packageid)
     */
    private List<LinkedTreeMap<String, Object>> queryClickList;

    /**
     * retrieval percentage click data (based on packageid)
     */
    private List<LinkedTreeMap<String, Object>> queryClickPercentList;

    /**
     * history browsing quantity data
     */
    private List<LinkedTreeMap<String, Object>> historyList;

    /**
     * province data
     */
    private List<LinkedTreeMap<String, Object>> provinceList;

    /**
     * current user floor quantity data
     */
    private List<LinkedTreeMap<String, Object>> curFloorNumList;

    /**
     * maximum floor quantity data
     */
    private List<LinkedTreeMap<String, Object>> totalNumList;

    /**
     * query length data
     */
    private List<LinkedTreeMap<String, Object>> queryLengthList;

    /**
     * the average user score per item data
     */
    private List<LinkedTreeMap<String, Object>> itemScoreList;

    /**
     * All dictionaries are read once, when the singleton is first used, so changes to the asset
     * files or to the cloud query click data take effect only after the process restarts.
     */
    private DataTransformUtil() {
        // Constructors cannot be called externally
        // load dictionary data
        showFloorList = loadDictFile("showFloor.json");
        // Unlike the other tables, this one comes from ConfigManager rather than from assets, and
        // it may be null; the getQueryClick methods check for null before using it.
        queryClickData = ConfigManager.getInstance().getQueryClickData();
        queryClickList = loadDictFile("queryClickNum.json");
        queryClickPercentList = loadDictFile("queryClickPercent.json");
        historyList = loadDictFile("historyClick.json");
        provinceList = loadDictFile("province.json");
        curFloorNumList = loadDictFile("curFloorNum.json");
        totalNumList = loadDictFile("totalNum.json");
        queryLengthList = loadDictFile("queryLength.json");
        itemScoreList = loadDictFile("itemScore.json");
    }

    /**
     * get an instance of DataTransformUtil(thread safe singleton)
     *
     * @return DataTransformUtil
     */
    public static DataTransformUtil getInstance() {
        // The holder class is loaded only on this first call, so the asset reads run lazily, and
        // the JVM's class initialization lock makes them run exactly once.
        return DataTransformUtil.SingletonHolder.INSTANCE;
    }

    /**
     * single instance DataTransformUtil instance holder
     */
    private static class SingletonHolder {
        private static final DataTransformUtil INSTANCE = new DataTransformUtil();
    }

    /**
     * load dictionary file
     *
     * @param dictFile dictionary file name
     * @return transform data
     */
    private List<LinkedTreeMap<String, Object>> loadDictFile(String dictFile) {
        // The context is fetched on every call, so EnvUtil must already hold a context before
        // getInstance is first called.
        Context context = EnvUtil.getInstance().getContext();
        StringBuilder builder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try {
            // Lines are appended without separators. This works for JSON, but a line comment or a
            // value split across lines would be joined to the next line.
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(dictFile), "utf-8"))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and parsing then runs on whatever text
            // was read before the failure, which may be none at all.
            DSLog.et(TAG, "load dict failed: %s", e.getMessage());
        }
        String content = builder.toString();
        // Gson maps JSON objects to LinkedTreeMap and all JSON numbers to Double. That is why the
        // lookups below read every value through String.valueOf and parse it again.
        return JsonUtil.jsonToBean(content, List.class);
    }

    /**
     * floor data recom_id conversion
     *
     * @param showFloorId recom_id
     * @return translation data
     */
    public int transShowFloorId(long showFloorId) {
        for (Map<String, Object> dataMap : showFloorList) {
            // Because values are parsed as Double, String.valueOf gives text such as "3.0".
            // Long.parseLong and Integer.parseInt reject that text, so the asset values must
            // arrive as JSON strings for this parse to succeed.
            if (showFloorId == Long.parseLong(String.valueOf(dataMap.get("showFloorId")))) {
                return Integer.parseInt(String.valueOf(dataMap.get("outData")));
            }
        }
        // An id with no entry in the table maps to 0.
        return 0;
    }

    /**
     * data conversion according to the number of searches (according to query click hit)
     *
     * @param queryClickNum retrieval number
     * @return transformation data
     */
    public int transQueryClick(long queryClickNum) {
        // Ranges are half open, so a value equal to the start bound is excluded and a value equal
        // to the end bound is included. The first matching entry wins, so overlapping ranges
        // resolve in file order.
        for (Map<String, Object> dataMap : queryClickList) {
            if (queryClickNum > Long.parseLong(String.valueOf(dataMap.get("queryClickStart")))
                    && queryClickNum <= Long.parseLong(String.valueOf(dataMap.get("queryClickEnd")))) {
                return Integer.parseInt(String.valueOf(dataMap.get("outData")));
            }
        }
        return 0;
    }

    /**
     * data conversion according to search percentage (according to query click hit)
     *
     * @param queryClickPercent search percentage
     * @return transformation data
     */
    public int transQueryClickPercent(double queryClickPercent) {
        for (Map<String, Object> dataMap : queryClickPercentList) {
            // The bounds are parsed as float and then compared with a double. A bound such as 0.1
            // widens to a slightly different double, so an input exactly at a bound can fall on
            // either side.
            if (queryClickPercent > Float.parseFloat(String.valueOf(dataMap.get("queryClickStart")))
                    && queryClickPercent <= Float.parseFloat(String.valueOf(dataMap.get("queryClickEnd")))) {
                // The mapped output is rounded to the nearest integer, so an outData value of 2.5
                // returns 3.
                return Math.round(Float.parseFloat(String.valueOf(dataMap.get("outData"))));
            }
        }
        return 0;
    }

    /**
     * get search times according to query click hit
     *
     * @param q    query
     * @param source_id source_id
     * @return click count, or -1 if not found
     */
    public long getQueryClick(String q, int source_id) {
        // The data is nested as query, then source_id as a string key, then an object holding "n"
        // (the count) and "p" (the percentage).
        if (queryClickData != null && queryClickData.containsKey(q)) {
            Object sourceObject = queryClickData.get(q);
            if (sourceObject != null && sourceObject instanceof LinkedTreeMap) {
                Object dataObject = ((LinkedTreeMap) sourceObject).get(String.valueOf(source_id));
                if (dataObject != null && dataObject instanceof LinkedTreeMap) {
                    // This cast requires "n" to hold a Long. A value parsed by Gson as a Double
                    // would throw ClassCastException here.
                    return ((Long) ((LinkedTreeMap) dataObject).get("n"));
                }
            }
        }
        // -1 is the not-found value, which is distinct from a real count of 0.
        return -1L;
    }

    /**
     * obtain the search click percentage according to the query
     *
     * @param q    query
     * @param source_id source_id
     * @return click percentage, or -1 if not found
     */
    public double getQueryClickPercent(String q, int source_id) {
        if (queryClickData != null && queryClickData.containsKey(q)) {
            Object sourceObject = queryClickData.get(q);
            if (sourceObject != null && sourceObject instanceof LinkedTreeMap) {
                Object dataObject = ((LinkedTreeMap) sourceObject).get(String.valueOf(source_id));
                if (dataObject != null && dataObject instanceof LinkedTreeMap) {
                    return ((Double) ((LinkedTreeMap) dataObject).get("p"));
                }
            }
        }
        return -1.0;
    }

    /**
     * history data conversion
     *
     * @param historyClick historyClickNum
     * @return transformation data
     */
    public int transHistoryClick(long historyClick) {
        for (Map<String, Object> dataMap : historyList) {
            if (historyClick > Long.parseLong(String.valueOf(dataMap.get("historyClickStart")))
                    && historyClick <= Long.parseLong(String.valueOf(dataMap.get("historyClickEnd")))) {
                return Integer.parseInt(String.valueOf(dataMap.get("outData")));
            }
        }
        return 0;
    }

    /**
     * province data conversion
     *
     * @param province province
     * @return transformation data
     */
    public int transProvince(String province) {
        // A null province and an unknown province both map to the same default, 13.
        if (province == null) {
            return 13;
        }
        for (Map<String, Object> dataMap : provinceList) {
            if (province.equals(String.valueOf(dataMap.get("province")))) {
                return Integer.parseInt(String.valueOf(dataMap.get("outData")));
            }
        }
        return 13;
    }

    /**
     * the current user floor data conversion
     *
     * @param curFloorNum curFloorNum
     * @return transformation data
     */
    public int transCurFloorNum(long curFloorNum) {
        for (Map<String, Object> dataMap : curFloorNumList) {
            // This is an exact-match lookup, not a range like the methods around it.
            if (curFloorNum == Long.parseLong(String.valueOf(dataMap.get("curFloorNum")))) {
                return Integer.parseInt(String.valueOf(dataMap.get("outData")));
            }
        }
        return 0;
    }

    /**
     * number of highest floors data conversion
     *
     * @param totalNum totalNum
     * @return transformation data
     */
    public int transTotalNum(long totalNum) {
        for (Map<String, Object> dataMap : totalNumList) {
            if (totalNum > Long.parseLong(String.valueOf(dataMap.get("totalNumStart")))
                    && totalNum <= Long.parseLong(String.valueOf(dataMap.get("totalNumEnd")))) {
                return Integer.parseInt(String.valueOf(dataMap.get("outData")));
            }
        }
        return 0;
    }

    /**
     * average data scoring of users
     *
     * @param itemScore itemScore
     * @return transformation data
     */
    public int transItemScore(float itemScore) {
        for (Map<String, Object> dataMap : itemScoreList) {
            // The score is a float but the bounds are parsed as long, so the bound text must be
            // whole numbers. For example, a range of 3 to 4 matches 3.5 and 4.0 but not 3.0.
            if (itemScore > Long.parseLong(String.valueOf(dataMap.get("itemScoreStart")))
                    && itemScore <= Long.parseLong(String.valueOf(dataMap.get("itemScoreEnd")))) {
                return Integer.parseInt(String.valueOf(dataMap.get("outData")));
            }
        }
        return 0;
    }

    /**
     * query length data conversion
     *
     * @param queryLength queryLength
     * @return transformation data
     */
    public int transQueryLength(long queryLength) {

        for (Map<String, Object> dataMap : queryLengthList) {
            if (queryLength > Long.parseLong(String.valueOf(dataMap.get("queryLengthStart")))
                    && queryLength <= Long.parseLong(String.valueOf(dataMap.get("queryLengthEnd")))) {
                return Integer.parseInt(String.valueOf(dataMap.get("outData")));
            }
        }
        return 0;
    }

    /**
     * query character type conversion (whether to include numbers)
     *
     * @param q query
     * @return 1 if the query contains a digit, otherwise 0
     */
    public int transQueryContainNumber(String q) {
        // matches() must cover the whole string, so the leading and trailing ".*" make this a
        // "contains" test. Because "." does not match line terminators, a digit after a newline is
        // missed. A null q throws NullPointerException.
        Pattern p = Pattern.compile(".*\\d.*");
        Matcher matcher = p.matcher(q);
        if (matcher.matches()) {
            return 1;
        }
        return 0;
    }

    /**
     * query character type conversion (whether to include pure letters)
     *
     * @param q query
     * @return 1 if the query consists only of letters, otherwise 0
     */
    public int transQueryPureLetter(String q) {
        // No wildcards here, so only a string made entirely of ASCII letters returns 1. An empty
        // string returns 0.
        Pattern p = Pattern.compile("[A-Za-z]+");
        Matcher matcher = p.matcher(q);
        if (matcher.matches()) {
            return 1;
        }
        return 0;
    }

    /**
     * query character type conversion (whether to include Chinese)
     *
     * @param q query
     * @return 1 if the query contains a Chinese character, otherwise 0
     */
    public int transQueryContainChinese(String q) {
        // The range covers the CJK Unified Ideographs block only. Extension blocks and punctuation
        // are not detected.
        Pattern p = Pattern.compile(".*[\\u4e00-\\u9fa5].*");
        Matcher matcher = p.matcher(q);
        if (matcher.matches()) {
            return 1;
        }
        return 0;
    }

    /**
     * query character type conversion (whether to include letters)
     *
     * @param q query
     * @return 1 if the query contains a letter, otherwise 0
     */
    public int transQueryContainLetter(String q) {
        Pattern p = Pattern.compile(".*[A-Za-z].*");
        Matcher matcher = p.matcher(q);
        if (matcher.matches()) {
            return 1;
        }
        return 0;
    }
}
