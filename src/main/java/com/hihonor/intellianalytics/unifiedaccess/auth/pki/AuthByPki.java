/*
 * Fetches a token with a device certificate chain: CertChainStore signs the request, and the
 * request carries the chain. Under v2 a server challenge is fetched first and folded into the
 * signature. Constructing an instance starts auth on the shared thread pool, so the first token is
 * requested in the background. Two six-hour windows keep their timestamps in AccessConfigSpUtils:
 * after a certificate failure, requests are refused unless the app version changed, and after the
 * CERTIFICATE_EXPIRATION code, at most one regenerate-and-retry is made per window.
 */
package com.hihonor.intellianalytics.unifiedaccess.auth.pki;

import com.hihonor.intellianalytics.unifiedaccess.auth.AbstractAuthService;
import com.hihonor.intellianalytics.unifiedaccess.auth.data.AccessChallengeResp;
import com.hihonor.intellianalytics.unifiedaccess.auth.data.AccessTokenAuthReqByPki;
import com.hihonor.intellianalytics.unifiedaccess.auth.data.AccessTokenAuthResp;
import com.hihonor.intellianalytics.utils.EnvironmentUtil;
import com.hihonor.intellianalytics.utils.ThreadPoolExecutorUtil;
import com.hihonor.intellianalytics.utils.encrypt.CertChainStore;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.terminal.AppUtil;
import com.hihonor.intellianalytics.utils.tools.AccessConfigSpUtils;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PKI 鉴权
 *
 */
public class AuthByPki extends AbstractAuthService {
    /**
     * Header whose value is added to the signed text when a challenge is present.
     */
    public static final String KEY_UDID = "x-udid";

    private static final String TAG = "AuthByPki";

    /**
     * Server response code that triggers regenerating the certificate chain and sending the
     * request once more.
     */
    private static final String CERTIFICATE_EXPIRATION = "101103100203";

    /**
     * Hours used by both throttle windows below.
     */
    private static final int MIN_INTERVAL_CERT_TIME = 6;

    /**
     * Epoch ms of the last certificate failure; 0 means it has not yet been read from the store.
     */
    private long preCertInvalidTime = 0L;

    /**
     * Epoch ms of the last regenerate-and-retry; 0 means it has not yet been read from the store.
     */
    private long preSecReqTime = 0L;

    /**
     * 构造方法
     */
    public AuthByPki(String gateWay) {
        // Starts a v1 auth in the background; the constructor does not wait for it.
        authAsync(gateWay, false);
    }

    /**
     * 构造方法
     */
    public AuthByPki(String gateWay, boolean isAuthV2) {
        authAsync(gateWay, isAuthV2);
    }

    @Override
    protected Optional<String> executeAuthRequest(String gateWay, boolean isAuthV2) {
        // Cleared on each attempt so the flag reflects only this request.
        isCertInvalid = false;
        // Because of the short-circuit, the app version is read and recorded only inside the
        // six-hour window, and a version change then lets one request through. Example: after a
        // certificate failure at T, a call at T+2h with an unchanged version is refused, while a
        // call at T+7h goes ahead.
        if (restrictAuthBecauseOfCertInvalidTimeIsTooShort() && !couldRetryBecauseOfAppUpdate()) {
            RunLog.w(TAG, "restrict auth becauseOf cert invalid");
            isCertInvalid = true;
            return Optional.empty();
        }

        Optional<String> certChain = CertChainStore.generateCertChain();
        if (!certChain.isPresent()) {
            RunLog.e(TAG, "executeAuthRequest: get cert chain fail...");
            // Records the failure both in memory and in the store, so the window above also
            // applies after the in-memory value is lost.
            preCertInvalidTime = System.currentTimeMillis();
            AccessConfigSpUtils.putPreCertInvalidTime(preCertInvalidTime);
            isCertInvalid = true;
            return Optional.empty();
        }
        // The millisecond time serves as the body trace id and is part of the signed text.
        String traceId = String.valueOf(System.currentTimeMillis());
        Map<String, String> headers = commonAccessHeaders.toMap();
        if (isAuthV2) {
            RunLog.i(TAG, "request authV2...");
            return executeAuthV2Request(traceId, gateWay, headers, certChain.get());
        }
        // With an empty challenge, only the x-trace-id header and traceId are signed.
        Optional<String> code = makeSignData(traceId, headers.get("x-trace-id"), headers.get(KEY_UDID),
                "");
        if (!code.isPresent()) {
            RunLog.e(TAG, "executeAuthRequest: sign plain code fail...");
            return Optional.empty();
        }
        Optional<String> authRes = postSync(getAccessUrl(gateWay), AUTH, POST_TIME_OUT, headers,
                GsonUtils.createInstanceByDefault()
                        .toJson(new AccessTokenAuthReqByPki(traceId, code.get(), certChain.get())));
        // The retry time is recorded after the retry whatever its outcome, so a failed retry still
        // opens a new six-hour window.
        if (needSecAuth(authRes)) {
            authRes = executeSecAuthRequest(gateWay);
            preSecReqTime = System.currentTimeMillis();
            AccessConfigSpUtils.putPreSecReqTime(preSecReqTime);
        }
        return authRes;
    }

