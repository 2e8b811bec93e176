/*
 * Obtains access tokens per gateway and caches them, while subclasses supply the actual network
 * request through executeAuthRequest. auth first checks the shared AccessTokenInfoHolder. On a
 * miss, checkAccessToken lets one thread at a time reload the token from the SP store and, failing
 * that, call updateAccessTokenInfo, which parses the reply and stores the token with an expiry
 * five minutes early. Waiting threads then re-read the holder, so a token fetched by one caller
 * serves the others. isCertInvalid is set by subclasses during the request and read here only to
 * pick the failure code.
 */
package com.hihonor.intellianalytics.unifiedaccess.auth;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.hihonor.intellianalytics.unifiedaccess.auth.data.AccessTokenAuthResp;
import com.hihonor.intellianalytics.unifiedaccess.base.AbstractAccessMethod;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鉴权实现抽象类
 *
 */
public abstract class AbstractAuthService extends AbstractAccessMethod {
    /**
     * Seconds taken off the server lifetime, so the cached token is treated as expired five
     * minutes before its stated end.
     */
    private static final long FIVE_MINUTE_2_SECONDS = 5 * 60;
    
    private static final long SECONDS_2_MILL = 1000;

    /**
     * Added to POST_TIME_OUT so a waiting thread can outlast one full auth request made by the
     * permit holder: 10000 + 500 = 10500 ms.
     */
    private static final long ADDITIONAL_THREAD_TIME = 500;

    protected static final String AUTH = "/aicloud/auth/v1/token/get";

    protected static final String CHALLENGE = "/aicloud/auth/v1/challenge/get";

    protected static final String AUTHV2 = "/aicloud/auth/v2/token/get";

    protected static final long POST_TIME_OUT = 10000L;

    protected static final String RESP_BODY = "respBody";

    /**
     * Set by a subclass inside executeAuthRequest; auth reads it only when no valid token
     * resulted.
     */
    protected boolean isCertInvalid = false;

    /**
     * Fair single-permit semaphore, so only one thread at a time sends an auth request, and
     * waiting threads get the permit in arrival order.
     */
    private final Semaphore lock = new Semaphore(1, true);

    /**
     * 鉴权入口
     *
     * @return 智能内核鉴权交互响应码
     */
    public IntelligentAccessAuthResp auth(String gateWay, boolean isAuthV2) {
        if (checkAccessToken(gateWay, isAuthV2)) {
            String token =  accessTokenInfoHolder.getTokenInfo(gateWay).getToken();
            return new IntelligentAccessAuthResp(AuthCodeDesc.AUTH_SUCCESS,
                    token, genUnifiedHttpHeaders(token));
        } else if (isCertInvalid) {
            return new IntelligentAccessAuthResp(AuthCodeDesc.GET_CERT_FAILED_OF_PKI);
        }

        return new IntelligentAccessAuthResp(AuthCodeDesc.AUTH_FAILED);
    }

    /**
     * 校验鉴权请求发送条件
     *
     */
    private boolean checkAccessToken(String gateWay, boolean isAuthV2) {
        if (accessTokenInfoHolder.isTokenValid(gateWay)) {
            return true;
        }

        try {
            RunLog.d(getLogTag(), "The token expires before requesting authentication");
            // If the permit is not granted within 10500 ms, or the wait is interrupted, no request
            // is sent from this thread and the final check below decides the result.
            if (lock.tryAcquire(POST_TIME_OUT + ADDITIONAL_THREAD_TIME, TimeUnit.MILLISECONDS)) {
                // Another thread may have refreshed and persisted the token while this one waited,
                // so the stored copy is checked before a new request goes out.
                if (checkAccessTokenBySp(gateWay)) {
                    lock.release();
                    return true;
                }
                RunLog.i(getLogTag(), "begin requesting cloud authentication");
                updateAccessTokenInfo(gateWay, isAuthV2);
                lock.release();
            }
        } catch (InterruptedException e) {
            RunLog.e(getLogTag(), "checkAccessToken InterruptedException", e);
        }

        // Re-checks after every path: a refresh by this thread, a refresh by the permit holder, or
        // no refresh at all.
        if (accessTokenInfoHolder.isTokenValid(gateWay)) {
            return true;
        }
        RunLog.d(getLogTag(), "The token expires after requesting authentication");
        return false;
    }

    private synchronized void updateAccessTokenInfo(String gateWay, boolean isAuthV2) {
        try {
            Optional<String> result = executeAuthRequest(gateWay, isAuthV2);

            if (!result.isPresent()) {
                RunLog.e(getLogTag(), "result of post request is empty");
                return;
            }

            // The reply is a JSON object whose respBody field holds another JSON string; a missing
            // field throws JSONException, which is caught below.
            AccessTokenAuthResp.TokenData tokenData = parseTokenDataBy(
                    new JSONObject(result.get()).getString(RESP_BODY));
            if (tokenData == null) {
                RunLog.e(getLogTag(), "tokenData is null when request success");
                return;
            }

            String accessToken = tokenData.getAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                RunLog.e(getLogTag(), "accessToken is empty when request success");
                return;
            }
            RunLog.d(getLogTag(), "putAndStoreToSp : " + gateWay);
            // Expiry is absolute epoch milliseconds: with expireTime 3600 the token stays valid
            // for (3600 - 300) * 1000 = 3,300,000 ms from now. An expireTime under 300 gives a
            // time already past, so the token is stored but never counts as valid.
            accessTokenInfoHolder.putAndStoreToSp(accessToken,
                    (tokenData.getExpireTime() - FIVE_MINUTE_2_SECONDS) * SECONDS_2_MILL + System.currentTimeMillis(),
                    gateWay);
        } catch (JsonSyntaxException | JSONException e) {
            RunLog.e(getLogTag(), "updateAccessTokenInfo: " + e.getClass().getSimpleName(), e);
        }
    }

    /**
     * 从 SP 中获取 token
     *
     */
    private boolean checkAccessTokenBySp(String gateWay) {
        RunLog.i(getLogTag(), "loadFromSp_key : " + gateWay);
        accessTokenInfoHolder.loadFromSp(gateWay);
        return accessTokenInfoHolder.isTokenValid(gateWay);
    }

    /**
     * Returns the data only when the parsed code is exactly the string "0"; a null parse or any
     * other code yields null, which the caller logs and treats as no token.
     */
    private AccessTokenAuthResp.TokenData parseTokenDataBy(String respJson) {
        AccessTokenAuthResp respData =
                GsonUtils.createInstanceByDefault().fromJson(respJson, AccessTokenAuthResp.class);
        if (respData == null) {
            RunLog.e(getLogTag(), "isInvalidAuthResp: auth resp is null!");
            return null;
        }
        if (!"0".equals(respData.getCode())) {
            RunLog.e(getLogTag(), "updateAccessTokenInfo code is: " + respData.getCode());
            return null;
        }
        return respData.getData();
    }

    /**
     * 执行鉴权请求
     *
     * @return 返回的鉴权信息
     */
    protected abstract Optional<String> executeAuthRequest(String gateWay, boolean isAuthV2);
}
