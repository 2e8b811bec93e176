/*
 * Defines the search-index schema for a generic item record, plus static factories that build
 * text, date and name field forms. Each factory attaches the query clauses the search engine runs
 * against that field. getCommonSchema assembles the item's fields from those factories and from
 * direct StringFieldForm and StoreFieldForm instances, fixing per field whether it is stored,
 * searchable, sortable or fetched. The field-name constants are the same strings CommonSchema uses
 * as keys, so data written through its setters lands in the fields declared here. Loading the
 * class registers CommonItem with GsonEx, and self() closes the generic setter chain inherited
 * from CommonSchema.
 */
package com.hihonor.searchservice.common.transport;

import com.hihonor.smartsearch.dev.index.DateIndexForm;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.PrimaryKeyFieldForm;
import com.hihonor.smartsearch.dev.index.SortedFieldForm;
import com.hihonor.smartsearch.dev.index.StoreFieldForm;
import com.hihonor.smartsearch.dev.index.StringFieldForm;
import com.hihonor.smartsearch.dev.index.TextFieldForm;
import com.hihonor.smartsearch.dev.querydsl.ContainsQuery;
import com.hihonor.smartsearch.dev.querydsl.Operator;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.List;

/**
 * CommonItem binds CommonSchema's type parameter to itself, so every inherited setter returns a
 * CommonItem and calls can be chained.
 */
public class CommonItem extends CommonSchema<CommonItem> {

    private static final long serialVersionUID = 0;

    /**
     * Field-name keys. Each string must equal the matching key in CommonSchema and the name used
     * in getCommonSchema, or stored values and index fields stop lining up.
     */
    public static final String DOMAIN_NAME = "domainName";

    public static final String ALTERNATE_NAME = "alternateName";

    public static final String KEYWORDS = "keywords";

    public static final String KEYWORDS_PROB = "keywordsProb";

    public static final String TITLE = "title";

    public static final String SUB_TITLE = "subTitle";

    public static final String CATEGORY = "category";

    public static final String DESCRIPTION = "description";

    public static final String CONVERSATION_ID = "conversationId";

    public static final String DATE_CREATE = "dateCreate";

    public static final String THUMBNAIL_URL = "thumbnailUrl";

    public static final String THUMBNAIL_DATA = "thumbnailData";

    public static final String DARK_MODE_ICON = "darkModeIcon";

    public static final String URL = "url";

    public static final String VALIDATE_URL = "validate_url";

    public static final String IS_VISIBLE = "is_visible";

    public static final String PACKAGE_NAME = "pkgname";

    public static final String USER_ID = "user_id";

    public static final String CONTENT = "content";

    public static final String DATE_CREATE_DISPLAY = "dateCreateDisplay";

    public static final String CONTENT_TYPE = "contentType";

    public static final String POTENTIAL_ACTION = "potentialAction";

    public static final String EXTENSION_FIELD_FIRST = "extensionFieldFirst";

    public static final String EXTENSION_FIELD_SECOND = "extensionFieldSecond";

    public static final String DOMAIN = "domain";

    public static final String IDENTIFIER = "identifier";

    public static final String APP_NAME_SYNONYM = "app_name_synonym";

    static {
        // Runs once when the class is initialized, so GsonEx handles CommonItem with the IndexData
        // serializer only after this class has been loaded.
        GsonEx.registerTypeAdapter(CommonItem.class, IndexData.D_SERIALIZER);
    }

    public CommonItem() {
    }

    /**
     * Passes existing IndexData to the superclass so the inherited getters can read its fields.
     */
    public CommonItem(IndexData data) {
        super(data);
    }