    /**
     * Same as the v1 request, but with a newly generated chain, a new trace id and fresh headers.
     */
    private Optional<String> executeSecAuthRequest(String gateWay) {
        RunLog.i(TAG, "secExecuteAuthRequest: Delete Certificate Regenerate");

        Optional<String> certChain = CertChainStore.generateNewCertChain();
        if (!certChain.isPresent()) {
            RunLog.e(TAG, "secExecuteAuthRequest: get cert chain fail...");
            isCertInvalid = true;
            preCertInvalidTime = System.currentTimeMillis();
            AccessConfigSpUtils.putPreCertInvalidTime(preCertInvalidTime);
            return Optional.empty();
        }
        String traceId = String.valueOf(System.currentTimeMillis());
        Map<String, String> headers = commonAccessHeaders.toMap();
        Optional<String> code = makeSignData(traceId, headers.get("x-trace-id"), headers.get(KEY_UDID), "");
        if (!code.isPresent()) {
            RunLog.e(TAG, "secExecuteAuthRequest: sign plain code fail...");
            return Optional.empty();
        }
        return postSync(getAccessUrl(gateWay), AUTH, POST_TIME_OUT, headers,
                GsonUtils.createInstanceByDefault()
                        .toJson(new AccessTokenAuthReqByPki(traceId, code.get(), certChain.get())));
    }

