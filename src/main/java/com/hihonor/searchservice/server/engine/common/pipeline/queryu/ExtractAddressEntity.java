/*
 * Builds an address entity for the query as one task-flow step, from either multi-semantic info or
 * NLU location params. execute reads both inputs by key, first from the context and then from step
 * inputs. It prefers getEntity when semantic info exists, falls back to parseEntity when
 * parseWhere is set, and otherwise yields an empty entity. The result is both returned and stored
 * in the context under OUTPUT_KEY. nluParams and semanticInfo are instance fields assigned only
 * when their key is non-empty, so with an empty key a value set by an earlier execute call on the
 * same instance is kept.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryu;

import com.hihonor.searchservice.basic.server.engine.search.data.entity.AddressEntity;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.entity.EntityHelperInstance;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExtractAddressEntity extends TaskStep<AddressEntity> implements IExtractEntity<AddressEntity> {
    private static final String TAG = "ExtractAddressEntity";

    public static final String OUTPUT_KEY = "addressEntity";

    /**
     * When no semantic info is found, this decides between parsing the NLU params and returning an
     * empty entity.
     */
    private boolean parseWhere;

    private final String nluParamsKey;

    /**
     * The two-argument constructor sets this to empty, which stops execute from ever reading
     * semantic info.
     */
    private final String semanticInfoKey;

    private GalleryIntentionResult.Params nluParams;

    private MultiSemanticInfo semanticInfo;

    public ExtractAddressEntity(String nluParamsKey, String semanticInfoKey, boolean parseWhere) {
        super(TAG, OUTPUT_KEY);
        this.nluParamsKey = nluParamsKey;
        this.semanticInfoKey = semanticInfoKey;
        this.parseWhere = parseWhere;
    }

    public ExtractAddressEntity(String nluParamsKey, boolean parseWhere) {
        super(TAG, OUTPUT_KEY);
        this.nluParamsKey = nluParamsKey;
        this.semanticInfoKey = "";
        this.parseWhere = parseWhere;
    }

    @Override
    protected AddressEntity execute(TaskContext context, TaskCancelToken cancelToken) {
        if (!TextUtils.isEmpty(nluParamsKey)) {
            // A context variable wins over a step input with the same key. The cast throws
            // ClassCastException if the stored value has another type.
            nluParams = (GalleryIntentionResult.Params) (context.containsVar(nluParamsKey)
                    ? context.getVar(nluParamsKey)
                    : getInput(nluParamsKey));
        }
        if (!TextUtils.isEmpty(semanticInfoKey)) {
            semanticInfo = (MultiSemanticInfo) (context.containsVar(semanticInfoKey)
                    ? context.getVar(semanticInfoKey)
                    : getInput(semanticInfoKey));
        }

        AddressEntity entity;
        // Semantic info takes priority even when parseWhere is true. If its where list is empty,
        // getEntity returns an empty entity and the NLU params are not consulted at all.
        if (semanticInfo != null) {
            entity = getEntity(semanticInfo);
        } else if (parseWhere) {
            entity = parseEntity(nluParams);
        } else {
            entity = new AddressEntity.Builder().build();
        }
        // load to context
        context.putVar(OUTPUT_KEY, entity);
        return entity;
    }

    public AddressEntity getEntity(MultiSemanticInfo semanticInfo) {
        AddressEntity entity = new AddressEntity.Builder().build();
        // A null or empty where list gives an empty entity instead of an error.
        if (semanticInfo == null || semanticInfo.getWhere() == null || semanticInfo.getWhere().size() <= 0) {
            return entity;
        }
        // only the first non-null where is used
        for (MultiSemanticInfo.Where where : semanticInfo.getWhere()) {
            if (where == null) {
                continue;
            }
            entity = new AddressEntity.Builder()
                    .country(where.getCountry())
                    .adminArea(where.getAdminArea())
                    .locality(where.getLocality())
                    .subLocality(where.getSubLocality())
                    .poi(where.getPoi())
                    .addressTerm(where.getAddressTerm())
                    .build();
            break;
        }
        return entity;
    }

    /**
     * 提取地址实体
     *
     * @param nluParams NLU参数
     * @return 实体
     */
    @Override
    public AddressEntity parseEntity(GalleryIntentionResult.Params nluParams) {
        AddressEntity entity = new AddressEntity.Builder().build();
        if (nluParams == null || nluParams.location == null || nluParams.location.isEmpty()) {
            DSLog.it(TAG, "nlu-addressInfo is null.");
            return entity;
        }

        List<GalleryIntentionResult.Location> location = nluParams.location;
        // userOrigLocation is indexed in parallel with location in the fallback branch, so every
        // index that reaches that branch must also exist here.
        if (nluParams.userOrigLocation == null || nluParams.userOrigLocation.isEmpty()) {
            return entity;
        }

        String country = "";
        String adminArea = "";
        String locality = "";
        String subLocality = "";
        String addressTerm = "";
        List<String> poiList = new ArrayList<>();
        // For each administrative field, the first non-empty value across the locations wins. For
        // example, locations [{country empty, adminArea A}, {country C, adminArea B}] give country
        // C and adminArea A.
        for (int index = 0; index < location.size(); index++) {
            GalleryIntentionResult.Location result = location.get(index);
            if (result == null) {
                continue;
            }

            // get country area
            if (TextUtils.isEmpty(country)) {
                country = result.country;
            }

            // get province/city area
            if (TextUtils.isEmpty(adminArea)) {
                adminArea = result.adminArea;
            }

            // get city area
            if (TextUtils.isEmpty(locality)) {
                locality = result.locality;
            }

            // get district area
            if (TextUtils.isEmpty(subLocality)) {
                subLocality = result.subLocality;
            }

            // get poi
            List<GalleryIntentionResult.FeatureString> feature = result.featureString;
            // A missing featureString list is treated as empty.
            for (GalleryIntentionResult.FeatureString featureString
                    : feature == null ? Collections.<GalleryIntentionResult.FeatureString>emptyList() : feature) {
                // Only the first feature with non-empty text counts for each location, because the
                // loop breaks after it even when no poi remains.
                String featureText = featureString.featureText;
                if (TextUtils.isEmpty(featureText)) {
                    continue;
                }
                // feature 去掉行政区划后剩余的非空字符串即为poi
                String poi = featureText.replace(country == null ? "" : country, "")
                        .replace(adminArea == null ? "" : adminArea, "")
                        .replace(locality == null ? "" : locality, "")
                        .replace(subLocality == null ? "" : subLocality, "")
                        .replace("景区", "")
                        .replace("的", "");
                if (!TextUtils.isEmpty(poi)) {
                    poiList.add(poi);
                }
                // The break runs after the first non-empty text whether or not a poi was added.
                break;
            }

            // 生成addressTerm
            String type = result.type;
            // The location type picks a portrait list. Home and company terms are appended, so a
            // home location followed by a company location gives "家公司".
            if ("nsazw".equals(type)) {
                // computeIfAbsent stores an empty list under the key when it is missing, so the
                // result is never null and isEmpty is safe to call.
                List<String> homes = EntityHelperInstance.getInstance().getPortraitInfo()
                        .computeIfAbsent("DynamicSwitchHome", k -> Collections.emptyList());
                poiList.addAll(homes);
                if (!homes.isEmpty()) {
                    addressTerm += "家";
                }
                DSLog.it(TAG, "add homePoi:%s", homes.size());
            } else if ("nsazx".equals(type)) {
                List<String> companys = EntityHelperInstance.getInstance().getPortraitInfo()
                        .computeIfAbsent("DynamicSwitchCompany", k -> Collections.emptyList());
                poiList.addAll(companys);
                if (!companys.isEmpty()) {
                    addressTerm += "公司";
                }
                DSLog.it(TAG, "add companyPoi:%s", companys.size());
            } else if ("nsazv".equals(type)) {
                List<String> targetHometowns = EntityHelperInstance.getInstance().getPortraitInfo()
                        .computeIfAbsent("DynamicSwitchHometown", k -> Collections.emptyList());
                // The hometown fills locality only when no location supplied one, using the first
                // entry. It then replaces the whole address term instead of appending to it.
                boolean isNeedHomeTown = TextUtils.isEmpty(locality) && !targetHometowns.isEmpty();
                locality = isNeedHomeTown ? targetHometowns.get(0) : locality;
                addressTerm = isNeedHomeTown ? "老家" : addressTerm;
                DSLog.it(TAG, "add homeTownLocality:%s", isNeedHomeTown);
            } else {
                // 默认兜底
                if (TextUtils.isEmpty(addressTerm)) {
                    // The user's original wording at the same index is used only while no term has
                    // been set yet, so the first untyped location decides the term.
                    addressTerm = nluParams.userOrigLocation.get(index).name;
                }
            }
        }

        // Fields copied from the locations may still be null here when every location left them
        // null.
        entity = new AddressEntity.Builder()
                .country(country)
                .adminArea(adminArea)
                .locality(locality)
                .subLocality(subLocality)
                .poi(poiList)
                .addressTerm(addressTerm)
                .build();
        return entity;
    }

}