    /**
     * Builds a fresh list on every call, so a caller may change the returned list without
     * affecting others. The order of the adds fixes the order of the forms, and identifier is
     * declared as the primary key.
     */
    public static List<IndexForm> getCommonSchema() {
        List<IndexForm> indexes = new ArrayList<>();
        indexes.add(new PrimaryKeyFieldForm(IDENTIFIER));
        // conversationId is stored with the record but not searchable.
        indexes.add(new StringFieldForm(CONVERSATION_ID, IndexForm.Store.YES, IndexForm.Search.NO));// id
        // Worked boosts: title 10 gives a match clause at 9.0 and prefix and phrase clauses at 10.
        // subTitle 8 gives 7.2 and 8, and alternateName 9 gives 8.1 and 9, so title carries the
        // highest weights of the three.
        indexes.add(setShortTextIndexForm(TITLE, "normalAnalyzer", true, 10f));// 标题
        indexes.add(setShortTextIndexForm(SUB_TITLE, "normalAnalyzer", true, 8f));// 副标题
        // domain uses SortedFieldForm with no further options.
        indexes.add(new SortedFieldForm(DOMAIN));// 资源标识
        indexes.add(new StringFieldForm(DOMAIN_NAME, IndexForm.Store.YES, IndexForm.Search.NO));// 资源名
        indexes.add(setShortTextIndexForm(ALTERNATE_NAME, "normalAnalyzer", true, 9f));
        // keywords are stored and searchable with only pretreatment enabled. Homonym, synonym,
        // phonetic and first-letter support are off, and no custom query builder is given.
        indexes.add(new StringFieldForm(KEYWORDS,
                IndexForm.Store.YES, IndexForm.Search.YES, IndexForm.IndexSupport.support(IndexForm.Homonym.NO,
                IndexForm.Synonym.NO, IndexForm.Phonetic.NO, IndexForm.PhoneticFirstLetter.NO,
                IndexForm.Pretreatment.YES),
                IndexForm.Sort.NO));
        // category enables homonym and phonetic support and supplies a single term clause with
        // phonetic, homonym, original and pretreatment set. setOriginal then marks the original
        // form case-insensitive, the same call the short text forms make.
        StringFieldForm categoryForm = new StringFieldForm(CATEGORY,
                IndexForm.Store.YES, IndexForm.Search.YES, IndexForm.IndexSupport.support(IndexForm.Homonym.YES,
                IndexForm.Synonym.NO, IndexForm.Phonetic.YES, IndexForm.PhoneticFirstLetter.NO,
                IndexForm.Pretreatment.YES),
                IndexForm.Sort.NO, b -> b.term(
                x -> x.phonetic(true).homonym(true).original(true).field(CATEGORY).pretreatment(true)));
        categoryForm.setOriginal(IndexForm.CaseInsensitive.YES);
        indexes.add(categoryForm);
        // contentType is stored and sortable but not searchable, with no analysis support at all.
        indexes.add(new StringFieldForm(CONTENT_TYPE, IndexForm.Store.YES, IndexForm.Search.NO,
                IndexForm.IndexSupport.supportNone(), IndexForm.Sort.YES));// 内容类型
        // dateCreate is searchable through the date range clause built by setDateIndexForm, and
        // sortable.
        indexes.add(setDateIndexForm(DATE_CREATE, IndexForm.Search.YES, IndexForm.Sort.YES));// 日期
        // description uses the long form: prefix and phrase clauses at boost 7 and no match
        // clause.
        indexes.add(setLongTextIndexForm(DESCRIPTION, "normalAnalyzer", 7f));// 描述
        // content has homonym and synonym support off and boost 7. The factory also turns fetching
        // off and caps the indexed length.
        indexes.add(setContentFieldForm(CONTENT, IndexForm.Homonym.NO, IndexForm.Synonym.NO, 7f));
        // Store-only fields are kept with the record but given no search or query settings here.
        indexes.add(new StoreFieldForm(KEYWORDS_PROB));
        indexes.add(new StoreFieldForm(THUMBNAIL_URL));// 缩略图
        indexes.add(new StoreFieldForm(THUMBNAIL_DATA));// 缩略图
        indexes.add(new StoreFieldForm(DARK_MODE_ICON));// 夜间模图标
        indexes.add(new StoreFieldForm(USER_ID));
        indexes.add(new StoreFieldForm(URL));// URL
        indexes.add(new StoreFieldForm(VALIDATE_URL));// 合法性
        indexes.add(new StringFieldForm(IS_VISIBLE, IndexForm.Store.YES, IndexForm.Search.NO));
        indexes.add(new StoreFieldForm(POTENTIAL_ACTION));
        // The two extension fields are stored but marked noFetch, the same setting
        // setContentFieldForm applies to content.
        IndexForm extensionFirstForm = new StoreFieldForm(EXTENSION_FIELD_FIRST);
        extensionFirstForm.setFetch(IndexForm.FetchConfig.noFetch());
        indexes.add(extensionFirstForm);
        IndexForm extensionSecondForm = new StoreFieldForm(EXTENSION_FIELD_SECOND);
        extensionSecondForm.setFetch(IndexForm.FetchConfig.noFetch());
        indexes.add(extensionSecondForm);
        return indexes;
    }