    private Optional<String> makeSignData(String traceId, String xTraceId, String udid, String challenge) {
        // Example: x-trace-id "t", traceId "100", udid "u" and challenge "c" give "t100uc"; with
        // an empty challenge the result is "t100".
        String plainCode = xTraceId + traceId;
        if (!challenge.isEmpty()) {
            plainCode = xTraceId + traceId + udid + challenge;
        }
        RunLog.d(TAG, "plain code: " + plainCode);
        return CertChainStore.sign(plainCode.getBytes());
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Runs auth on a pool thread and drops its result; the useful effect is the token that auth
     * caches.
     */
    private void authAsync(String gateWay, boolean isAuthV2) {
        ThreadPoolExecutorUtil.getInstance().getThreadPool().execute(() -> auth(gateWay, isAuthV2));
    }

    /**
     * 应用版本变化时允许重试一次，并记录当前版本
     *
     */
    private boolean couldRetryBecauseOfAppUpdate() {
        // Storing the current version here means later calls with the same version get false
        // again.
        long preAppVersion = AccessConfigSpUtils.getPreAppVersion();
        long currentVersionCode = AppUtil.getCurrentVersionCode(EnvironmentUtil.getAppContext());
        if (currentVersionCode != preAppVersion) {
            AccessConfigSpUtils.storePreAppVersion(currentVersionCode);
            return true;
        }
        return false;
    }

    private boolean restrictAuthBecauseOfCertInvalidTimeIsTooShort() {
        if (preCertInvalidTime == 0L) {
            preCertInvalidTime = AccessConfigSpUtils.getPreCertInvalidTime();
        }
        // Six hours or more since the recorded failure lifts the restriction, and a stored time of
        // 0 always does.
        return System.currentTimeMillis() - preCertInvalidTime < TimeUnit.HOURS.toMillis(MIN_INTERVAL_CERT_TIME);
    }

    private boolean needSecAuth(Optional<String> authRes) {
        if (authRes.isPresent()) {
            AccessTokenAuthResp resp =
                    GsonUtils.createInstanceByDefault().fromJson(authRes.get(), AccessTokenAuthResp.class);
            // Parses the whole response string, not its respBody field; a retry happens only on
            // the expiration code and only if no retry was made in the last six hours.
            return resp != null && CERTIFICATE_EXPIRATION.equals(resp.getCode())
                    && !restrictSecReqIntervalTimeIsTooShort();
        }
        return false;
    }

    private boolean restrictSecReqIntervalTimeIsTooShort() {
        if (preSecReqTime == 0L) {
            preSecReqTime = AccessConfigSpUtils.getPreSecReqTime();
        }
        return System.currentTimeMillis() - preSecReqTime < TimeUnit.HOURS.toMillis(MIN_INTERVAL_CERT_TIME);
    }

    private Optional<String> executeAuthV2Request(String traceId, String gateWay, Map<String, String> headers,
                                                  String certChain) {
        // The challenge is requested from the same gateway with an empty body.
        Optional<String> challenge =
                postSync(getAccessUrl(gateWay), CHALLENGE, POST_TIME_OUT, headers, "");
        if (!challenge.isPresent()) {
            RunLog.e(TAG, "get challenge fail...");
            return Optional.empty();
        }
        try {
            // Like the token reply, the challenge reply sits as a JSON string in respBody, and its
            // data field is the challenge text.
            String challengeStr = new JSONObject(challenge.get()).getString(RESP_BODY);
            AccessChallengeResp respData =
                    GsonUtils.createInstanceByDefault().fromJson(challengeStr, AccessChallengeResp.class);
            // A respBody that parses to null is treated as a failed challenge.
            if (respData == null || !"0".equals(respData.getCode())) {
                RunLog.e(TAG, "get challenge failed info:" + challengeStr);
                return Optional.empty();
            }
            Optional<String> code = makeSignData(traceId, headers.get("x-trace-id"), headers.get(KEY_UDID),
                    respData.getData());
            if (!code.isPresent()) {
                RunLog.e(TAG, "executeAuthV2Request: sign plain code fail...");
                return Optional.empty();
            }
            // The v2 body also carries the challenge that was signed.
            Optional<String> authRes = postSync(getAccessUrl(gateWay), AUTHV2, POST_TIME_OUT, headers,
                    GsonUtils.createInstanceByDefault().toJson(
                            new AccessTokenAuthReqByPki(traceId, code.get(), certChain, respData.getData())));

            if (needSecAuth(authRes)) {
                // The retry reuses the same challenge with a new chain and trace id.
                authRes = executeSecAuthV2Request(gateWay, respData.getData());
                preSecReqTime = System.currentTimeMillis();
                AccessConfigSpUtils.putPreSecReqTime(preSecReqTime);
            }
            return authRes;
        } catch (JSONException e) {
            RunLog.e(TAG, "executeAuthV2Request jsonException:" + e);
            return Optional.empty();
        }
    }

    private Optional<String> executeSecAuthV2Request(String gateWay, String challengeStr) {
        RunLog.i(TAG, "secExecuteAuthV2Request: Delete Certificate Regenerate");
        Optional<String> certChain = CertChainStore.generateNewCertChain();
        if (!certChain.isPresent()) {
            RunLog.e(TAG, "secExecuteAuthV2Request: get cert chain fail...");
            isCertInvalid = true;
            preCertInvalidTime = System.currentTimeMillis();
            AccessConfigSpUtils.putPreCertInvalidTime(preCertInvalidTime);
            return Optional.empty();
        }
        String traceId = String.valueOf(System.currentTimeMillis());
        Map<String, String> headers = commonAccessHeaders.toMap();
        Optional<String> code = makeSignData(traceId, headers.get("x-trace-id"), headers.get(KEY_UDID),
                challengeStr);
        if (!code.isPresent()) {
            RunLog.e(TAG, "secExecuteAuthV2Request: sign plain code fail...");
            return Optional.empty();
        }
        return postSync(getAccessUrl(gateWay), AUTHV2, POST_TIME_OUT, headers, GsonUtils.createInstanceByDefault()
                .toJson(new AccessTokenAuthReqByPki(traceId, code.get(), certChain.get(), challengeStr)));
    }
}
