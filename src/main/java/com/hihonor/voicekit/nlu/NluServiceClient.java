/*
 * Gives callers string-in, string-out access to an NLU service. Each public query logs, then
 * passes a fixed command name and the caller's text to executeNluService. That method checks the
 * connection and the text, then forwards the request, the calling package name and an SDK-version
 * map to the NluServiceClientManager singleton. A client must first call init or
 * initSpecifiedMethod; before that, and after destroy, hasConnected is false and every query
 * yields an empty string. destroy disconnects from the manager and clears the callback and flag,
 * so the instance can be initialised again.
 */
package com.hihonor.voicekit.nlu;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NluServiceClient {
    private static final String TAG = "NluServiceClient";

    private static final int REQUEST_GATEWAY = 3;

    /**
     * Logged when a query runs before initialisation, after destroy, or while the manager reports
     * no connection.
     */
    private static final String HAS_NOT_CONNECT_SERVER = "client is not init or service is unbind";

    /**
     * Set by init before connecting, set by initSpecifiedMethod from the connect result, and
     * cleared by destroy; hasConnected consults the manager only while this is true.
     */
    private boolean isInit;

    /**
     * Read back by the manager through getServiceConnectCallback; destroy also treats null here as
     * meaning nothing is left to tear down.
     */
    private NluServiceConnectCallback nluServiceConnectCallback;

    /**
     * 判断NLU服务是否已连接
     *
     * @return true/false，是否连接
     */
    public boolean hasConnected() {
        // Short-circuits so a client that is not initialised reports false, even when the shared
        // manager holds a live connection for another client.
        if (!isInit) {
            return false;
        }
        return NluServiceClientManager.getInstance().hasConnected();
    }

    /**
     * 初始化NLU服务
     *
     * @param context                 应用上下文
     * @param nluServiceConnectCallback 连接状态回调
     */
    public boolean init(Context context, NluServiceConnectCallback nluServiceConnectCallback) {
        if (context == null || nluServiceConnectCallback == null) {
            LogUtil.error(TAG, "context and serviceConnectCallback should not be null.");
            return false;
        }
        this.nluServiceConnectCallback = nluServiceConnectCallback;
        // isInit becomes true even if connectService then returns false, so hasConnected
        // afterwards rests only on the manager's own state.
        isInit = true;
        // Connects with the fixed method name "common"; initSpecifiedMethod lets the caller choose
        // it.
        return NluServiceClientManager.getInstance().connectService(this, "common", context);
    }

    public boolean initSpecifiedMethod(Context context, String method, NluServiceConnectCallback nluServiceConnectCallback) {
        if (context == null || nluServiceConnectCallback == null) {
            LogUtil.error(TAG, "context and serviceConnectCallback should not be null.");
            return false;
        }
        this.nluServiceConnectCallback = nluServiceConnectCallback;
        // Unlike init, the flag records the connect outcome, so a failed connect keeps every query
        // returning an empty string.
        isInit = NluServiceClientManager.getInstance().connectService(this, method, context);
        return isInit;
    }

    /**
     * 预启动NLU服务
     *
     * @param method 方法名，作为INIT_SOURCE请求的数据传入
     */
    public void preStartService(String method) {
        LogUtil.debug(TAG, "start preStartService");
        // The method name travels as the request text, so a null or empty method is dropped by the
        // empty-text check and nothing is sent.
        executeNluService("INIT_SOURCE", method);
    }

    /**
     * 获取ServiceConnectCallback
     *
     * @return ServiceConnectCallback
     */
    public NluServiceConnectCallback getServiceConnectCallback() {
        return nluServiceConnectCallback;
    }

    /**
     * 服务销毁
     */
    public void destroy() {
        // Null means the client was never initialised or was already destroyed, so a second
        // destroy only logs a warning.
        if (nluServiceConnectCallback == null) {
            LogUtil.warning(TAG, "nlu service is already destroyed.");
            return;
        }
        // The manager is told to disconnect while this client's fields are still set; the fields
        // are cleared afterwards.
        NluServiceClientManager.getInstance().disconnectService(this);
        isInit = false;
        nluServiceConnectCallback = null;
    }

    /**
     * 检查相册的自定义图片数据
     *
     * @return true/false，服务是否返回SUCCESS
     */
    public boolean checkGalleryCustomData() {
        LogUtil.info(TAG, "checkGalleryCustomData start.");
        // The command name is also sent as the text because an empty text would be dropped; only
        // an exact "SUCCESS" reply gives true, so a disconnected client gives false.
        return "SUCCESS".equals(executeNluService("CHECK_GALLERY_CUSTOM_DATA", "CHECK_GALLERY_CUSTOM_DATA"));
    }

    /**
     * 导入相册的自定义图片数据
     *
     * @param text NLU返回的自定义图片数据
     */
    public void importGalleryCustomData(String text) {
        LogUtil.info(TAG, "start importGalleryCustomData.");
        executeNluService("IMPORT_GALLERY_CUSTOM_DATA", text);
    }

    /**
     * 相册语义理解接口
     *
     * @param text 需要语义理解的文本
     * @return String 语义理解后的意图和参数
     */
    public String analyzeGalleryIntention(String text) {
        LogUtil.debug(TAG, "analyzeGalleryIntention start.");
        return executeNluService("ANALYZE_GALLERY", text);
    }

    /**
     * 短信语义理解接口
     *
     * @param text 需要语义理解的文本
     * @return String 语义理解后的意图和参数
     */
    public String analyzeMessageText(String text) {
        LogUtil.info(TAG, "start analyzeMessageText.");
        return executeNluService("ANALYZE_SMS", text);
    }

    /**
     * 词实体识别接口
     *
     * @param text 待识别的文本
     * @return String 识别出来的词实体
     */
    public String getEntity(String text) {
        LogUtil.debug(TAG, "start getEntity.");
        return executeNluService("GET_ENTITY", text);
    }

    /**
     * 词分割接口
     *
     * @param text 待识别文本
     * @return String 分词的结果
     */
    public String getWordSegment(String text) {
        LogUtil.debug(TAG, "start getWordSegment.");
        return executeNluService("GET_WORDSEGMENT", text);
    }

    /**
     * 获取该语句对应的背后功能命令词
     *
     * @param text 待识别文本
     * @return String 命令词结果
     */
    public String getCommand(String text) {
        LogUtil.debug(TAG, "start getCommand.");
        return executeNluService("GET_COMMAND", text);
    }

    /**
     * 获取XY版本号
     *
     * @return String 版本号
     */
    public String getXYVersion() {
        LogUtil.info(TAG, "start getXYVersion.");
        // The payload repeats the command name only so the request passes the empty-text check in
        // executeNluService.
        return executeNluService("GET_XY_VERSION", "GET_XY_VERSION");
    }

    /**
     * 判断语义是否存在是否常用的接口
     *
     * @param text 待识别文本
     * @return String 困惑度结果
     */
    public String getWordPerplexity(String text) {
        LogUtil.debug(TAG, "start getWordPerplexity.");
        return executeNluService("GET_WORD_PPL", text);
    }

    /**
     * 判断词组是否是内置关键词
     *
     * @param text 待判断文本
     * @return true/false，词组是否是内置关键词
     */
    public String isVocabMatch(String text) {
        LogUtil.info(TAG, "start isVocabMatch.");
        // Returns the service's raw reply string rather than a boolean; callers must interpret it
        // themselves.
        return executeNluService("MATCH_VOCAB", text);
    }

    /**
     * 扫一扫，短信抽取相关实体接口
     *
     * @param text 需要抽取实体的文本
     * @return String NLU抽取的结果
     */
    public String getEntityForMagicText(String text) {
        LogUtil.info(TAG, "start getEntityForMagicText");
        return executeNluService("GET_ENTITY_FOR_MAGIC_TEXT", text);
    }

    /**
     * 信息抽取接口
     *
     * @param text 输入的文本
     * @return 抽取后的json字符串
     */
    public String extractInformation(String text) {
        LogUtil.info(TAG, "start extractInformation.");
        return executeNluService("EXTRACT_INFORMATION", text);
    }

    /**
     * 抽取相册槽位接口
     * 后续接口已废弃，保留兼容
     *
     * @param text 输入的文本
     * @return json字符串
     */
    @Deprecated
    public String extractGallerySlot(String text) {
        LogUtil.debug(TAG, "start extractGallerySlot.");
        // Still forwards to the service even though it is deprecated.
        return executeNluService("EXTRACT_GALLERY_SLOT", text);
    }

    /**
     * 对话管理接口
     *
     * @param text 输入的文本
     * @return json字符串
     */
    public String analyzeDialog(String text) {
        LogUtil.debug(TAG, "start analyzeDialog.");
        return executeNluService("ANALYZE_DIALOG", text);
    }

    /**
     * 文本归一化接口
     *
     * @param text 输入的文本
     * @return json字符串
     */
    public String normalizeChinese(String text) {
        LogUtil.info(TAG, "start normalizeChinese.");
        return executeNluService("GET_NORMALIZECHINESE", text);
    }

    /**
     * 获取分词接口
     *
     * @param text 输入的文本
     * @return json字符串
     */
    public String getWordPos(String text) {
        // Unlike most queries, this one logs nothing before forwarding, so only
        // executeNluService's start and end lines appear.
        return executeNluService("GET_WORDPOS", text);
    }

    /**
     * 获取分词接口(带自定义词)
     *
     * @param text 输入的文本
     * @return json字符串
     */
    public String getWordPosWithCust(String text) {
        return executeNluService("GET_WORDPOS_WITH_CUST", text);
    }

    /**
     * 拉起助理nlu
     */
    public void initAssistant() {
        // The literal "init" is sent so the request is not dropped as empty text; the reply is
        // discarded.
        executeNluService("INIT_ASSISTANT", "init");
    }

    /**
     * 助理语义理解接口
     *
     * @param text 输入的文本
     * @return json字符串
     */
    public String analyzeAssistant(String text) {
        return executeNluService("ANALYZE_ASSISTANT", text);
    }

    /**
     * 联系人分词接口
     *
     * @param text 输入文本
     * @return json字符串
     */
    public String participleContact(String text) {
        return executeNluService("PARTICIPLE_CONTACT", text);
    }

    private String executeNluService(String serviceName, String text) {
        // Formats with Locale.ENGLISH so the log text does not change with the device locale.
        LogUtil.info(TAG, String.format(Locale.ENGLISH, "executeNluService start, serviceName is %s.", serviceName));
        // Connection is checked first, so a disconnected client logs an error even when the text
        // is empty.
        if (!this.hasConnected()) {
            LogUtil.error(TAG, HAS_NOT_CONNECT_SERVER);
            return "";
        }
        // TextUtils.isEmpty is true for both null and "", so no request reaches the manager and
        // the caller receives "".
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // A new map is built on every call and carries only the SDK version string, under the key
        // "nlu-sdk-version".
        Map<String, String> channelInfo = new HashMap<>();
        channelInfo.put("nlu-sdk-version", "1.2.3");

        NluServiceClientManager engine = NluServiceClientManager.getInstance();
        // The calling package name is obtained from the manager on each request rather than stored
        // in this client.
        String pkgName = engine.getCallingPkgFromContext();
        String result;
        // VoiceKit引擎走语音NLU服务接口，否则走AIPlugin的NLU服务接口
        if (NluConstants.EngineType.VOICE_ENGINE.equals(engine.getEngineType())) {
            result = engine.executeNluService(engine.getVoiceNluServiceApi(), serviceName, text, pkgName, channelInfo);
        } else {
            result = engine.executeNluService(engine.getAiPluginNluServiceApi(), serviceName, text, pkgName, channelInfo);
        }
        LogUtil.info(TAG, String.format(Locale.ENGLISH, "executeNluService end, serviceName is %s.", serviceName));
        return result;
    }

    private String hidePersonalInformation(String originInformation) {
        try {
            JsonObject infoJson = JsonParser.parseString(originInformation).getAsJsonObject();
            List<String> keyArray = new ArrayList<>(Arrays.asList("name_arr", "seat_arr", "flightnum", "seat_train_arr"));
            if (!infoJson.has("contentArr")) {
                return infoJson.toString();
            }
            JsonArray contentArr = (JsonArray) infoJson.get("contentArr");
            for (JsonElement contentArrItem : contentArr) {
                JsonObject contentArrItemObj = (JsonObject) contentArrItem;
                String key = contentArrItemObj.get("itemKey").getAsString();
                if (keyArray.contains(key)) {
                    contentArrItemObj.addProperty("itemValue", "***");
                }
            }
            return infoJson.toString();
        } catch (JsonSyntaxException exception) {
            return "";
        }
    }

    /**
     * 日程抽槽接口
     *
     * @param text 输入的文本
     * @return json字符串
     */
    public String getSchedule(String text) {
        LogUtil.info(TAG, "start getSchedule.");
        return executeNluService("GET_SCHEDULE", text);
    }

    /**
     * 日程LLM接口
     *
     * @param text 输入的文本
     * @return json字符串
     */
    public String getLLMSchedule(String text) {
        LogUtil.info(TAG, "getLLMSchedule start.");
        return executeNluService("GET_LLM_SCHEDULE", text);
    }

    /**
     * 垂域判断接口
     *
     * @param text 输入的文本
     * @return json字符串
     */
    public String getVerticalDomain(String text) {
        LogUtil.info(TAG, "getVerticalDomain start.");
        return executeNluService("GET_VERTICAL_DOMAIN", text);
    }

    /**
     * 拿文法命中相似扩展词
     *
     * @param text 识别文法后的text
     * @return result 返回相似扩展词
     */
    public String getNormalizedExtendEntity(String text) {
        LogUtil.info(TAG, "getNormalizedExtendEntity start:");
        // These checks repeat the ones in executeNluService so that an empty or disconnected call
        // returns before the result log line below.
        if (!this.hasConnected()) {
            LogUtil.error(TAG, HAS_NOT_CONNECT_SERVER);
            return "";
        }
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String result = executeNluService("GET_NORMALIZED_EXTEND_ENTITY", text);
        // Logs the whole service result at info level, unlike getSmoothText and timeInferring,
        // which log theirs at debug level.
        LogUtil.info(TAG, "getNormalizedExtendEntity result: " + result);
        return result;
    }

    /**
     * 句子顺句，语义纠错接口
     *
     * @param text 输入句子
     * @return result 返回顺句和纠错后的句子
     */
    public String getSmoothText(String text) {
        LogUtil.info(TAG, "getSmoothText start:");
        // Like getNormalizedExtendEntity, returns "" early so the debug result line is skipped
        // when nothing was sent.
        if (!this.hasConnected()) {
            LogUtil.error(TAG, HAS_NOT_CONNECT_SERVER);
            return "";
        }
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String result = executeNluService("GET_SMOOTH_TEXT", text);
        LogUtil.debug(TAG, "getSmoothText result: " + result);
        return result;
    }

    /**
     * 时间推断接口
     *
     * @param text 输入的文本
     * @return json字符串
     */
    public String timeInferring(String text) {
        LogUtil.info(TAG, "timeInferring start:");
        if (!this.hasConnected()) {
            LogUtil.error(TAG, HAS_NOT_CONNECT_SERVER);
            return "";
        }
        // A null or empty text returns "" here, before executeNluService is called, so its start
        // and end log lines never appear.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String result = executeNluService("TIME_INFERRING", text);
        LogUtil.debug(TAG, "timeInferring result: " + result);
        return result;
    }
}
