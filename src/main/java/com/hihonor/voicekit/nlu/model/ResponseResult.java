package com.hihonor.voicekit.nlu.model;

import com.hihonor.voicekit.nlu.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json response result class.
 *
 */
public class ResponseResult {
    /**
     * Result string in Json format.
     */
    private String jsonRes;
    private int code;
    private String message;

    private static final String RESPONSE_RESULT_TAG = "ResponseResult";

    public ResponseResult() {

    }

    public ResponseResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getJsonRes() {
        return jsonRes;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Parse {@link ResponseResult object} from string in Json format.
     *
     * @param resultString Result string in Json format.
     * @return {@link ResponseResult} object parsed from
     * {@code resultString}.
     */
    public static ResponseResult parserResult(String resultString) {
        ResponseResult responseResult = new ResponseResult();
        if (resultString != null) {
            try {
                // The raw text is kept before parsing, so it is still available when parsing fails.
                responseResult.jsonRes = resultString;
                JSONObject jsonObject = new JSONObject(resultString);
                responseResult.code = jsonObject.getInt("code");
                responseResult.message = jsonObject.getString("message");
                // Code 0 is treated as success. Only other codes are logged.
                if (responseResult.getCode() != 0) {
                    LogUtil.error(RESPONSE_RESULT_TAG,
                        "get ResponseResult fail. errorCode=" + responseResult.getCode());
                    LogUtil.error(RESPONSE_RESULT_TAG,
                        "get ResponseResult fail. message=" + responseResult.getMessage());
                }
            } catch (JSONException e) {
                LogUtil.error(RESPONSE_RESULT_TAG, "ResponseResult parserResult.");
                // A response without a readable code or message is a system error, not success.
                responseResult.code = 4;
            }
        } else {
            // A null input gives code 4, with a null message and null jsonRes.
            responseResult.code = 4;
        }
        return responseResult;
    }
}
