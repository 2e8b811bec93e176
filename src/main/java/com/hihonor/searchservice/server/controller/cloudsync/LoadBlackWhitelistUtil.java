/*
 * Reads the folder blacklist, folder whitelist and file-type blacklist from the cloud-synced
 * folderBlackWhiteList properties file, where each is a JSON string under its own key, and turns
 * relative paths into absolute ones under emulated storage. Each loader returns Optional.empty()
 * when the key is absent (detected through the "-1" default) or its JSON fails to parse, so the
 * caller can use defaults. An empty value instead yields a present but empty collection. Folder
 * entries are placed under both the current user's root and /storage/emulated/128; file-type
 * entries only under the user's root.
 */
package com.hihonor.searchservice.server.controller.cloudsync;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.systemserver.searchservice.bean.FileTypeBlacklist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 *  解析文件夹黑白名单值
 */
public class LoadBlackWhitelistUtil {
    private static final String TAG = "LoadBlackWhitelistUtil";

    private static final String WHITE_LIST = "whiteList";

    private static final String BLACK_LIST = "blackList";

    private static final String FILE_TYPE_BLACK_LIST = "blackList_fileType";

    private static final String EMULATED_PATH = "/storage/emulated";

    /**
     * Evaluated once when the class loads, so it keeps the user id current at that moment; for
     * user 0 it is "/storage/emulated/0".
     */
    private static final String ROOT_PATH = EMULATED_PATH + File.separator + UserUtils.getCurrentUserId();

    private static final String ROOT_PATH_PREFIX = ROOT_PATH + File.separator;

    /**
     * This second root is fixed at 128 whatever the current user id is.
     */
    private static final String ROOT_PATH_APP_TWINS = EMULATED_PATH + File.separator + "128" + File.separator;

    /**
     * 读取blackList属性的黑名单字符串值preBlklstStr，解析后为每项拼接根路径前缀
     *
     * @return 带路径前缀的黑名单，读取或解析失败时为空
     */
    public static Optional<HashSet<String>> loadBlackList() {
        // 从云端下载的配置文件中读取黑名单。
        String preBlklstStr = LoadCloudSyncPropUtil.loadConfigPropVal(CloudConfigEnum.BLACK_WHITE_LIST.getFileName(), BLACK_LIST, "-1");

        //没有拿到值，使用默认黑名单。
        if ("-1".equals(preBlklstStr)) {
            DSLog.it(TAG, "get blklist from property file failed,use default blklist");
            return Optional.empty();
        }
        // An empty string skips parsing and leads to an empty set, which is distinct from the
        // missing-key case.
        List<String> blacklist = new ArrayList<>();
        if (!TextUtils.isEmpty(preBlklstStr)) {
            try {
                blacklist = GsonEx.getGson().fromJson(preBlklstStr, new TypeToken<List<String>>() {
                }.getType());
            } catch (JsonParseException e) {
                DSLog.et(TAG, "parse blklist error,use default blklist ");
                return Optional.empty();
            }
        }

        DSLog.it(TAG, "size of blklist: " + blacklist.size());

        // Example: ["DCIM/a"] for user 0 becomes {"/storage/emulated/0/DCIM/a",
        // "/storage/emulated/128/DCIM/a"}.
        return Optional.of(addPrefixForBlacklist(blacklist));
    }

    /**
     * 读取whiteList属性的白名单字符串值preWitelstStr，解析后为每项拼接根路径前缀
     *
     * @return 带路径前缀的白名单，读取或解析失败时为空
     */
    public static Optional<Map<String, Boolean>> loadWhiteList() {
        // 从云端下载的配置文件中读取白名单。
        String preWitelstStr = LoadCloudSyncPropUtil.loadConfigPropVal(CloudConfigEnum.BLACK_WHITE_LIST.getFileName(),
                WHITE_LIST, "-1");
        if ("-1".equals(preWitelstStr)) { // 从属性文件里面获取白名单失败
            DSLog.it(TAG, "get witelist from property file failed,use default witelist");
            return Optional.empty();
        }
        Map<String, Boolean> whitelist = new HashMap<>();
        if (!TextUtils.isEmpty(preWitelstStr)) {
            try {
                // Each whitelist item is a JSON object that list2Map reduces to its path and
                // hasChild fields.
                List<HashMap<String, Object>> whitelistItems = GsonEx.getGson().fromJson(preWitelstStr, new TypeToken<List<HashMap>>() {
                }.getType());
                whitelist = list2Map(whitelistItems);
            } catch (JsonParseException e) {
                DSLog.et(TAG, "parse witelist error,use default witelist");
                return Optional.empty();
            }
        }

        DSLog.it(TAG, "size of witelist: " + (whitelist.size()));

        return Optional.of(addPrefixForWhitelist(whitelist));
    }

