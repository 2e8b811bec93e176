/*
 * Runs one synchronous, token-authenticated call to a cloud gateway and turns the outcome into an
 * IntelligentAccessResponse. It first gets an access token from IntelligentAccessService.authSync,
 * using the subclass's auth type and the context's gateway and v2 flag. It then posts the body,
 * file or byte request with unified headers plus the caller's headers. The three public entry
 * points differ only in the request object they pass on. A cloud reply carrying the invalid-token
 * code makes it overwrite the locally held token for that gateway.
 */
package com.hihonor.intellianalytics.unifiedaccess.access;

import android.text.TextUtils;

import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessAuthType;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.hihonor.intellianalytics.unifiedaccess.auth.AuthCodeDesc;
import com.hihonor.intellianalytics.unifiedaccess.auth.IntelligentAccessAuthResp;
import com.hihonor.intellianalytics.unifiedaccess.base.AbstractAccessMethod;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.tools.GsonUtils;

import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AbstractAccess
 */
public abstract class AbstractAccessService extends AbstractAccessMethod {
    private static final String RESP_BODY = "respBody";
    private static final String HTTP_CODE = "httpCode";

    /**
     * Compared with the "code" field of the parsed cloud response body.
     */
    private static final String INVALID_TOKEN_CODE = "101103100200";
    /**
     * Stored together with an empty token when the cloud rejects the token.
     */
    private static final long TOKEN_EXPIRED_TIME = -1;

    public IntelligentAccessResponse execute(
            IntelligentAccessContext intelligentAccessContext, String requestBody) {
        return executeRequestSyncWith(intelligentAccessContext, requestBody);
    }

    public IntelligentAccessResponse executeUploadFiles(
            IntelligentAccessContext intelligentAccessContext,
            IntelliAccessFileRequest intelliAccessFileRequest) {
        return executeRequestSyncWith(intelligentAccessContext, intelliAccessFileRequest);
    }

    public IntelligentAccessResponse executeUploadBytes(
            IntelligentAccessContext intelligentAccessContext,
            IntelliAccessByteRequest intelliAccessByteRequest) {
        return executeRequestSyncWith(intelligentAccessContext, intelliAccessByteRequest);
    }

    /**
     * Order matters: authenticate, post, parse the {httpCode, respBody} wrapper, then check for
     * token expiry.
     */
    private IntelligentAccessResponse executeRequestSyncWith(
            IntelligentAccessContext context, Object request) {
        IntelligentAccessService service = IntelligentAccessService.getInstance();
        IntelligentAccessAuthResp intelligentAccessAuthResp =
                service.authSync(
                        getAuthType(),
                        context.getRequestGateWay(),
                        context.getIsAuthV2());

        String accessToken = intelligentAccessAuthResp.getAccessToken();
        // No token means no request is sent: a PKI certificate failure keeps its own code, and
        // every other auth failure becomes AUTH_FAILED.
        if (TextUtils.isEmpty(accessToken)) {
            if (AuthCodeDesc.GET_CERT_FAILED_OF_PKI.getCode() == intelligentAccessAuthResp.getCode()) {
                return new IntelligentAccessResponse(AccessCodeDesc.GET_CERT_FAILED_OF_PKI);
            }
            return new IntelligentAccessResponse(AccessCodeDesc.AUTH_FAILED);
        }
        String finalResponse = "";
        Optional<String> result;
        String url = getAccessUrl(context.getRequestGateWay());
        result = postSync(
                url,
                context.getPath(),
                context.getTimeOut(),
                genHttpHeaders(context.getHeaders(), accessToken),
                request);
        // request failed
        if (!result.isPresent()) {
            // An empty Optional from postSync means no HTTP result at all, so httpCode and body
            // stay unset.
            return new IntelligentAccessResponse(AccessCodeDesc.ACCESS_FAILED);
        }

        JSONObject resultJson;
        // Defaults survive a parse error: httpCode stays 0 and the body stays "". Because getInt
        // runs first, a missing httpCode key also leaves the body "".
        int httpCode = 0;
        try {
            resultJson = new JSONObject(result.get());
            httpCode = resultJson.getInt(HTTP_CODE);
            finalResponse = resultJson.getString(RESP_BODY);
        } catch (JSONException ex) {
            RunLog.e(getLogTag(), "result json parsing exception:" + ex.getMessage());
        }

        // The check runs on the inner body, not the wrapper, so a reply with an empty or
        // unparsable body is never treated as expired.
        if (isAccessResponseTokenExpired(finalResponse)) {
            RunLog.w(getLogTag(), "cloud token expired and clear native token");
            // The cached token and its expiry for this gateway are replaced with "" and -1, and
            // the failing body and httpCode are still returned.
            accessTokenInfoHolder.putAndStoreToSp("", TOKEN_EXPIRED_TIME, context.getRequestGateWay());
            return new IntelligentAccessResponse(AccessCodeDesc.ACCESS_FAILED,
                    finalResponse,
                    httpCode);
        }

        // Every other case, including non-2xx HTTP codes, is reported as ACCESS_SUCCESS, so
        // callers must inspect httpCode and the body themselves.
        return new IntelligentAccessResponse(
                AccessCodeDesc.ACCESS_SUCCESS, finalResponse, httpCode);
    }

    /**
     * Returns true only when the body parses into CommonCloudResponseBody and its code equals
     * INVALID_TOKEN_CODE. A null code or any other code gives false.
     */
    private boolean isAccessResponseTokenExpired(String cloudReturn) {
        Optional<IntelligentAccessResponse.CommonCloudResponseBody> cloudResponse =
                GsonUtils.parseStrToObject(cloudReturn, IntelligentAccessResponse.CommonCloudResponseBody.class);

        // cloud api not return response body satisfied to CommonCloudResponseBody, regard as token not expired
        IntelligentAccessResponse.CommonCloudResponseBody commonCloudResponseBody = cloudResponse.orElse(null);
        if (commonCloudResponseBody == null) {
            return false;
        }
        return INVALID_TOKEN_CODE.equals(commonCloudResponseBody.getCode());
    }

    /**
     * Caller headers are copied in after the unified ones, so on a shared key the caller's value
     * wins. The context getter returns an empty map instead of null.
     */
    private Map<String, String> genHttpHeaders(
            Map<String, String> addtionalHttpHeaders, String accessToken) {
        Map<String, String> headers = genUnifiedHttpHeaders(accessToken);
        for (Map.Entry<String, String> entry : addtionalHttpHeaders.entrySet()) {
            headers.put(entry.getKey(), entry.getValue());
        }
        return headers;
    }

    /**
     * get auth type
     *
     * @return auth type
     */
    protected abstract IntelligentAccessAuthType getAuthType();
}
