/*
 * Keeps per-process authentication state (previous app version, certificate expiry time, last
 * key-request time and versioned access tokens) in a SharedPreferences file. The file is named by
 * the prefix plus the current process name, and every read and write goes through SpUtils. Access
 * tokens are encrypted with AesEncryptorForToken before they are stored and decrypted when read.
 * The process name is looked up on first use and cached in a static field.
 */
package com.hihonor.intellianalytics.utils.tools;

import android.app.Application;
import android.text.TextUtils;

import com.hihonor.intellianalytics.utils.EnvironmentUtil;
import com.hihonor.intellianalytics.utils.encrypt.AesEncryptorForToken;
import com.hihonor.intellianalytics.utils.log.RunLog;

/**
 * AccessConfigSpUtil
 */
public class AccessConfigSpUtils {
    private static final String TAG = "AccessConfigSpUtils";

    /**
     * Prefix of the preferences file name. The current process name is appended, so process
     * "com.x:remote" uses "IA_config_com.x:remote" and each process keeps separate values.
     */
    private static final String SP_NAME_OF_CONFIG = "IA_config_";

    /**
     * Cached process name; the empty string means it has not been resolved yet.
     */
    private static String currentProcessName = "";

    /**
     * 获取一鉴权上一次的应用版本号
     *
     * @return 应用版本号
     */
    public static long getPreAppVersion() {
        // Returns 0 when the key was never written or SpUtils cannot open the preferences.
        return SpUtils.getPrefLong(EnvironmentUtil.getAppContext(),
                SP_NAME_OF_CONFIG + getCurrentProcessName(),
                "authByPki_pre_app_v", 0);
    }

    /**
     * 保存一鉴权应用版本号，仅供一鉴权模块使用
     *
     * @param appVersion 应用版本号
     */
    public static void storePreAppVersion(long appVersion) {
        SpUtils.storePrefLong(EnvironmentUtil.getAppContext(),
                SP_NAME_OF_CONFIG + getCurrentProcessName(),
                "authByPki_pre_app_v", appVersion);
    }

    /**
     * 获取之前一鉴权使用的证书失效时间
     *
     * @return 失效时间毫秒值
     */
    public static long getPreCertInvalidTime() {
        return SpUtils.getPrefLong(EnvironmentUtil.getAppContext(),
                SP_NAME_OF_CONFIG + getCurrentProcessName(),
                "authByPki_certInvalid", 0);
    }

    /**
     * 保存获取一鉴权证书的失效时间
     *
     * @param time 失效时间毫秒值
     */
    public static void putPreCertInvalidTime(long time) {
        SpUtils.storePrefLong(EnvironmentUtil.getAppContext(),
                SP_NAME_OF_CONFIG + getCurrentProcessName(),
                "authByPki_certInvalid", time);
    }

    /**
     * 存储AccessToken，传空字符将默认覆盖为空
     *
     * @param accessToken 原始AccessToken明文
     * @param ver 版本
     */
    public static void storeAccessToken(String accessToken, String ver) {
        // Starts as "" so that an empty or null token overwrites any previously stored token with
        // an empty value.
        String encryptedToken = "";
        if (!TextUtils.isEmpty(accessToken)) {
            AesEncryptorForToken aesEncryptor = new AesEncryptorForToken();
            // If encryption fails, "" is stored, which also clears the previous token for this
            // version.
            encryptedToken = aesEncryptor.encrypt(accessToken).orElse("");
        }
        // The key carries the version, e.g. ver "2" gives "authByPki_accessToken_2", so tokens for
        // different versions are kept side by side.
        SpUtils.storePrefString(EnvironmentUtil.getAppContext(),
                SP_NAME_OF_CONFIG + getCurrentProcessName(),
                "authByPki_accessToken_" + ver, encryptedToken);
    }

    /**
     * 获取AccessToken
     *
     * @param ver 版本
     * @return 原始AccessToken
     */
    public static String getAccessToken(String ver) {
        String encryptedToken = SpUtils.getPrefString(EnvironmentUtil.getAppContext(),
                SP_NAME_OF_CONFIG + getCurrentProcessName(), "authByPki_accessToken_" + ver, null);
        // A missing key (null default) or an empty stored value returns "" without calling the
        // decryptor.
        if (TextUtils.isEmpty(encryptedToken)) {
            return "";
        } else {
            AesEncryptorForToken aesEncryptor = new AesEncryptorForToken();
            // A decryption failure also yields "", so callers cannot tell a bad entry from a
            // missing one.
            return aesEncryptor.decrypt(encryptedToken).orElse("");
        }
    }

    private static String getCurrentProcessName() {
        // Resolved lazily; if the lookup returns empty, it is tried again on the next call.
        if (TextUtils.isEmpty(currentProcessName)) {
            RunLog.w(TAG, "getCurrentProcessName empty");
            currentProcessName = Application.getProcessName();
        }
        // Logged on every call, including every preference read and write in this class.
        RunLog.i(TAG, "CurrentProcessName: " + currentProcessName);
        return currentProcessName;
    }

    /**
     * 获取上次请求并保存的密钥的时间
     *
     * @return 上次请求密钥的时间毫秒数
     */
    public static long getPreSecReqTime() {
        return SpUtils.getPrefLong(EnvironmentUtil.getAppContext(),
                SP_NAME_OF_CONFIG + getCurrentProcessName(),
                "authByPki_secReqTime", 0);
    }

    /**
     * 保存请求密钥时间
     *  @param time 毫秒数
     */
    public static void putPreSecReqTime(long time) {
        SpUtils.storePrefLong(EnvironmentUtil.getAppContext(),
                SP_NAME_OF_CONFIG + getCurrentProcessName(),
                "authByPki_secReqTime", time);
    }
}