    /**
     * 获取文件类型黑名单
     *
     * @return List<FileTypeBlacklist>
     */
    public static Optional<List<FileTypeBlacklist>> loadFileTypeBlacklist() {
        // 从云端下载的配置文件中读取文件类型黑名单。
        String blacklistStr = LoadCloudSyncPropUtil.loadConfigPropVal(CloudConfigEnum.BLACK_WHITE_LIST.getFileName(),
                FILE_TYPE_BLACK_LIST, "-1");
        if ("-1".equals(blacklistStr)) { // 从属性文件里面获取文件类型黑名单失败
            DSLog.it(TAG, "get filetype blklist from property file failed,use default filetype blklist");
            return Optional.empty();
        }
        // An empty string skips parsing and leads to an empty list, not an empty Optional.
        List<FileTypeBlacklist> blacklist = new ArrayList<>();
        if (!TextUtils.isEmpty(blacklistStr)) {
            try {
                blacklist = GsonEx.getGson().fromJson(blacklistStr, new TypeToken<List<FileTypeBlacklist>>() {
                }.getType());
            }catch (JsonParseException e) {
                DSLog.et(TAG, "parse filetype blklist error,use default filetype blklist");
                return Optional.empty();
            }
        }

        DSLog.it(TAG, "size of fileType blklist: " + blacklist.size());
        // Unlike the folder lists, file-type entries are not duplicated under the 128 root.
        return Optional.of(addPrefixForFileTypeBlacklist(blacklist));
    }

    /**
     * list转为map
     *
     * @param whitelist 包含path和hasChild的白名单项列表
     * @return Map<String, Boolean>
     */
    private static Map<String, Boolean> list2Map(List<HashMap<String, Object>> whitelist) {
        // Empty objects are skipped. A missing path becomes the key "null" through String.valueOf.
        // hasChild is true only for a case-insensitive "true" text or a JSON true, and anything
        // else is false. A later item with the same path overwrites an earlier one.
        Map<String, Boolean> whitelistMap = new HashMap<>();
        whitelist.forEach(item -> {
            if (item.size() > 0) {
                whitelistMap.put(String.valueOf(item.get("path")), Boolean.parseBoolean(String.valueOf(item.get("hasChild"))));
            }
        });
        return whitelistMap;
    }

    /**
     * Each relative key produces two entries, one under each root, with the same hasChild value.
     */
    private static Map<String, Boolean> addPrefixForWhitelist(Map<String, Boolean> originWhitelist) {
        Map<String, Boolean> whitelist = new HashMap<>();
        originWhitelist.forEach((key, value) -> {
            //  /storage/emulated/[userId]
            whitelist.put(ROOT_PATH_PREFIX + key, value);
            //  /storage/emulated/128
            whitelist.put(ROOT_PATH_APP_TWINS + key, value);
        });
        return whitelist;
    }

    /**
     * A HashSet removes duplicate prefixed paths that come from repeated input items.
     */
    private static HashSet<String> addPrefixForBlacklist(List<String> originBlacklist) {
        HashSet<String> blacklist = new HashSet<>();
        originBlacklist.forEach(item -> {
            //  /storage/emulated/[userId]
            blacklist.add(ROOT_PATH_PREFIX + item);
            //  /storage/emulated/128
            blacklist.add(ROOT_PATH_APP_TWINS + item);
        });
        return blacklist;
    }

    private static List<FileTypeBlacklist> addPrefixForFileTypeBlacklist(List<FileTypeBlacklist> originBlacklist) {
        // The items are changed in place and the same list is returned. A path that is blank after
        // trimming becomes the root itself, so "" becomes "/storage/emulated/0"; otherwise the
        // untrimmed path is appended, so "Download" becomes "/storage/emulated/0/Download".
        List<FileTypeBlacklist> blacklist = originBlacklist;
        originBlacklist.forEach(item -> {
            if (("").equals(item.getPath().trim())) {
                //  /storage/emulated/[userId]
                item.setPath(ROOT_PATH);
            } else {
                //  /storage/emulated/[userId]
                item.setPath(ROOT_PATH_PREFIX + item.getPath());
            }
        });
        return blacklist;
    }
}
