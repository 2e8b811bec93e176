/*
 * Turns a JSON map of portrait fields into place information for gallery search. For every entry,
 * the address strings nested in its value are joined and sent to the NLU gallery analysis. The
 * points of interest found are stored as a JSON array under the entry's key, and each call's
 * status, message and timing are gathered. A hometown entry also yields its city. After the loop,
 * the gathered codes, timings and errors are added under portrait, nlu_costTime, nlu_errorMessage
 * and nlu_errorCode.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.entity.extractor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.basic.server.engine.search.nlu.NluManager;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.data.PersonalKnowledgeQueryResponse;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.utils.SearchResultErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * 画像实体信息抽取
 */
public class PortraitEntityExtractor implements IEntityExtractor {
    private static final String TAG = "PortraitEntityExtractor";

    private static final String NULL = "";

    @Override
    public Map<String, String> extract(String portrait, QueryParseContext context) {
        // Keys and values are cast to String below, so every entry must hold string keys and
        // values.
        Map portraitInfo = JsonUtil.jsonToBean(portrait, Map.class);
        if (portraitInfo == null) {
            DSLog.it(TAG, "portrait info is null");
            return new HashMap<>();
        }

        Map<String, String> result = new HashMap<>();
        Set<String> errorCodeSet = new HashSet<>();
        Set<String> errorMsgSet = new HashSet<>();
        List<String> costTimeList = new ArrayList<>();
        // 每个地址画像单独解析，这是画像地址的标签
        Set<String> domainTag = new HashSet<>();
        for (Object entry : portraitInfo.entrySet()) {
            Map.Entry<?, ?> item = (Map.Entry<?, ?>) entry;
            // 解析家乡
            if ("DynamicSwitchHometown".equals(item.getKey())) {
                JsonObject object = getHometown((String) item.getValue());
                if (object != null) {
                    String city = object.get("city").getAsString();
                    if (!TextUtils.isEmpty(city)) {
                        result.put("DynamicSwitchHometown", city);
                    }
                }
            }
            // 提取字段中的地址
            List<String> addressInfos = extAddressInfo((String) item.getValue(),
                    (String) item.getKey());
            DSLog.it(TAG, "address info size: " + addressInfos.size());
            // Addresses are joined with a leading space each, so ["a", "b"] gives " a b". With no
            // addresses, the NLU is still called with the empty string.
            String addressInfo = NULL;
            for (String address : addressInfos) {
                addressInfo += " " + address;
            }

            // 传入nlu解析
            long start = System.currentTimeMillis();
            GalleryIntentionResult galleryIntentionResult = NluManager.getInstance()
                .analyzeGalleryIntention(
                    addressInfo, context);
            // Only the timings of the first five entries are kept.
            if (costTimeList.size() < 5) {
                costTimeList.add(String.valueOf(System.currentTimeMillis() - start));
            }
            // update app error code(0=success)
            getNluPortraitStatus(galleryIntentionResult, domainTag);

            // update error message
            getNluPortraitMessage(galleryIntentionResult, errorMsgSet, errorCodeSet);

            // 只有解析成功、poi解析后才不为空，才加入
            List<String> poiInfo = extPoiInfo(galleryIntentionResult);
            if (!poiInfo.isEmpty()) {
                result.put((String) item.getKey(), JsonUtil.beanToJson(poiInfo));
            }
        }
        // nlu解析状态码
        if (!domainTag.isEmpty()) {
            // domainTag is a set, so repeated codes collapse into one and their joined order is
            // not fixed.
            result.put("portrait", String.join(",", domainTag));
        }
        if (!costTimeList.isEmpty()) {
            // 画像实体解析耗时（每段地址nlu解析）
            result.put("nlu_costTime", String.join(";",
                costTimeList));
        }
        if (!errorMsgSet.isEmpty()) {
            // 记录错误信息
            result.put("nlu_errorMessage", String.join(";", errorMsgSet));
        }
        if (!errorCodeSet.isEmpty()) {
            // 错误信息对应的错误码
            result.put("nlu_errorCode", String.join(";", errorCodeSet));
        }
        return result;
    }

    /**
     * Follows the first response and its first answer to the answer's detail object. A null or
     * empty value at any level gives null.
     */
    private JsonObject getHometown(String hometown) {
        List<PersonalKnowledgeQueryResponse> responses = GsonEx.getGson()
            .fromJson(hometown, new TypeToken<List<PersonalKnowledgeQueryResponse>>() {
            }.getType());
        if (responses == null || responses.isEmpty()) {
            return null;
        }
        PersonalKnowledgeQueryResponse response = responses.get(0);
        if (response == null) {
            return null;
        }
        List<PersonalKnowledgeQueryResponse.Answer> answers = response.getAnswer();
        if (answers == null || answers.isEmpty()) {
            return null;
        }
        PersonalKnowledgeQueryResponse.Answer answer = answers.get(0);
        if (answer == null) {
            return null;
        }
        return answer.getDetail();
    }

    /**
     * A null result or an empty code is recorded as -1; otherwise the returned code itself is
     * recorded, with 0 meaning success.
     */
    private void getNluPortraitStatus(GalleryIntentionResult galleryIntentionResult,
        Set<String> domainTag) {
        if (galleryIntentionResult == null || TextUtils.isEmpty(
            galleryIntentionResult.errorCode)) {
            // 解析失败
            domainTag.add("-1");
        } else if (!"0".equals(galleryIntentionResult.errorCode)) {
            domainTag.add(galleryIntentionResult.errorCode);
        } else {
            // 0标记为解析成功
            domainTag.add("0");
        }
    }