    /**
     * Defaults sort to Sort.NO and delegates to the five-argument overload, which in turn defaults
     * useSynonym to true.
     */
    public static TextFieldForm setShortTextIndexForm(String field, String analyzer, boolean phoneticFirstLetter,
            float boost) {
        return setShortTextIndexForm(field, analyzer, phoneticFirstLetter, IndexForm.Sort.NO, boost);
    }

    public static TextFieldForm setShortTextIndexForm(String field, String analyzer, boolean phoneticFirstLetter,
            IndexForm.Sort sort, float boost) {
        return setShortTextIndexForm(field, analyzer, phoneticFirstLetter, sort, boost, true);
    }

    /**
     * Builds a stored, searchable text field with all five index supports on. Its query builder
     * adds, in order: an AND match at 90% of boost that honours useSynonym, a case-insensitive
     * phonetic prefix at full boost, an exact phrase (slop 0) with the caller's first-letter flag,
     * and a second exact phrase through standardAnalyzer with homonym and phonetic matching. For
     * boost 10 the match runs at 9.0 and the rest at 10.
     */
    public static TextFieldForm setShortTextIndexForm(String field, String analyzer, boolean phoneticFirstLetter,
            IndexForm.Sort sort, float boost, boolean useSynonym) {
        TextFieldForm form = new TextFieldForm(field,
                IndexForm.Store.YES, IndexForm.Search.YES, sort, analyzer, IndexForm.IndexSupport.support(
                IndexForm.Homonym.YES, IndexForm.Synonym.YES, IndexForm.Phonetic.YES,
                IndexForm.PhoneticFirstLetter.YES, IndexForm.Pretreatment.YES),
                queryBuilder -> {
                    queryBuilder.match(x -> x.boost(boost * 0.9f).operator(Operator.And)
                            .synonym(useSynonym)
                            .field(field));
                    queryBuilder.prefix(x -> x.boost(boost)
                            .pretreatment(true)
                            .phonetic(true)
                            .original(true)
                            .isCaseInsensitive(true)
                            .field(field));
                    queryBuilder.matchPhrase(
                            x -> x.slop(0).boost(boost).field(field).sourceField(false)
                                    .phoneticFirstLetter(phoneticFirstLetter));
                    queryBuilder.matchPhrase(
                            x -> x.slop(0).boost(boost).field(field).sourceField(false).standard(true)
                                    .homonym(true).phoneticFirstLetter(phoneticFirstLetter).phonetic(true)
                                    .analyzer("standardAnalyzer"));
                    // The synonym term clause is added only when useSynonym is true; otherwise the
                    // match clause above carries synonym(false).
                    if (useSynonym) {
                        queryBuilder.term(
                                x -> x.synonym(true).sourceField(false).field(field).pretreatment(true));
                    }
                    // Only a field named exactly "app_name" gets the extra contains clause,
                    // limited here to non-Chinese input. field must be non-null, since equals is
                    // called on it when the builder runs.
                    if (field.equals("app_name")) {
                        queryBuilder.contains(
                                x -> x.field(field).support(ContainsQuery.Support.NOT_CHINESE));
                    }
                    return queryBuilder;
                });
        // Marks the original form case-insensitive. The hide-text variants below do not make this
        // call.
        form.setOriginal(IndexForm.CaseInsensitive.YES);
        return form;
    }

