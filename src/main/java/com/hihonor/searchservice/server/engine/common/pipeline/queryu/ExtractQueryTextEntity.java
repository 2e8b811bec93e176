/*
 * Builds the QueryTextEntity for a search query inside a task flow. execute gathers the people,
 * time, address and tag entities and the processed and original query text, taking each from a
 * context variable and falling back to the step input, then parseEntity derives the rest.
 * parseEntity stores two similarity signals in the context and strips people, time and address
 * terms from the processed text to form the clip text. It also builds a separate certificate text,
 * classifies the clip text with ClipQueryParser and fetches a text vector through ClipManager. The
 * static helpers rewrite a string term by term, except updateAddressEntity, which changes the
 * address entity in place before the address step reads it.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryu;

import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.engine.search.data.TextFeature;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.AddressEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.PeopleEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.QueryTextEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TagEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.basic.server.engine.search.queryu.QueryProcessHelper;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.QueryRewriter;
import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.ClipQueryParser;
import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.NormalizedClipParser;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.ability.clip.ClipManager;
import com.hihonor.searchservice.server.engine.gallery.pipeline.filter.SemanticSimilarity;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 提取查询文本实体.
 */
public class ExtractQueryTextEntity extends TaskStep<QueryTextEntity> {
    /**
     * Context key under which the built entity is stored; also passed to the superclass as this
     * step's output key.
     */
    public static final String OUTPUT_KEY = "queryTextEntity";

    /**
     * Context key for the Boolean flag computed in parseEntity from the fuzzy and people rewrites.
     */
    public static final String FUZZY_SIM_KEY = "fuzzyNonSimilarity";

    /**
     * Context key for the value returned by SemanticSimilarity.initSimilarity.
     */
    public static final String INIT_SIM_KEY = "initSimilarity";

    private static final String TAG = "ExtractQueryTextEntity";

    /**
     * Handed to ClipManager when the text vector is requested.
     */
    private final QueryParseContext queryParseContext;

    /**
     * 去除搜索无关字符的语义实体，包括人物.
     */
    private PeopleEntity peopleEntity;

    /**
     * 去除搜索无关字符的语义实体，包括时间.
     */
    private TimeEntity timeEntity;

    /**
     * 去除搜索无关字符的语义实体，包括地点.
     */
    private AddressEntity addressEntity;

    /**
     * 去除搜索无关字符的语义实体，包括标签.
     */
    private TagEntity tagEntity;

    /**
     * nlu处理后的query text.<p>如：今天|我和女儿在北京动物园的照片
     */
    private String processedText;

    /**
     * 原始query text.
     */
    private String originText;

    public ExtractQueryTextEntity(QueryParseContext queryParseContext) {
        super(TAG, OUTPUT_KEY);
        this.queryParseContext = queryParseContext;
    }

    @Override
    protected QueryTextEntity execute(TaskContext context, TaskCancelToken token) {
        // Each input is read from the context when present and from the step input otherwise; all
        // six fields must be set here before parseEntity runs, because it reads the fields rather
        // than parameters.
        this.addressEntity = context.containsVar("addressEntity") ?
            (AddressEntity) context.getVar("addressEntity") : (AddressEntity) getInput("addressEntity");
        this.timeEntity = context.containsVar(ExtractTimeEntity.OUTPUT_KEY)
            ? (TimeEntity) context.getVar(ExtractTimeEntity.OUTPUT_KEY)
            : (TimeEntity) getInput(ExtractTimeEntity.OUTPUT_KEY);
        this.peopleEntity = context.containsVar("peopleEntity")
            ? (PeopleEntity) context.getVar("peopleEntity") : (PeopleEntity) getInput("peopleEntity");
        this.tagEntity = context.containsVar(ExtractTagEntity.OUTPUT_KEY)
            ? (TagEntity) context.getVar(ExtractTagEntity.OUTPUT_KEY)
            : (TagEntity) getInput(ExtractTagEntity.OUTPUT_KEY);
        this.processedText = context.containsVar("processedText")
            ? (String) context.getVar("processedText") : (String) getInput("processedText");
        this.originText = context.containsVar("originText")
                ? (String) context.getVar("originText") : (String) getInput("originText");
        QueryTextEntity entity = parseEntity(context);
        context.putVar(OUTPUT_KEY, entity);
        return entity;
    }

