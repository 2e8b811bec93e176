/*
 * Reads three path lists for the search service (a folder blacklist, a folder whitelist and a
 * file-type blacklist) from one properties file, where each value is a JSON string, and parses
 * them with Gson. If a key is absent or its JSON does not parse, the built-in defaults below are
 * used instead. Every relative path from either source is then prefixed with the given user's
 * emulated storage root. loadConfigProperties locates and reads the file, and loadConfigPropVal
 * pulls one key from it for each loader.
 */
package com.hihonor.systemserver.searchservice.util;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.systemserver.searchservice.bean.FileTypeBlacklist;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 黑/白名单加载类
 *
 */
public class LoadBlackWhitelistUtil {
    private static final String TAG = "LoadBlackWhitelistUtil";
    /**
     * Name of the properties file, looked up under the service's files/searchservice directory in
     * the current user's device-protected data.
     */
    private static final String BLACK_WHITE_LIST_FILE_NAME = "folderBlackWhiteList.properties";
    /**
     * Root placed before every configured path, followed by the user id, so "Download" for user 0
     * becomes "/storage/emulated/0/Download".
     */
    private static final String EMULATED_PATH = "/storage/emulated";
    private static final String BLACK_LIST = "blackList";
    private static final String FILE_TYPE_BLACK_LIST = "blackList_fileType";
    private static final String WHITE_LIST = "whiteList";
    /**
     * Fallback folder blacklist, relative to the user's storage root; it is used only when the
     * blackList key is missing or its JSON is malformed.
     */
    private static final HashSet<String> DEFAULT_FOLDER_BLACKLIST = new HashSet<>
            (Arrays.asList(
            "HonorSystem",
            "magazine",
            "Android",
            "system",
            "memlab",
            "mtr",
            "fileobserver_toplevel_dir",
            "DCIM/Camera/cache",
            "Honor/BetaClub"));
    /**
     * Fallback whitelist mapping a relative path to the same boolean that the JSON form carries as
     * "hasChild"; the flag is passed through unchanged.
     */
    private static final HashMap<String, Boolean> DEFAULT_FOLDER_WHITELIST = new HashMap<String, Boolean>() {
        {
            put("Android/data/com.tencent.mm/MicroMsg/Download", false);
            put("Android/data/com.UCMobile/cache", false);
            put("Android/data/com.tencent.docs/files/download", true);
            put("Android/data/com.tencent.mobileqq/Tencent/QQfile_recv", false);
            put("Android/data/com.chinamworld.bocmbci/files/boc", false);
            put("Android/data/com.hihonor.cloudmusic/files/Documents/Music", true);
        }
    };
    /**
     * Fallback suffix blacklist; an empty path makes addPrefixForFileTypeBlacklist apply the entry
     * to the user's storage root itself.
     */
    private static final List<FileTypeBlacklist> DEFAULT_SUFFIX_BLACKLIST = Arrays.asList
            (new FileTypeBlacklist("", Arrays.asList("tmp"), true),
            new FileTypeBlacklist("", Arrays.asList("dat"), true),
            new FileTypeBlacklist("", Arrays.asList("log"), true));
    private static final String MEDIA_PATH = "/data/media";
    private LoadBlackWhitelistUtil() {

    }