    /**
     * Unboosted short text with homonym, synonym and first-letter support off. Its query is an AND
     * match, a phonetic case-insensitive prefix with pretreatment, and an exact standardAnalyzer
     * phrase. Search is always YES here; the three-argument overload takes it as a parameter.
     */
    public static TextFieldForm setShortHideTextForm(String field, IndexForm.Sort sort) {
        return new TextFieldForm(field,
                IndexForm.Store.YES, IndexForm.Search.YES, sort, "normalAnalyzer", IndexForm.IndexSupport.support(
                IndexForm.Homonym.NO, IndexForm.Synonym.NO, IndexForm.Phonetic.YES, IndexForm.PhoneticFirstLetter.NO,
                IndexForm.Pretreatment.YES),
                queryBuilder -> queryBuilder
                .match(x -> x.operator(Operator.And).field(field))
                .prefix(x -> x.phonetic(true)
                        .isCaseInsensitive(true)
                        .field(field)
                        .pretreatment(true))
                .matchPhrase(
                        x -> x.slop(0).field(field).sourceField(false)
                                .standard(true)
                                .phonetic(true)
                                .analyzer("standardAnalyzer")));
    }

    /**
     * Same clause set as setShortHideTextForm, except that the match is phonetic, the prefix has
     * no pretreatment, and the original form is set case-insensitive.
     */
    public static TextFieldForm setShortOriginalTextForm(String field, IndexForm.Sort sort) {
        TextFieldForm form = new TextFieldForm(field,
                IndexForm.Store.YES, IndexForm.Search.YES, sort, "normalAnalyzer", IndexForm.IndexSupport.support(
                IndexForm.Homonym.NO, IndexForm.Synonym.NO, IndexForm.Phonetic.YES, IndexForm.PhoneticFirstLetter.NO,
                IndexForm.Pretreatment.YES),
                queryBuilder -> queryBuilder
                .match(x -> x.operator(Operator.And).phonetic(true).field(field))
                .prefix(x -> x.phonetic(true).isCaseInsensitive(true).field(field))
                .matchPhrase(
                        x -> x.slop(0).field(field).sourceField(false).standard(true)
                                .phonetic(true)
                                .analyzer("standardAnalyzer")));
        form.setOriginal(IndexForm.CaseInsensitive.YES);
        return form;
    }

    /**
     * Like the six-argument setShortTextIndexForm, but with a single phrase clause
     * (standardAnalyzer, no homonym or first-letter option) and a prefix without phonetic
     * matching. Its "app_name" contains clause is limited to numbers only instead of non-Chinese
     * input.
     */
    public static TextFieldForm setShortLabelTextForm(String field, String analyzer, IndexForm.Sort sort,
            float boost, boolean useSynonym) {
        TextFieldForm form = new TextFieldForm(field,
                IndexForm.Store.YES, IndexForm.Search.YES, sort, analyzer, IndexForm.IndexSupport.support(
                IndexForm.Homonym.YES, IndexForm.Synonym.YES, IndexForm.Phonetic.YES,
                IndexForm.PhoneticFirstLetter.YES, IndexForm.Pretreatment.YES),
                queryBuilder -> {
                    queryBuilder.match(x -> x.boost(boost * 0.9f).operator(Operator.And)
                            .synonym(useSynonym)
                            .field(field));
                    queryBuilder.prefix(x -> x.boost(boost)
                            .field(field)
                            .original(true)
                            .isCaseInsensitive(true)
                            .pretreatment(true));
                    queryBuilder.matchPhrase(
                            x -> x.slop(0).boost(boost).field(field).sourceField(false).standard(true)
                                    .phonetic(true)
                                    .analyzer("standardAnalyzer"));
                    if (useSynonym) {
                        queryBuilder.term(
                                x -> x.synonym(true).sourceField(false).field(field).pretreatment(true));
                    }
                    if (field.equals("app_name")) {
                        queryBuilder.contains(
                                x -> x.field(field).support(ContainsQuery.Support.NUMBER_ONLY));
                    }
                    return queryBuilder;
                });
        form.setOriginal(IndexForm.CaseInsensitive.YES);
        return form;
    }