    private QueryTextEntity parseEntity(TaskContext context) {
        // One rewriter serves three rewrites of processedText, which differ in the boolean flag
        // and in whether people names and relations are passed.
        QueryRewriter queryRewriter = new QueryRewriter(timeEntity, addressEntity);
        // 初步得到去除时间和地点意图后的文本
        String timeAddrDelRes = queryRewriter.rewrite(processedText, false);
        context.putVar(INIT_SIM_KEY, SemanticSimilarity.initSimilarity(
            processedText, timeAddrDelRes, peopleEntity, timeEntity, addressEntity));
        // 对查询query进行处理，得到去除地点时间词语后取的文本
        String fuzzyTimeAddrDelRes = queryRewriter.rewrite(processedText, true);
        // 如果仅包含冗余词汇 || 去除人物意图词后的文本为空
        context.putVar(FUZZY_SIM_KEY, TextUtils.isEmpty(fuzzyTimeAddrDelRes)
            || TextUtils.isEmpty(queryRewriter.rewrite(processedText, peopleEntity.getNames(),
            peopleEntity.getRelations(), true)));

        // clipText starts as processedText and passes through the people, time and address steps
        // in that order, each step taking the previous output.
        String clipText = processedText;
        if (peopleEntity.isAppellationRestricted()) {
            // Runs before any people stripping, so it sees the full processed text; it rewrites
            // addressEntity, which the address step below then uses.
            updateAddressEntity(clipText, addressEntity, peopleEntity);
            clipText = peopleQueryProcess(peopleEntity, clipText);
        }
        if (timeEntity.isTimeRestricted()) {
            clipText = timeQueryProcess(timeEntity, clipText);
        }
        if (addressEntity.isAddressRestricted()) {
            clipText = addressQueryProcess(addressEntity, clipText);
        }

        // Stays empty unless certificate tags exist; it is derived from processedText, not
        // clipText, so people terms remain in it.
        String certificateTagText = "";
        if (tagEntity != null && tagEntity.getCertificateTags() != null
            && !tagEntity.getCertificateTags().isEmpty()) {
            certificateTagText = getCertificateTagText(processedText, timeEntity, addressEntity, tagEntity);
        }
        // Classified from the final clipText; empty text gives an empty type.
        String fullSearchType = extTextType(clipText);
        // 全拼类型不需要提取向量
        TextFeature textVector = null;
        // No vector is requested for empty clip text or for the tagPlus type, and textVector then
        // stays null in the entity.
        if (!TextUtils.isEmpty(clipText) && !"tagPlus".equals(fullSearchType)) {
            textVector = ClipManager.getInstance().getTextVectorWithDfx(clipText, queryParseContext);
        }

        QueryTextEntity entity = new QueryTextEntity.Builder(originText)
            .clipText(clipText, textVector)
            .processedText(processedText)
            .certificateText(certificateTagText)
            .type(fullSearchType).build();

        context.putVar(OUTPUT_KEY, entity);
        return entity;
    }

    /**
     * getCertificateTagText.
     *
     * @param processedText processedText
     * @param timeEntity timeEntity
     * @param addressEntity addressEntity
     * @param tagEntity tagEntity
     * @return certificateTagText
     */
    public static String getCertificateTagText(String processedText,
        TimeEntity timeEntity, AddressEntity addressEntity, TagEntity tagEntity) {
        // Follows the clip pipeline without the people step: time terms, then address terms, then
        // each non-empty certificate tag are removed through QueryProcessHelper rather than this
        // class's helpers. A direct caller with no certificate tags gets the text after time and
        // address removal only.
        String ocrText = processedText;
        if (timeEntity.isTimeRestricted()) {
            ocrText = QueryProcessHelper.timeQueryProcess(timeEntity, ocrText);
        }
        if (addressEntity.isAddressRestricted()) {
            ocrText = QueryProcessHelper.addressQueryProcess(addressEntity, ocrText);
        }
        if (tagEntity.getCertificateTags() != null && !tagEntity.getCertificateTags().isEmpty()) {
            List<String> certificateTags = tagEntity.getCertificateTags();
            for (String tag : certificateTags) {
                if (!TextUtils.isEmpty(tag)) {
                    ocrText = QueryProcessHelper.getNormalizedClipText(ocrText, tag);
                }
            }
        }
        DSLog.dt(TAG, "ocrText:%s", ocrText);
        return ocrText;
    }

