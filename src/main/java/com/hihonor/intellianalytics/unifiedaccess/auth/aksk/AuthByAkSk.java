/*
 * Fetches a token with the access key and secret key from IntelligentAccessConf. It hashes the
 * trace id, access key and current time with HMAC-SHA256 and posts the key, time and signature to
 * the v1 token path. It posts to the URL from getAccessUrl("") and ignores gateWay and isAuthV2,
 * while the base class still stores the token under the given gateway.
 */
package com.hihonor.intellianalytics.unifiedaccess.auth.aksk;

import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessConf;
import com.hihonor.intellianalytics.unifiedaccess.auth.AbstractAuthService;
import com.hihonor.intellianalytics.unifiedaccess.auth.data.AccessTokenAuthReq;
import com.hihonor.intellianalytics.utils.encrypt.IntelligentEncrypt;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.util.Map;
import java.util.Optional;

/**
 * AkSk 鉴权
 *
 */
public class AuthByAkSk extends AbstractAuthService {
    private static final String TAG = "AuthByAkSk";

    private String authAk;

    private String authSk;

    public AuthByAkSk(IntelligentAccessConf conf) {
        this.authAk = conf.getAccessKey();
        this.authSk = conf.getSecretKey();
    }

    @Override
    protected Optional<String> executeAuthRequest(String gateWay, boolean isAuthV2) {
        String time = String.valueOf(System.currentTimeMillis());
        Map<String, String> headers = commonAccessHeaders.toMap();
        // The signed text is the x-trace-id header, the access key and the millisecond time joined
        // with no separator; the same time string goes into the body.
        String authKey = headers.get("x-trace-id") + authAk + time;
        String signData = IntelligentEncrypt.hmacSha256(authKey, authSk);
        return postSync(getAccessUrl(""), AUTH, POST_TIME_OUT, headers,
                GsonUtils.createInstanceByDefault().toJson(new AccessTokenAuthReq(authAk, time, signData)));
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