    /**
     * Identical to the two-argument setShortHideTextForm except that searchability comes from the
     * search argument.
     */
    public static TextFieldForm setShortHideTextForm(String field, IndexForm.Sort sort, IndexForm.Search search) {
        return new TextFieldForm(field,
                IndexForm.Store.YES, search, sort, "normalAnalyzer", IndexForm.IndexSupport.support(
                IndexForm.Homonym.NO,
                IndexForm.Synonym.NO, IndexForm.Phonetic.YES, IndexForm.PhoneticFirstLetter.NO,
                IndexForm.Pretreatment.YES),
                queryBuilder -> queryBuilder
                .match(x -> x.operator(Operator.And).field(field))
                .prefix(x -> x.phonetic(true)
                        .isCaseInsensitive(true)
                        .field(field)
                        .pretreatment(true))
                .matchPhrase(
                        x -> x.slop(0).field(field).sourceField(false)
                                .standard(true)
                                .phonetic(true)
                                .analyzer("standardAnalyzer")));
    }

    /**
     * The caller supplies homonym and synonym support. The query has only a standard
     * case-insensitive prefix and an exact standardAnalyzer phrase, both at the given boost, and
     * no match clause.
     */
    public static TextFieldForm setContentFieldForm(String field, IndexForm.Homonym homonym,
            IndexForm.Synonym synonym, float boost) {
        TextFieldForm form = new TextFieldForm(field,
                IndexForm.Store.YES, IndexForm.Search.YES, IndexForm.Sort.NO, "normalAnalyzer",
                IndexForm.IndexSupport.support(homonym, synonym, IndexForm.Phonetic.YES,
                        IndexForm.PhoneticFirstLetter.NO, IndexForm.Pretreatment.YES),
                queryBuilder -> queryBuilder.prefix(
                        x -> x.boost(boost)
                                .standard(true)
                                .field(field)
                                .sourceField(false)
                                .isCaseInsensitive(true)
                                .pretreatment(true))
                        .matchPhrase(
                                x -> x.slop(0)
                                        .boost(boost)
                                        .field(field)
                                        .sourceField(false)
                                        .standard(true)
                                        .phonetic(true)
                                        .analyzer("standardAnalyzer")));
        // Applied after construction: fetching off, the standard analyzer only, and an index
        // length limit of 100000.
        form.setFetch(IndexForm.FetchConfig.noFetch());
        form.setOnlyStandardAnalyzer(true);
        form.setMaxIndexLength(100000);
        return form;
    }

    /**
     * Defaults sort to Sort.NO.
     */
    public static TextFieldForm setLongTextIndexForm(String field, String analyzer, float boost) {
        return setLongTextIndexForm(field, analyzer, IndexForm.Sort.NO, boost);
    }