    /**
     * 时间去除后，用“桥接词”替换时间关键词的语义切分.
     *
     * @param queryText queryText
     */
    public static String timeQueryProcess(TimeEntity timeEntity, String queryText) {
        String clipText = queryText;
        // Each non-empty semantic term is replaced in turn, so a later term is matched against
        // text already rewritten by earlier ones; an empty term list returns queryText unchanged.
        List<String> timeText = timeEntity.getSemanticsTerms();
        for (String timeTerm : timeText) {
            if (!TextUtils.isEmpty(timeTerm)) {
                clipText = getNormalizedClipText(clipText, timeTerm);
            }
        }
        DSLog.dt(TAG, "replaced time query:%s", clipText);
        return clipText;
    }

    /**
     * 人物去除后，用“桥接词”替换人物关键词的语义切分.
     *
     * @param peopleEntity peopleEntity
     * @param queryText queryText
     */
    public static String peopleQueryProcess(PeopleEntity peopleEntity, String queryText) {
        String clipText = queryText;
        // Names and relations that appear in the configured appellation list are left in the text;
        // every other name, then every other relation, goes through getNormalizedClipText.
        List<String> appellations = Hyperparameter.getInstance().getAppellations();
        List<String> names = peopleEntity.getNames();
        for (String name : names) {
            if (appellations.contains(name)) {
                continue;
            }
            clipText = getNormalizedClipText(clipText, name);
        }
        List<String> relations = peopleEntity.getRelations();
        for (String relation : relations) {
            if (appellations.contains(relation)) {
                continue;
            }
            clipText = getNormalizedClipText(clipText, relation);
        }
        DSLog.dt(TAG, "replaced people query:%s", clipText);
        return clipText;
    }

    /**
     * 地点去除后，用“桥接词”替换地点关键词的语义切分.
     *
     * @param addressEntity addressEntity
     * @param queryText addressQueryText
     */
    public static String addressQueryProcess(AddressEntity addressEntity, String queryText) {
        // Country, admin area, locality and sub-locality are applied in that order, each to the
        // previous result, and each is skipped when empty.
        String clipText = queryText;
        String country = addressEntity.getCountry();
        if (!TextUtils.isEmpty(country)) {
            clipText = getNormalizedClipText(clipText, country);
        }
        String adminArea = addressEntity.getAdminArea();
        if (!TextUtils.isEmpty(adminArea)) {
            clipText = getNormalizedClipText(clipText, adminArea);
        }
        String locality = addressEntity.getLocality();
        String addressTerm = addressEntity.getAddressTerm();
        // When a locality exists and the address term equals the literal 老家, that literal is
        // replaced instead of the locality value; without a locality, neither is touched.
        if (!TextUtils.isEmpty(locality) && "老家".equals(addressTerm)) {
            clipText = getNormalizedClipText(clipText, "老家");
        } else if (!TextUtils.isEmpty(locality)) {
            clipText = getNormalizedClipText(clipText, locality);
        }
        String subLocality = addressEntity.getSubLocality();
        if (!TextUtils.isEmpty(subLocality)) {
            clipText = getNormalizedClipText(clipText, subLocality);
        }
        DSLog.dt(TAG, "replaced address query:%s", clipText);
        return clipText;
    }