    /**
     * 加载Blacklist
     *
     * @param userId userId
     * @return blacklist
     */
    public static HashSet<String> loadBlacklist(String userId) {
        // "-1" marks an absent key, which also covers a missing or unreadable file because
        // loadConfigProperties then returns empty Properties; a configured value of literally "-1"
        // is treated the same way.
        String originBlacklistJson = loadConfigPropVal(BLACK_WHITE_LIST_FILE_NAME, BLACK_LIST, "-1");
        if ("-1".equals(originBlacklistJson)) {
            DSLog.it(TAG, "get blklist from property file failed,use default blklist");
            return addPrefixForBlacklist(DEFAULT_FOLDER_BLACKLIST, userId);
        }
        HashSet<String> originBlacklist;
        // An empty value means an intentionally empty list, so no defaults are used in this case.
        if (TextUtils.isEmpty(originBlacklistJson)) {
            originBlacklist = new HashSet<>();
        } else {
            try {
                // The value is expected to be a JSON array of strings such as
                // ["Android","tmp/cache"]; duplicates collapse in the HashSet.
                originBlacklist = new GsonBuilder().create().fromJson(originBlacklistJson,
                        new TypeToken<HashSet<String>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                DSLog.et(TAG, "parse blklist error,use default blklist ");
                return addPrefixForBlacklist(DEFAULT_FOLDER_BLACKLIST, userId);
            }
        }
        DSLog.it(TAG, "size of blklist: %s", originBlacklist.size());
        return addPrefixForBlacklist(originBlacklist, userId);
    }

    /**
     * 加载Whitelist
     *
     * @param userId userId
     * @return whitelist
     */
    public static Map<String, Boolean> loadWhitelist(String userId) {
        String originWhitelistJson = loadConfigPropVal(BLACK_WHITE_LIST_FILE_NAME, WHITE_LIST, "-1");
        if ("-1".equals(originWhitelistJson)) {
            DSLog.it(TAG, "get witelist from property file failed,use default witelist");
            return addPrefixForWhitelist(DEFAULT_FOLDER_WHITELIST, userId);
        }
        Map<String, Boolean> originWhiteList;
        if (TextUtils.isEmpty(originWhitelistJson)) {
            originWhiteList = new HashMap<>();
        } else {
            try {
                // The whitelist JSON is an array of objects with "path" and "hasChild" fields; the
                // raw HashMap type leaves the values as untyped Objects for list2Map to convert.
                List<HashMap<String, Object>> list = new GsonBuilder().create().fromJson(originWhitelistJson,
                        new TypeToken<List<HashMap>>() {
                        }.getType());
                originWhiteList = list2Map(list);
            } catch (JsonSyntaxException e) {
                DSLog.et(TAG, "parse witelist error,use default witelist ");
                return addPrefixForWhitelist(DEFAULT_FOLDER_WHITELIST, userId);
            }
        }
        DSLog.it(TAG, "size of witelist: %s", originWhiteList.size());
        return addPrefixForWhitelist(originWhiteList, userId);
    }

    /**
     * 加载后缀黑名单
     *
     * @param userId userId
     * @return 后缀黑名单
     */
    public static List<FileTypeBlacklist> loadFileTypeBlacklist(String userId) {
        String originBlacklistJson = loadConfigPropVal(BLACK_WHITE_LIST_FILE_NAME, FILE_TYPE_BLACK_LIST,
                "-1");
        if ("-1".equals(originBlacklistJson)) {
            DSLog.it(TAG, "get fileType blklist from property file failed,use default fileType blklist");
            return addPrefixForFileTypeBlacklist(DEFAULT_SUFFIX_BLACKLIST, userId);
        }
        List<FileTypeBlacklist> originBlacklist;
        if (TextUtils.isEmpty(originBlacklistJson)) {
            originBlacklist = new ArrayList<>();
        } else {
            try {
                // Expects a JSON array of FileTypeBlacklist objects; a path may be empty to target
                // the storage root.
                originBlacklist = new GsonBuilder().create().fromJson(originBlacklistJson,
                        new TypeToken<List<FileTypeBlacklist>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                DSLog.et(TAG, "parse fileType blklist error,fileType blklist");
                return addPrefixForFileTypeBlacklist(DEFAULT_SUFFIX_BLACKLIST, userId);
            }
        }

        DSLog.it(TAG, "size of fileType blklist: %s", originBlacklist.size());
        return addPrefixForFileTypeBlacklist(originBlacklist, userId);
    }

    /**
     * Turns each non-empty JSON object into one path-to-flag entry. The flag goes through
     * String.valueOf and then parseBoolean, so a JSON true or "true" (any case) yields true and
     * anything else, including a missing field, yields false. If two objects share a path, the
     * later one wins. For example, {"path":"Download","hasChild":true} becomes Download -> true.
     */
    private static Map<String, Boolean> list2Map(List<HashMap<String, Object>> list) {
        Map<String, Boolean> originWhiteList = new HashMap<>();
        list.forEach(hashMap -> {
            if (hashMap.size() > 0) {
                originWhiteList.put(String.valueOf(hashMap.get("path")), Boolean.parseBoolean(String.valueOf
                        (hashMap.get("hasChild"))));
            }
        });
        return originWhiteList;
    }

    /**
     * Builds new FileTypeBlacklist objects and leaves the inputs untouched. A blank path maps to
     * "/storage/emulated/<userId>", and any other path to that root plus "/" plus the path; the
     * file types and the flag are copied as they are.
     */
    private static synchronized List<FileTypeBlacklist> addPrefixForFileTypeBlacklist
            (List<FileTypeBlacklist> fileTypeBlacklistList, String userId) {
        List<FileTypeBlacklist> prefixFileTypeBlacklist = Collections.synchronizedList(new ArrayList<>());
        fileTypeBlacklistList.forEach(fileTypeBlacklist -> {
            // Trimming is used only for this blank check; non-blank paths are appended exactly as
            // configured.
            if ("".equals(fileTypeBlacklist.getPath().trim())) {
                prefixFileTypeBlacklist.add(new FileTypeBlacklist(EMULATED_PATH + File.separator + userId,
                        fileTypeBlacklist.getFileType(), fileTypeBlacklist.isHasChild()));
            } else {
                prefixFileTypeBlacklist.add(new FileTypeBlacklist(EMULATED_PATH + File.separator + userId + File
                        .separator + fileTypeBlacklist.getPath(), fileTypeBlacklist.getFileType(),
                        fileTypeBlacklist.isHasChild()));
            }
        });
        return prefixFileTypeBlacklist;
    }

    /**
     * Only the keys gain the prefix and the boolean values carry over, so "Download" -> true for
     * user "10" becomes "/storage/emulated/10/Download" -> true.
     */
    private static synchronized Map<String, Boolean> addPrefixForWhitelist(Map<String, Boolean> originWhitelist,
                                                                           String userId) {
        Map<String, Boolean> prefixWhitelist = new HashMap<>();
        originWhitelist.forEach((key, value) -> {
            prefixWhitelist.put(EMULATED_PATH + File.separator + userId + File.separator + key, value);
        });
        return prefixWhitelist;
    }

    /**
     * Produces a new set with each entry prefixed; for example, "Android" with userId "0" becomes
     * "/storage/emulated/0/Android".
     */
    private static synchronized HashSet<String> addPrefixForBlacklist
            (HashSet<String> originBlacklist, String userId) {
        HashSet<String> prefixBlacklist = new HashSet<>();
        originBlacklist.forEach(d -> {
            prefixBlacklist.add(EMULATED_PATH + File.separator + userId + File.separator + d);
        });
        return prefixBlacklist;
    }

    /**
     * 读取驳接config文件值
     *
     * @param configName config名字
     * @param keyName    配置key
     * @param defVal     默认值
     * @return 配置value
     */
    public static String loadConfigPropVal(String configName, String keyName, String defVal) {
        // Properties.getProperty returns defVal whenever the key is not present, including when
        // the file could not be read at all.
        return loadConfigProperties(configName).getProperty(keyName, defVal);
    }

    /**
     * 读取驳接config文件
     *
     * @param configName config名字
     * @return Properties
     */
    public static Properties loadConfigProperties(String configName) {
        // The directory comes from the current user id, not the userId passed to the loaders,
        // giving /data/user_de/<currentUser>/<package>/files/searchservice/<configName>.
        String confPath = "/data/user_de/" + UserUtils.getCurrentUserId() + "/" + EnvUtil.getInstance()
                .getContext().getPackageName() + "/files/searchservice" + File.separator + configName;
        Properties props = new Properties();
        // Try-with-resources closes both the reader and the stream, and the file is decoded as
        // UTF-8.
        try (InputStream stream = new FileInputStream(confPath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(stream,
                     StandardCharsets.UTF_8))) {
            props.load(reader);
        } catch (IOException ex) {
            Log.w(TAG, "file " + confPath + " not found");
        }
        return props;
    }
}