    /**
     * Success (code 0) adds nothing, and so does a non-zero code with an empty message. A missing
     * result adds a fixed message. Any other message is added and mapped to the timeout or
     * internal-error code when it contains that error's message text, with timeout checked first.
     */
    private void getNluPortraitMessage(GalleryIntentionResult galleryIntentionResult,
        Set<String> errorMessageSet, Set<String> errorCodeSet) {
        if (galleryIntentionResult == null || TextUtils.isEmpty(
            galleryIntentionResult.errorCode)) {
            // 解析失败
            if (errorMessageSet != null) {
                errorMessageSet.add("nlu portrait is null");
            }
        } else if (!"0".equals(galleryIntentionResult.errorCode) && !TextUtils.isEmpty(
            galleryIntentionResult.errorMsg)) {
            // 其他异常
            if (errorMessageSet != null) {
                errorMessageSet.add(galleryIntentionResult.errorMsg);
            }

            // 更新实体解析异常
            if (errorCodeSet != null && galleryIntentionResult.errorMsg
                .contains(SearchResultErrorCode.NLU_TIMEOUT.getMessage())) {
                errorCodeSet.add(String.valueOf(SearchResultErrorCode.NLU_TIMEOUT.getCode()));
            } else if (errorCodeSet != null && galleryIntentionResult.errorMsg
                .contains(SearchResultErrorCode.NLU_INTERNAL_ERROR.getMessage())) {
                errorCodeSet.add(
                    String.valueOf(SearchResultErrorCode.NLU_INTERNAL_ERROR.getCode()));
            }
        }
    }

    /**
     * 处理nlu返回结果，拼接poi标签
     *
     * @param galleryIntentionResult galleryIntentionResult
     * @return List<String>
     */
    private List<String> extPoiInfo(GalleryIntentionResult galleryIntentionResult) {
        List<String> poiInfos = new ArrayList<>();
        // A missing result, missing params or missing location list gives an empty POI list.
        List<GalleryIntentionResult.Location> location = Collections.emptyList();
        if (galleryIntentionResult != null && galleryIntentionResult.getParams() != null) {
            GalleryIntentionResult.Params param = galleryIntentionResult.getParams();
            if (param != null) {
                location = param.location;
            }
        }

        if (location == null || location.isEmpty()) {
            return poiInfos;
        }

        // Each location yields at most one POI, taken from its first feature whose text is
        // non-empty.
        for (GalleryIntentionResult.Location local : location) {
            // 取具体地址信息
            String country = local.country;
            String adminArea = local.adminArea;
            String locality = local.locality;
            String subLocality = local.subLocality;

            List<GalleryIntentionResult.FeatureString> featureString = local.featureString == null
                ? Collections.emptyList() : local.featureString;
            String poiInfo = NULL;
            for (GalleryIntentionResult.FeatureString feature : featureString) {
                String featureText = feature.featureText;
                if (featureText != null && !NULL.equals(featureText)) {
                    // Strips the location's own country, admin area, locality and sub-locality
                    // names, along with two fixed words. A null part becomes the empty string,
                    // which leaves the text unchanged. Example: feature text "CityPark" with
                    // locality "City" gives "Park". A text stripped to nothing is dropped below.
                    poiInfo = featureText.replace(country == null ? NULL : country, NULL)
                        .replace(adminArea == null ? NULL : adminArea, NULL)
                        .replace(locality == null ? NULL : locality, NULL)
                        .replace(subLocality == null ? NULL : subLocality, NULL).replace("景区", NULL)
                        .replace("的", "");
                    break;
                }
            }

            if (!TextUtils.isEmpty(poiInfo)) {
                poiInfos.add(poiInfo);
            }
        }

        return poiInfos;
    }

    /**
     * 提取json中的地址信息
     *
     * @param jsonStr json array string
     * @param propertyName property
     * @return List<String> string list
     */
    private List<String> extAddressInfo(String jsonStr, String propertyName) {
        // Walks the shape [{value: [{address: [{value: text}]}]}] and collects every non-empty
        // innermost text in order. An outer element without a value array, or a middle one without
        // an address array, is skipped. Getting no array at all gives an empty list.
        JsonArray jsonArray = JsonUtil.getJsonArray(jsonStr);

        List<String> valueList = new ArrayList<>();
        if (jsonArray == null) {
            return valueList;
        }
        for (int firstIndex = 0; firstIndex < jsonArray.size(); firstIndex++) {
            JsonArray subArray = Optional.ofNullable(
                    jsonArray.get(firstIndex).getAsJsonObject())
                .map(object -> object.get("value"))
                .map(JsonElement::getAsJsonArray)
                .orElse(null);
            if (subArray != null) {
                for (int secondIndex = 0; secondIndex < subArray.size(); secondIndex++) {
                    JsonArray finalArray = Optional.ofNullable(
                            subArray.get(secondIndex).getAsJsonObject())
                        .map(object -> object.get("address"))
                        .map(JsonElement::getAsJsonArray)
                        .orElse(null);
                    if (finalArray != null) {
                        JsonObject jsonObject;
                        String value;
                        for (int thirdIndex = 0; thirdIndex < finalArray.size(); thirdIndex++) {
                            jsonObject = finalArray.get(thirdIndex).getAsJsonObject();
                            if (jsonObject != null) {
                                value = jsonObject.get("value").getAsString();
                                if (!TextUtils.isEmpty(value)) {
                                    valueList.add(value);
                                }
                            }
                        }
                    }
                }
            }
        }
        return valueList;
    }
}