    /**
     * 用占位词替换关键词后做归一化切分，无切分结果时直接去除关键词.
     */
    private static String getNormalizedClipText(String queryText, String keyword) {
        // Empty or null text is returned unchanged. If keyword is null, replace throws a
        // NullPointerException.
        if (TextUtils.isEmpty(queryText)) {
            return queryText;
        }
        // Example: queryText "a b北京c" with keyword "北京" becomes "a bkeyTermc", then "abkeyTermc"
        // once spaces are removed, and that string is parsed.
        String clipText = queryText.replace(keyword, "keyTerm");
        clipText = clipText.replace(" ", "");
        Map<String, List<String>> res = NormalizedClipParser.getInstance().parserQuery(clipText);

        DSLog.dt(TAG, () -> "normalized clipText res:" + res.toString());

        // Fallback result with the keyword simply deleted: in the example, "abc". It is returned
        // when the parser gives nothing or no wildcard:15 entry.
        String normalizedQueryText = clipText.replace("keyTerm", "");
        if (res.isEmpty()) {
            return normalizedQueryText;
        }
        // computeIfAbsent inserts an empty list into the parser's map when the key is missing, and
        // the empty check then returns the fallback. Otherwise the entries are joined in order
        // without separators, and the placeholder is not restored.
        List<String> result = res.computeIfAbsent("wildcard:15", k -> new ArrayList<>());
        if (result.isEmpty()) {
            return normalizedQueryText;
        }
        StringBuilder builder = new StringBuilder();
        for (String item : result) {
            builder.append(item);
        }
        return builder.toString();
    }

    /**
     * Names and relations shorter than this are not stripped in updateAddressEntity, so
     * single-character terms do not affect which POIs are kept.
     */
    private static final int MIN_NAME_LENGTH = 2;

    /**
     * 人物中有称谓时，去除人物名词.
     *
     * <p>1. 人物中有称谓，如：最新|xx姐姐|的照片，需要去除人物名词，防止和位置冲突导致的图片过滤<p>
     * 2. 去除人物词后文本中不再包含的POI，需从地点实体中删除该值，使其不参与过滤<p>
     *
     * @param clipQueryText addressQueryText
     * @param addressEntity address
     * @param peopleEntity people
     */
    public static void updateAddressEntity(String clipQueryText,
        AddressEntity addressEntity, PeopleEntity peopleEntity) {
        // Returns without changes when the entity is null or has no address term or no POIs.
        if (addressEntity == null) {
            return;
        }
        String adrTerm = addressEntity.getAddressTerm();
        if (TextUtils.isEmpty(adrTerm)) {
            return;
        }
        List<String> poi = addressEntity.getPoi();

        if (poi == null || poi.isEmpty()) {
            return;
        }

        // Removal here is a plain String.replace with the empty string, not the normalized clip
        // rewrite.
        String clipText = clipQueryText;
        for (String name : peopleEntity.getNames()) {
            if (name.length() >= MIN_NAME_LENGTH) {
                clipText = clipText.replace(name, "");
            }
        }
        for (String relation : peopleEntity.getRelations()) {
            if (relation.length() >= MIN_NAME_LENGTH) {
                clipText = clipText.replace(relation, "");
            }
        }

        // Example: poi [A, B] and adrTerm "AB"; if only B disappeared after people terms were
        // stripped, removePoi is [B], adrTerm becomes "A" and poi becomes [A]. Removed POIs are
        // collected first, so poi is not changed while it is being iterated.
        List<String> removePoi = new ArrayList<>();
        for (String keyInfo : poi) {
            if (!clipText.contains(keyInfo)) {
                removePoi.add(keyInfo);
            }
        }
        for (String removedPoi : removePoi) {
            adrTerm = adrTerm.replace(removedPoi, "");
        }
        int size = poi.size();
        // The list obtained from getPoi is shrunk through remove and then set back together with
        // the rewritten address term.
        removePoi.forEach(poi::remove);
        DSLog.it(TAG, "POI size: %s -> %s", size, poi.size());
        addressEntity.setAddressTerm(adrTerm);
        addressEntity.setPoi(poi);
    }

    /**
     * extTextType.
     *
     * @param text text
     * @return words
     */
    public static String extTextType(String text) {
        // Returns the first key in the iteration order of ClipQueryParser's result map, or an
        // empty string when the text is empty or nothing is parsed.
        if (com.hihonor.smartsearch.dev.util.TextUtils.isEmpty(text)) {
            DSLog.wt(TAG, "get ft-type failed, query is null.");
            return "";
        }
        Map<String, List<String>> res = ClipQueryParser.getInstance().parserQuery(text);
        DSLog.dt(TAG, () -> "clip-parser res:" + res.toString());
        if (res.isEmpty()) {
            return "";
        }
        for (String key : res.keySet()) {
            return key;
        }
        return "";
    }
}
