/*
 * Keeps access tokens per gateway in a process-wide map and mirrors each one to a persisted string
 * store through AccessConfigSpUtils. A null or empty gateway maps to the default gateway in every
 * lookup and write, so both spellings share one entry. putAndStoreToSp writes to memory and then
 * to the store. loadFromSp copies a stored entry back into memory, which lets a token outlive the
 * in-memory map. Callers use isTokenValid to decide whether a new request is needed.
 */
package com.hihonor.intellianalytics.unifiedaccess.auth.data;

import android.text.TextUtils;

import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.utils.tools.AccessConfigSpUtils;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 鉴权信息存储和获取
 *
 */
public class AccessTokenInfoHolder {
    /**
     * Double-checked locking; volatile keeps other threads from seeing a partly built instance.
     */
    private static volatile AccessTokenInfoHolder accessTokenInfoHolder;

    /**
     * Static, so all callers share these entries; the concurrent map lets auth threads read and
     * write without further locking.
     */
    private static ConcurrentHashMap<String, AccessTokenInfo> tokenMap = new ConcurrentHashMap<>();

    // 私有化
    private AccessTokenInfoHolder() {
    }

    public static AccessTokenInfoHolder getInstance() {
        if (accessTokenInfoHolder == null) {
            synchronized (AccessTokenInfoHolder.class) {
                if (accessTokenInfoHolder == null) {
                    accessTokenInfoHolder = new AccessTokenInfoHolder();
                }
            }
        }
        return accessTokenInfoHolder;
    }

    /**
     * 返回token是否仍是存活状态
     *
     * @return 返回 token是否仍是存活状态
     */
    public boolean isTokenValid(String gateWay) {
        // Returns false on an empty map before the default gateway is even resolved.
        if (tokenMap.isEmpty()) {
            return false;
        }
        // An empty gateway means the default one, under which putAndStoreToSp saves the token.
        if (gateWay == null || TextUtils.isEmpty(gateWay)) {
            gateWay = IntelligentAccessService.getInstance().getDefaultGateWay();
        }
        AccessTokenInfo accessTokenInfo = tokenMap.get(gateWay);

        if (accessTokenInfo == null) {
            return false;
        }
        // A token stays valid up to and including its expiry millisecond.
        return accessTokenInfo.getToken() != null && System.currentTimeMillis() <= accessTokenInfo.getExpiredTime();
    }

    /**
     * 保存 token 信息
     */
    public void putAndStoreToSp(String token, long expiredTime, String gateWay) {
        AccessTokenInfo accessTokenInfo = new AccessTokenInfo();
        accessTokenInfo.setToken(token);
        accessTokenInfo.setExpiredTime(expiredTime);
        // 网关为空时使用默认网关
        if (gateWay == null || TextUtils.isEmpty(gateWay)) {
            gateWay = IntelligentAccessService.getInstance().getDefaultGateWay();
        }
        tokenMap.put(gateWay, accessTokenInfo);

        // If serialization yields nothing, the token is still cached in memory but not persisted.
        Optional<String> opt = GsonUtils.parseObjectToStr(accessTokenInfo);
        if (opt.isPresent()) {
            AccessConfigSpUtils.storeAccessToken(opt.get(), gateWay);
        }
    }

    public void loadFromSp(String gateWay) {
        if (gateWay == null || TextUtils.isEmpty(gateWay)) {
            gateWay = IntelligentAccessService.getInstance().getDefaultGateWay();
        }
        // A missing or empty stored string leaves the memory entry unchanged, and so does a string
        // that fails to parse.
        String info = AccessConfigSpUtils.getAccessToken(gateWay);
        if (TextUtils.isEmpty(info)) {
            return;
        }
        Optional<AccessTokenInfo> opt = GsonUtils.parseStrToObject(info, AccessTokenInfo.class);
        if (opt.isPresent()) {
            AccessTokenInfo accessTokenInfo = opt.get();
            tokenMap.put(gateWay, accessTokenInfo);
        }
    }

    /**
     * Returns null when nothing is cached for the gateway; the base auth calls it only after a
     * valid-token check succeeded.
     */
    public AccessTokenInfo getTokenInfo(String gateWay) {
        if (gateWay == null || TextUtils.isEmpty(gateWay)) {
            gateWay = IntelligentAccessService.getInstance().getDefaultGateWay();
        }
        return tokenMap.get(gateWay);
    }
}
