/*
 * Client-side wrapper that turns each public operation into a named request on the remote
 * INLUService. init stores the connect callback, marks the client initialised and asks the
 * NluAnalyzerServiceClientManager singleton to connect. destroy disconnects through the same
 * manager and clears that state, so requests only go out between a successful init and destroy.
 * Every request goes through executeNluService, which checks the connection, rejects empty input,
 * adds the SDK version, calling package and a callback adapter, then makes the remote call.
 * Connection, input and RemoteException failures are logged and returned as an empty string.
 */
package com.hihonor.voicekit.nlu.analyzer;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.hihonor.voicekit.nlu.analyzer.callback.NluAnalyzerCallback;
import com.hihonor.voicekit.nlu.analyzer.callback.NluAnalyzerCallbackAdapter;
import com.hihonor.voicekit.nlu.analyzer.service.INLUService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NluAnalyzerServiceClient {
    private static final String TAG = NluAnalyzerServiceClient.class.getSimpleName();

    /**
     * Sent with every request in the params map under NLU_SDK_VERSION_KEY.
     */
    private static final String NLU_SDK_VERSION = "1.1.8";

    private static final String NLU_SDK_VERSION_KEY = "nlu-sdk-version";

    private static final String EMPTY_STRING = "";

    private static final String HAS_NOT_CONNECT_SERVER = "client is not init or service is unbind";

    private NluAnalyzerServiceConnectCallback nluServiceConnectCallback;

    /**
     * Set by init and cleared by destroy; together with the manager's state it decides
     * hasConnected.
     */
    private boolean isInit = false;

    /**
     * Both conditions must hold, so a client that never called init reports false even if the
     * manager reports a connection.
     */
    public boolean hasConnected() {
        return this.isInit && NluAnalyzerServiceClientManager.getInstance().hasConnected();
    }

    /**
     * Null arguments fail before any state changes. Otherwise the callback and isInit are set
     * before connecting, so isInit stays true even when connectService returns false.
     */
    public boolean init(Context context, NluAnalyzerServiceConnectCallback serviceConnectCallback) {
        LogUtil.info(TAG, "init nlu analyzer sdk");
        if (context == null || serviceConnectCallback == null) {
            LogUtil.error(TAG, "context and serviceConnectCallback should not be null.");
            return false;
        }
        this.nluServiceConnectCallback = serviceConnectCallback;
        this.isInit = true;
        return NluAnalyzerServiceClientManager.getInstance().connectService(this, context);
    }

    public NluAnalyzerServiceConnectCallback getServiceConnectCallback() {
        return this.nluServiceConnectCallback;
    }

    /**
     * A null callback counts as already destroyed, so a second destroy, or a destroy after init
     * rejected its arguments, only logs a warning.
     */
    public void destroy() {
        if (this.nluServiceConnectCallback == null) {
            LogUtil.warning(TAG, "nlu service is already destroyed.");
            return;
        }
        LogUtil.info(TAG, "start releaseModelResources");
        NluAnalyzerServiceClientManager.getInstance().disconnectService(this);
        this.isInit = false;
        this.nluServiceConnectCallback = null;
    }

    /**
     * Parses text as a JSON object and masks private entries in contentArr. For each entry whose
     * itemKey is one of the four private keys, itemValue is overwritten with "***", so
     * {"itemKey":"flightnum","itemValue":"X1"} ends with itemValue "***". Only malformed JSON is
     * caught, and it returns the empty string.
     */
    private String hidePersonalInformation(String text) {
        String keyNameArr = "name_arr";
        String keySeatArr = "seat_arr";
        String keyFlightnum = "flightnum";
        String keySeatTrainArr = "seat_train_arr";
        String valueKey = "itemValue";
        String identifier = "itemKey";
        String content = "contentArr";
        JsonObject jsonObject = null;
        try {
            jsonObject = JsonParser.parseString(text).getAsJsonObject();
            List<String> privatelist = new ArrayList<>(
                    Arrays.asList(keyNameArr, keySeatArr, keyFlightnum, keySeatTrainArr));
            if (jsonObject.has(content)) {
                JsonArray jsonArray = (JsonArray) jsonObject.get(content);
                for (JsonElement jsonElement : jsonArray) {
                    JsonObject object = (JsonObject) jsonElement;
                    String identifierValue = object.get(identifier).getAsString();
                    if (privatelist.contains(identifierValue)) {
                        object.addProperty(valueKey, "***");
                    }
                }
            }
        } catch (JsonSyntaxException jsonSyntaxException) {
            return EMPTY_STRING;
        }
        return jsonObject.toString();
    }

    public String participleContact(String reqStr) {
        return executeNluService("PARTICIPLE_CONTACT", reqStr, null);
    }

    /**
     * The scene id is sent as the payload, and the service's reply is discarded.
     */
    public void preStartService(String amapServerSceneId) {
        LogUtil.debug(TAG, "start preStartService");
        executeNluService("INIT_SOURCE", amapServerSceneId, null);
    }

    public String analyzeDialog(String text) {
        LogUtil.debug(TAG, "start analyzeDialog.");
        return executeNluService("ANALYZE_DIALOG", text, null);
    }

    public String normalizeChinese(String inputText) {
        LogUtil.info(TAG, "start normalizeChinese.");
        return executeNluService("GET_NORMALIZECHINESE", inputText, null);
    }

    public String getNormalizedExtendEntity(String inputText) {
        LogUtil.info(TAG, "getNormalizedExtendEntity start:");
        // These checks repeat the ones in executeNluService; returning here also skips the result
        // log below.
        if (!hasConnected()) {
            LogUtil.error(TAG, HAS_NOT_CONNECT_SERVER);
            return EMPTY_STRING;
        }
        if (TextUtils.isEmpty(inputText)) {
            return EMPTY_STRING;
        }
        String responseString = executeNluService("GET_NORMALIZED_EXTEND_ENTITY", inputText, null);
        LogUtil.info(TAG, "getNormalizedExtendEntity result: " + responseString);
        return responseString;
    }

    public String getSmoothText(String inputText) {
        LogUtil.info(TAG, "getSmoothText start:");
        if (!hasConnected()) {
            LogUtil.error(TAG, HAS_NOT_CONNECT_SERVER);
            return EMPTY_STRING;
        }
        if (TextUtils.isEmpty(inputText)) {
            return EMPTY_STRING;
        }
        String responseString = executeNluService("GET_SMOOTH_TEXT", inputText, null);
        // An empty response, including the empty string returned on any failure, skips the masking
        // and logging below.
        if (TextUtils.isEmpty(responseString)) {
            return responseString;
        }
        // Only a parsed copy has smoothResult masked for the debug log. The unmasked response
        // string is what gets returned. A non-empty response without smoothResult is returned
        // without the debug log.
        try {
            JsonObject jsonObject = JsonParser.parseString(responseString).getAsJsonObject();
            jsonObject.addProperty("smoothResult",
                    LogUtil.secureLog(TAG, jsonObject.get("smoothResult").getAsString())); // 输出脱敏的结果
            LogUtil.debug(TAG, "getSmoothText result: " + jsonObject);
        } catch (RuntimeException runtimeException) {
            LogUtil.error(TAG, "getSmoothText result has no smoothResult");
        }
        return responseString;
    }

    public String analyzeGalleryIntention(String text) {
        LogUtil.debug(TAG, "analyzeGalleryIntention start.");
        return executeNluService("ANALYZE_GALLERY", text, null);
    }

    /**
     * A fixed non-empty payload is sent so the empty-input check in executeNluService does not
     * reject the request.
     */
    public String initAssistant() {
        return executeNluService("INIT_ASSISTANT", "init", null);
    }

    public String analyzeAssistant(String inputText) {
        return executeNluService("ANALYZE_ASSISTANT", inputText, null);
    }

    /**
     * executeNluService wraps the callback in an NluAnalyzerCallbackAdapter before the remote
     * call; the other operations wrap null the same way.
     */
    public String analyzeAssistant(String inputText, NluAnalyzerCallback callback) {
        return executeNluService("ANALYZE_ASSISTANT", inputText, callback);
    }

    public String stopBigModelInfer() {
        return executeNluService("STOP_BIG_MODEL", "stop", null);
    }

    /**
     * Guarded the same way as destroy. It sends a DESTROY request with serviceType as the payload
     * but keeps the connection and the stored callback.
     */
    public void releaseResources(String serviceType) {
        if (this.nluServiceConnectCallback == null) {
            LogUtil.warning(TAG, "nlu service is already destroyed.");
            return;
        }
        LogUtil.info(TAG, "start releaseResources");
        executeNluService("DESTROY", serviceType, null);
    }

    public String timeInferring(String inputText) {
        LogUtil.info(TAG, "timeInferring start:");
        if (!hasConnected()) {
            LogUtil.error(TAG, HAS_NOT_CONNECT_SERVER);
            return EMPTY_STRING;
        }
        if (TextUtils.isEmpty(inputText)) {
            return EMPTY_STRING;
        }
        String inferringResult = executeNluService("TIME_INFERRING", inputText, null);
        LogUtil.debug(TAG, "timeInferring result: " + inferringResult);
        return inferringResult;
    }

    private String executeNluService(String serviceName, String jsonText, NluAnalyzerCallback nluAnalyzerCallback) {
        LogUtil.info(TAG, String.format(Locale.ENGLISH, "executeNluService start, serviceName is %s.", serviceName));
        if (!hasConnected()) {
            LogUtil.error(TAG, HAS_NOT_CONNECT_SERVER);
            return EMPTY_STRING;
        }
        if (TextUtils.isEmpty(jsonText)) {
            return EMPTY_STRING;
        }
        // An adapter is created even for a null callback, so the service always receives a
        // callback object.
        NluAnalyzerCallbackAdapter nluAnalyzerCallbackAdapter = new NluAnalyzerCallbackAdapter(nluAnalyzerCallback);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put(NLU_SDK_VERSION_KEY, NLU_SDK_VERSION);
        try {
            String pkgName = NluAnalyzerServiceClientManager.getInstance().getCallingPkgFromContext();
            INLUService innerInterface = NluAnalyzerServiceClientManager.getInstance().getNluServiceApi();
            // A null interface is checked separately from hasConnected and also yields the empty
            // string.
            if (innerInterface == null) {
                LogUtil.error(TAG, "INLUService is null");
                return EMPTY_STRING;
            }
            String responseString = innerInterface.executeNluServiceWithCallback(serviceName, jsonText, pkgName,
                    paramsMap, nluAnalyzerCallbackAdapter);
            LogUtil.info(TAG, String.format(Locale.ENGLISH, "executeNluService end, serviceName is %s.", serviceName));
            return responseString;
        } catch (RemoteException remoteException) {
            LogUtil.error(TAG, "executeNluService error: " + remoteException);
        }
        return EMPTY_STRING;
    }
}
