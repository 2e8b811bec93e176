/*
 * Finds relation words, people names and quantities in a gallery query and returns each as a JSON
 * array under the keys relation, name and quantifier. Relations and names come from the helper's
 * word lists, matched against a working copy of the query. The people-count parser runs on the
 * untouched original, stored in the query field. The three lists are instance fields that extract
 * only appends to, so an instance reused for another query keeps the earlier results.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.entity.extractor;

import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.PeopleNumParser;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.entity.EntityHelperInstance;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 称谓实体信息抽取
 */
public class AppellationEntityExtractor implements IEntityExtractor {
    private static final String TAG = "AppellationEntityExtractor";

    private static final String APPELATION_WORD = "称谓";

    private static final String PEOPLE_NAME_WORD = "人名";

    private final List<String> relations = new ArrayList<>();

    private List<String> names = new ArrayList<>();

    private final List<String> quantifiers = new ArrayList<>();

    private String query;

    @Override
    public Map<String, String> extract(String query, QueryParseContext context) {
        if (query == null || query.length() == 0) {
            DSLog.it(TAG, "query is null.");
            return new HashMap<>();
        }

        this.query = query;

        // Each found relation is replaced in the working copy by a placeholder, so a name
        // contained within a relation no longer matches the text. The names check therefore also
        // accepts a name that equals a recorded relation.
        for (String relation : EntityHelperInstance.getInstance().getGalleryRelation()) {
            if (query.contains(relation)) {
                query = query.replace(relation, APPELATION_WORD);
                this.relations.add(relation);
            }
        }

        for (String name : EntityHelperInstance.getInstance().getGalleryPeopleNames()) {
            if (query.contains(name) || this.relations.contains(name)) {
                query = query.replace(name, PEOPLE_NAME_WORD);
                this.names.add(name);
            }
        }

        // 获取数量及称谓关系
        getLexParserQuantifiers();

        Map<String, String> result = new HashMap<>();
        result.put("relation", JsonUtil.beanToJson(this.relations));
        result.put("name", JsonUtil.beanToJson(this.names));
        result.put("quantifier", JsonUtil.beanToJson(this.quantifiers));
        return result;
    }

    /**
     * 通过PeopleNumParser获取数量及称谓关系，例如 "我和张三","我和两个小朋友"
     */
    private void getLexParserQuantifiers() {
        // Reads the original query, not the placeholder version. Each num value expands to helper
        // quantifier entries. Each title value is added as a relation unless it is the placeholder
        // word or is already listed.
        Map<String, List> parserResult = PeopleNumParser.getInstance().parserQuery(this.query);
        if (parserResult.containsKey("num")) {
            for (String num : (List<String>) parserResult.get("num")) {
                this.quantifiers.addAll(
                        EntityHelperInstance.getInstance().getQuantifierEntity(num));
            }
        }

        if (parserResult.containsKey("title")) {
            for (String relation : (List<String>) parserResult.get("title")) {
                if (!relation.equalsIgnoreCase(APPELATION_WORD) && !this.relations.contains(
                        relation)) {
                    this.relations.add(relation);
                }
            }
        }
    }
}
