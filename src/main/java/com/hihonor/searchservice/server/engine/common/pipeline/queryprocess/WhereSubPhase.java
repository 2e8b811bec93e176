/*
 * Turns place information in a query into address entities, and those entities into one bool query
 * over the local location fields. getEntities runs a one-step task flow with ExtractAddressEntity,
 * using the NLU params captured at construction and the semantic info. createQuery then builds
 * either must or should clauses, depending on the Occur fixed at construction. Each entity adds
 * one clause per non-empty POI, then clauses for sub-locality, locality, admin area and country.
 * The finished query is named spaceRecall.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryprocess;

import com.hihonor.searchservice.basic.server.engine.search.data.entity.AddressEntity;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractAddressEntity;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.DefaultsQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WhereSubPhase extends CreateMultimodalSubPhase<AddressEntity> {
    private static final String TAG = "WhereSubPhase";

    /**
     * Reassigned on every getEntities call, so it holds only the latest result.
     */
    private List<AddressEntity> addressEntities;

    private GalleryIntentionResult.Params nluParams;

    /**
     * Fixed at construction; it chooses which clause type createQuery uses.
     */
    private Occur occur;

    /**
     * construct with multimodal query context
     *
     * @param multimodalQueryContext multimodal query context
     * @param occur occur
     */
    public WhereSubPhase(MultimodalQueryContext multimodalQueryContext, Occur occur) {
        super(multimodalQueryContext);
        this.nluParams = multimodalQueryContext.getNluParams();
        this.occur = occur;
    }

    @Override
    protected List<AddressEntity> getEntities(MultiSemanticInfo multiSemanticInfo) {
        addressEntities = new ArrayList<>();

        // One sequential phase with a single ExtractAddressEntity step reads the two named inputs
        // and publishes addressEntity, which execute returns.
        AddressEntity addressEntity = Task.<AddressEntity>of(taskBuilder -> taskBuilder.name("parseWhere")
                .context(new TaskContext())
                .input("nluParams", nluParams)
                .input("multiSemanticInfo", multiSemanticInfo)
                .mainStep(maintaskBuilder -> maintaskBuilder.sequence(
                        phaseBuilder ->
                                phaseBuilder.name("where")
                                        .outPutName("addressEntity")
                                        .steps(
                                                new ExtractAddressEntity("nluParams",
                                                        "multiSemanticInfo",
                                                        needParse())))))
                .execute();

        // The result is added even when it is null; both query builders skip null entries.
        addressEntities.add(addressEntity);

        return addressEntities;
    }

    @Override
    protected boolean needParse() {
        // Delegates to the query's parseWhere flag; the flag is also handed to the extraction
        // step.
        return multimodalQueryContext.query().parseWhere();
    }

    @Override
    protected List<AddressEntity> parseEntities() {
        // Runs the same task flow, with null as the semantic info input.
        return getEntities(null);
    }

    @Override
    public Query createQuery(List<AddressEntity> entities) {
        return createQueryByEntities(entities, occur);
    }

    /**
     * Picks the builder from occur. The default branch is reached only by a constant other than
     * MUST or SHOULD; it logs and returns null.
     */
    public static Query createQueryByEntities(List<AddressEntity> entities, Occur occur) {
        Query query;
        switch (occur) {
            case SHOULD:
                query = createShouldQuery(entities);
                break;
            case MUST:
                query = createMustQuery(entities);
                break;
            default:
                query = null;
                DSLog.it(TAG, "This create address query occur does not exist!");
                break;
        }
        return query;
    }

    /**
     * Adds every clause as a must clause of one shared bool query, so the clauses from all
     * entities sit side by side. Entities that are null or have an empty address term are skipped.
     * If every entity is skipped, the result is a bool query with no clauses, not null.
     */
    protected static Query createMustQuery(List<AddressEntity> entities) {
        // 空间召回
        BoolQuery.Builder queryBuilder = new BoolQuery.Builder();
        for (AddressEntity addressEntity : entities) {
            if (addressEntity == null || TextUtils.isEmpty(addressEntity.getAddressTerm())) {
                continue;
            }

            // POI精准匹配
            List<String> poi = addressEntity.getPoi();
            // 标识poi精准匹配是否已命中
            boolean isPoiExactMatched = false;
            // Each non-empty POI gets its own clause across both the feature-name and thoroughfare
            // fields.
            if (!poi.isEmpty()) {
                for (String poiItem : poi) {
                    if (!TextUtils.isEmpty(poiItem)) {
                        DefaultsQuery queryGroup = DefaultsQuery.of(m ->
                                m.fields(Arrays.asList("local_feature_name",
                                        "local_thoroughfare")).query(poiItem));
                        queryGroup.setQueryName("exactAddressRecall");
                        queryBuilder.must(queryGroup.toQuery());
                        isPoiExactMatched = true;
                    }
                }
            }

            // These flags record that a clause was added, not that any document matched.
            boolean isSubLocalityMatched = false;
            String subLocality = addressEntity.getSubLocality();
            if (!TextUtils.isEmpty(subLocality)) {
                // 子地点精准匹配
                DefaultsQuery queryGroup = DefaultsQuery.of(m ->
                        m.fields(Collections.singletonList("local_sub_locality")).query(subLocality));
                // The sub-locality clause is named exactAddressRecall only when no POI clause came
                // before it.
                queryGroup.setQueryName(isPoiExactMatched
                        ? "fuzzySubLocalityRecall" : "exactAddressRecall");
                queryBuilder.must(queryGroup.toQuery());
                // 子地点已匹配
                isSubLocalityMatched = true;
            }

            String locality = addressEntity.getLocality();
            if (!TextUtils.isEmpty(locality)) {
                // 市级地点模糊匹配
                DefaultsQuery queryGroup = DefaultsQuery.of(m ->
                        m.fields(Collections.singletonList("local_locality")).query(locality));
                // For example, an entity with a POI and a locality names this clause
                // fuzzyLocalityRecall, while an entity with only a locality names it
                // exactAddressRecall.
                queryGroup.setQueryName(isPoiExactMatched || isSubLocalityMatched
                                ? "fuzzyLocalityRecall" : "exactAddressRecall");
                queryBuilder.must(queryGroup.toQuery());
            }

            String adminArea = addressEntity.getAdminArea();
            // The admin area and country clauses get no query name of their own.
            if (!TextUtils.isEmpty(adminArea)) {
                // 省级地点模糊匹配
                queryBuilder.must(q -> q.defaults(m ->
                        m.fields(Collections.singletonList("local_admin_area")).query(adminArea)));
            }

            String country = addressEntity.getCountry();
            if (!TextUtils.isEmpty(country)) {
                // 国家请求词模糊匹配
                queryBuilder.must(q -> q.defaults(m ->
                        m.fields(Collections.singletonList("local_country_name")).query(country)));
            }
        }
        // 标记为空间召回
        queryBuilder.queryName("spaceRecall");

        // The query is named spaceRecall even when no clause was added.
        return queryBuilder.build().toQuery();
    }

    /**
     * Mirrors createMustQuery step for step, including the skip rules and clause names, but adds
     * every clause as a should clause.
     */
    protected static Query createShouldQuery(List<AddressEntity> entities) {
        // 空间召回
        BoolQuery.Builder queryBuilder = new BoolQuery.Builder();
        for (AddressEntity addressEntity : entities) {
            if (addressEntity == null || TextUtils.isEmpty(addressEntity.getAddressTerm())) {
                continue;
            }

            // POI精准匹配
            List<String> poi = addressEntity.getPoi();
            // 标识poi精准匹配是否已命中
            boolean isPoiExactMatched = false;
            if (!poi.isEmpty()) {
                for (String poiItem : poi) {
                    if (!TextUtils.isEmpty(poiItem)) {
                        DefaultsQuery queryGroup = DefaultsQuery.of(m ->
                                m.fields(Arrays.asList("local_feature_name",
                                        "local_thoroughfare")).query(poiItem));
                        queryGroup.setQueryName("exactAddressRecall");
                        queryBuilder.should(queryGroup.toQuery());
                        isPoiExactMatched = true;
                    }
                }
            }

            boolean isSubLocalityMatched = false;
            String subLocality = addressEntity.getSubLocality();
            if (!TextUtils.isEmpty(subLocality)) {
                // 子地点精准匹配
                DefaultsQuery queryGroup = DefaultsQuery.of(m ->
                        m.fields(Collections.singletonList("local_sub_locality")).query(subLocality));
                queryGroup.setQueryName(isPoiExactMatched
                        ? "fuzzySubLocalityRecall" : "exactAddressRecall");
                queryBuilder.should(queryGroup.toQuery());
                // 子地点已匹配
                isSubLocalityMatched = true;
            }

            String locality = addressEntity.getLocality();
            if (!TextUtils.isEmpty(locality)) {
                // 市级地点模糊匹配
                DefaultsQuery queryGroup = DefaultsQuery.of(m ->
                        m.fields(Collections.singletonList("local_locality")).query(locality));
                queryGroup.setQueryName(isPoiExactMatched || isSubLocalityMatched
                        ? "fuzzyLocalityRecall" : "exactAddressRecall");
                queryBuilder.should(queryGroup.toQuery());
            }

            String adminArea = addressEntity.getAdminArea();
            if (!TextUtils.isEmpty(adminArea)) {
                // 省级地点模糊匹配
                queryBuilder.should(q -> q.defaults(m ->
                        m.fields(Collections.singletonList("local_admin_area")).query(adminArea)));
            }

            String country = addressEntity.getCountry();
            if (!TextUtils.isEmpty(country)) {
                // 国家请求词模糊匹配
                queryBuilder.should(q -> q.defaults(m ->
                        m.fields(Collections.singletonList("local_country_name")).query(country)));
            }
        }
        // 标记为空间召回
        queryBuilder.queryName("spaceRecall");

        return queryBuilder.build().toQuery();
    }

    @Override
    protected String getPhaseName() {
        return TAG;
    }

    /**
     * Clause type for createQueryByEntities: MUST selects createMustQuery and SHOULD selects
     * createShouldQuery.
     */
    public enum Occur {
        MUST, SHOULD
    }
}