    /**
     * Long text with homonym, synonym and phonetic support on and first-letter off. It is queried
     * by a case-insensitive prefix and an exact standardAnalyzer phrase at the same boost. Unlike
     * the short forms, it has no match clause and no setOriginal call.
     */
    public static TextFieldForm setLongTextIndexForm(String field, String analyzer, IndexForm.Sort sort, float boost) {
        return new TextFieldForm(field,
                IndexForm.Store.YES, IndexForm.Search.YES, sort, analyzer, IndexForm.IndexSupport.support(
                IndexForm.Homonym.YES, IndexForm.Synonym.YES, IndexForm.Phonetic.YES,
                IndexForm.PhoneticFirstLetter.NO, IndexForm.Pretreatment.YES),
                queryBuilder -> queryBuilder
                .prefix(
                        x -> x.boost(boost)
                                .isCaseInsensitive(true)
                                .field(field)
                                .pretreatment(true))
                .matchPhrase(
                        x -> x.slop(0).boost(boost).field(field).sourceField(false).standard(true)
                                .phonetic(true)
                                .analyzer("standardAnalyzer")));
    }

    /**
     * Unboosted long text with homonym and synonym off, using the same prefix and phrase clauses
     * as setLongTextIndexForm.
     */
    public static TextFieldForm setLongHideTextForm(String field, IndexForm.Sort sort) {
        return new TextFieldForm(field,
                IndexForm.Store.YES, IndexForm.Search.YES, sort, "normalAnalyzer",
                IndexForm.IndexSupport.support(IndexForm.Homonym.NO, IndexForm.Synonym.NO, IndexForm.Phonetic.YES,
                        IndexForm.PhoneticFirstLetter.NO, IndexForm.Pretreatment.YES),
                queryBuilder -> queryBuilder
                .prefix(
                        x -> x.isCaseInsensitive(true)
                                .field(field)
                                .pretreatment(true))
                .matchPhrase(
                        x -> x.slop(0).field(field).sourceField(false).standard(true)
                                .phonetic(true)
                                .analyzer("standardAnalyzer")));
    }

    /**
     * Defaults sort to Sort.NO.
     */
    public static DateIndexForm setDateIndexForm(String field, IndexForm.Search search) {
        return setDateIndexForm(field, search, IndexForm.Sort.NO);
    }

    /**
     * The only query clause is a range with isDate set, so date fields are queried by range and
     * never by text.
     */
    public static DateIndexForm setDateIndexForm(String field, IndexForm.Search search, IndexForm.Sort sort) {
        return new DateIndexForm(field,
                search, sort,
                queryBuilder -> queryBuilder
                        .range(x -> x.isDate(true).field(field)));
    }

    /**
     * Name fields have synonyms on and homonyms off. They are queried by an AND synonym match at
     * 90% of boost plus a synonym term clause with pretreatment; for boost 5 the match runs at
     * 4.5. There is no prefix or phrase clause.
     */
    public static TextFieldForm setPeopleNameIndexForm(String field, String analyzer, IndexForm.Sort sort,
            float boost) {
        TextFieldForm form = new TextFieldForm(field,
                IndexForm.Store.YES, IndexForm.Search.YES, sort, analyzer, IndexForm.IndexSupport.support(
                IndexForm.Homonym.NO, IndexForm.Synonym.YES, IndexForm.Phonetic.YES,
                IndexForm.PhoneticFirstLetter.NO, IndexForm.Pretreatment.YES),
                queryBuilder -> {
                    queryBuilder.match(x -> x.boost(boost * 0.9f)
                            .operator(Operator.And)
                            .synonym(true)
                            .field(field));
                    queryBuilder.term(
                            x -> x.synonym(true).sourceField(false).field(field).pretreatment(true));
                    return queryBuilder;
                });
        form.setOriginal(IndexForm.CaseInsensitive.YES);
        return form;
    }

    /**
     * Returns this, so CommonSchema setters yield a CommonItem.
     */
    @Override
    public CommonItem self() {
        return this;
    }

    /**
     * Interface fields, hence implicitly public static final string constants.
     */
    public interface PotentialAction {

        String POSITIONING = "positioning";

        String GUIDE = "guide";

        String CALL = "call";

        String MESSAGE = "message";
    }
}
