/*
 * Holds the prepared query data produced by PrepareQueryStep and turns it into query DSL trees.
 * Each entity builder creates a bool query with one boosted should clause per configured field.
 * Inside that clause the entity's elements are joined by must when the entity's occur is And and
 * by should otherwise. The keyword and tokenized builders follow the same per-field layout over
 * the search field table. Leaf names combine the job id, a type suffix, DELIMITER and the matched
 * term, so each hit names the term that produced it. The builders read the boost tables without
 * null checks, so those fields must be filled first.
 */
package com.hihonor.searchservice.server.controller.search.policy.personal;

import com.hihonor.searchservice.common.queryu.Address;
import com.hihonor.searchservice.common.queryu.People;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.queryu.Time;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.Operator;
import com.hihonor.smartsearch.dev.querydsl.Query;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

public class QueryPrepare {
    /**
     * Separator between a query-name prefix and the matched term or range, e.g.
     * job_timeEntity#begin-end.
     */
    public static String DELIMITER = "#";
    List<String> tokenizedWords;
    List<List<String>> allKeywordsCombined;
    /**
     * Null when no suffix keyword was found; suffixes is then an empty list.
     */
    List<List<String>> excludeSuffixKeywordsCombined;
    List<List<String>> excludeEntityKeywordsCombined;
    Time time;
    List<String> suffixes;
    Address address;
    People people;
    Map<String, Float> searchFieldBoost;
    Map<String, Float> addressEntityFieldBoost;
    Map<String, Float> peopleEntityFieldBoost;
    Map<String, Float> timeEntityFieldBoost;
    Map<String, Float> domainBoost;
    QueryUnderstandResult quResult;

    public List<String> getSuffixes() {
        return suffixes;
    }

    public Map<String, Float> getDomainBoost() {
        return domainBoost;
    }

    /**
     * 构建时间实体查询.
     *
     * @param jobId 召回名称，用作查询名前缀
     * @return 时间实体查询
     */
    public Query buildTimeEntityQuery(String jobId) {
        // No time entity, or one with no elements, yields an empty bool query with no clauses and
        // no name.
        if (time == null || time.getElements().isEmpty()) {
            return Query.of(b -> b.bool(bb -> bb));
        }
        // Example with two elements under occur And: each of the five date fields gets
        // bool{must:[element 1 ranges], must:[element 2 ranges], boost 6}, and these five clauses
        // are joined by should in the outer bool.
        return Query.of(b -> b.bool(bb -> {
            for (Entry<String, Float> field : timeEntityFieldBoost.entrySet()) {
                String fieldName = field.getKey();
                Float boost = field.getValue();
                bb.should(s -> s.bool(ss -> {
                    for (Time.Element element : time.getElements()) {
                        // An element's ranges are alternatives: one should range per value, each
                        // named with its begin and end.
                        BoolQuery.Builder elementQuery = new BoolQuery.Builder();
                        for (Time.RangeValue value : element.getValues()) {
                            elementQuery.should(clause -> clause.range(r -> r
                                .field(fieldName)
                                .format(element.getFormat())
                                .from(value.getBegin())
                                .to(value.getEnd())
                                .queryName(jobId + "_timeEntity" + DELIMITER + value.getBegin() + "-" + value.getEnd())
                            ));
                        }
                        if (Operator.And.equals(time.getOccur())) {
                            ss.must(elementQuery.build().toQuery());
                        } else {
                            ss.should(elementQuery.build().toQuery());
                        }
                    }
                    ss.boost(boost);
                    return ss;
                }));
            }
            bb.queryName(jobId + "_timeEntity");
            return bb;
        }));
    }

    /**
     * 构建地址实体查询.
     *
     * @param jobId 召回名称，用作查询名前缀
     * @return 地址实体查询
     */
    public Query buildAddressEntityQuery(String jobId) {
        if (address == null || address.getElements().isEmpty()) {
            return Query.of(b -> b.bool(bb -> bb));
        }
        // Each address term becomes a defaults query restricted to the single current field and
        // named jobId_addressEntity#term.
        return Query.of(b -> b.bool(bb -> {
            // eg : key=address_copy_to, value=6f
            // eg : key=road, value=6f
            for (Entry<String, Float> field : addressEntityFieldBoost.entrySet()) {
                String fieldName = field.getKey();
                Float boost = field.getValue();
                bb.should(s -> s.bool(ss -> {
                    // 多个地址组合查询
                    for (Address.Element element : address.getElements()) {
                        if (Operator.And.equals(address.getOccur())) {
                            ss.must(clause -> clause.defaults(
                                    defaults -> defaults.query(element.getTerm()).fields(Collections.singletonList(fieldName))
                                        .queryName(jobId + "_addressEntity" + DELIMITER + element.getTerm())
                            ));
                        } else {
                            ss.should(clause -> clause.defaults(defaults -> defaults.query(element.getTerm())
                                .fields(Collections.singletonList(fieldName))
                                .queryName(jobId + "_addressEntity" + DELIMITER + element.getTerm())
                            ));
                        }
                    }
                    // 某个字段增加boost
                    ss.boost(boost);
                    return ss;
                }));
            }
            bb.queryName(jobId + "_addressEntity");
            return bb;
        }));
    }

    /**
     * 构建人物实体查询.
     *
     * @param jobId 召回名称，用作查询名前缀
     * @return 人物实体查询
     */
    public Query buildPeopleEntityQuery(String jobId) {
        if (people == null || people.getElements().isEmpty()) {
            return Query.of(b -> b.bool(bb -> bb));
        }
        // People elements follow the same per-field layout, but each element is a nested bool
        // built by getPeopleQuery.
        return Query.of(b -> b.bool(bb -> {
            for (Entry<String, Float> field : peopleEntityFieldBoost.entrySet()) {
                String fieldName = field.getKey();
                Float boost = field.getValue();
                bb.should(s -> s.bool(ss -> {
                    for (People.Element element : people.getElements()) {
                        if (Operator.And.equals(people.getOccur())) {
                            ss.must(clause -> clause.bool(personQuery -> getPeopleQuery(personQuery, element, fieldName, jobId)));
                        } else {
                            ss.should(clause -> clause.bool(personQuery -> getPeopleQuery(personQuery, element, fieldName, jobId)));
                        }
                    }
                    ss.boost(boost);
                    return ss;
                }));
            }
            bb.queryName(jobId + "_peopleEntity");
            return bb;
        }));
    }

    /**
     * Adds a match on the element's term and, only when the name differs (Objects.equals also
     * handles null), a second match on the name; the two are alternatives under should.
     */
    private BoolQuery.Builder getPeopleQuery(BoolQuery.Builder personQuery, People.Element element, String fieldName,
        String jobId) {
        personQuery.should(clause -> clause.match(m -> m
            .field(fieldName)
            .query(element.getTerm())
            .queryName(jobId + "_peopleEntity" + DELIMITER + element.getTerm())
        ));
        if (!Objects.equals(element.getName(), element.getTerm())) {
            personQuery.should(clause -> clause.match(m -> m
                .field(fieldName)
                .query(element.getName())
                .queryName(jobId + "_peopleEntity" + DELIMITER + element.getName())
            ));
        }
        return personQuery;
    }

    /**
     * 构建关键词查询.
     *
     * @param tokenCombines 关键词组合列表
     * @param occur 组合内关键词的连接方式
     * @param jobId 查询名
     * @return 关键词查询
     */
    public Query buildKeyWordsQuery(List<List<String>> tokenCombines, Operator occur, String jobId) {
        // Null or empty tokenCombines returns an empty bool that also carries no query name.
        return Query.of(b -> b.bool(bb -> {
            if (tokenCombines == null || tokenCombines.isEmpty()) {
                return bb;
            }
            // Layout: one should clause per search field, boosted by the field weight and holding
            // one should bool per combination, so 7 fields and 4 combinations give 28 combination
            // queries; occur decides whether a combination needs all of its keywords or any of
            // them.
            for (Entry<String, Float> fieldEntry : searchFieldBoost.entrySet()) {
                String fieldName = fieldEntry.getKey();
                Float fieldBoost = fieldEntry.getValue();
                bb.should(t -> t.bool(tt -> {
                    for (List<String> entry : tokenCombines) {
                        // 每组关键词构建match查询
                        tt.should(clause -> clause.bool(buildMatchesQuery(occur, fieldName, entry, null, jobId)));
                    }
                    tt.boost(fieldBoost);
                    return tt;
                }));
            }
            bb.queryName(jobId);
            return bb;
        }));
    }

    public BoolQuery buildMatchesQuery(Operator occur, String fieldName, List<String> keywords, Float boost, String jobId) {
        return BoolQuery.of(b -> {
            // Checked once for the whole list so the other keywords of the same combination can be
            // raised on ocr_text.
            boolean containsIDCardNo = keywords.contains("身份证");
            for (String keyword : keywords) {
                Query query;
                // content always gets a phrase match with standardAnalyzer; this check runs before
                // the 身份证 case, so that keyword is phrase-matched there too.
                if ("content".equals(fieldName)) {
                    query = Query.of(q -> q.matchPhrase(p -> p
                        .standard(true).analyzer("standardAnalyzer")
                        .field(fieldName)
                        .query(keyword)
                        .sourceField(false)
                        .queryName(jobId + DELIMITER + keyword)
                    ));
                } else if ("身份证".equals(keyword) && "ocr_text".equals(fieldName)) {
                    // On ocr_text, 身份证 matches either the word itself or 身份号码, boosted 1000,
                    // together with a tag_name match on 身份证.
                    query = Query.of(q -> q.bool(p -> p
                        .should(s -> s.match(
                            m -> m.field(fieldName).query(keyword).queryName(jobId + DELIMITER + keyword)))
                        .should(s -> s.bool(ss -> ss
                            .must(clause -> clause.match(
                                m -> m.field(fieldName).query("身份号码").queryName(jobId + DELIMITER + "身份号码")
                                    .boost(1000f)))
                            .must(clause -> clause.match(
                                m -> m.field("tag_name").query(keyword).queryName(jobId + DELIMITER + keyword)))))));
                } else {
                    Float newBoost = 1.0f;
                    // Example: for the combination [身份证, X] on ocr_text, X gets boost 1001; in
                    // other fields, or in combinations without 身份证, the boost stays 1.0.
                    if (containsIDCardNo && !"身份证".equals(keyword) && "ocr_text".equals(fieldName)) {
                        newBoost = 1001.0f;
                    }
                    float finalNewBoost = newBoost;
                    query = Query.of(q -> q.match(
                        m -> m.field(fieldName).query(keyword).queryName(jobId + DELIMITER + keyword).boost(finalNewBoost)));
                }
                if (Operator.And.equals(occur)) {
                    b.must(query);
                } else {
                    b.should(query);
                }
            }
            // A null boost leaves the bool unboosted; buildKeyWordsQuery passes null and applies
            // the field weight one level up.
            if (boost != null) {
                b.boost(boost);
            }
            return b;
        });
    }

    /**
     * Exact term queries, one per keyword, joined by must or should according to occur; an empty
     * list gives a bool with no clauses.
     */
    public BoolQuery buildTermsQuery(Operator occur, String fieldName, List<String> keywords, Float boost, String jobId) {
        return BoolQuery.of(b -> {
            for (String keyword : keywords) {
                if (Operator.And.equals(occur)) {
                    b.must(q -> q.term(t -> t.field(fieldName).value(keyword).queryName(jobId + DELIMITER + keyword)));
                } else {
                    b.should(q -> q.term(t -> t.field(fieldName).value(keyword).queryName(jobId + DELIMITER + keyword)));
                }
            }
            if (boost != null) {
                b.boost(boost);
            }
            return b;
        });
    }

    /**
     * Each search field gets a terms bool over tokenizedWords carrying that field's weight; the
     * suffix _tokenized is used in the leaf names and in the outer name.
     */
    public Query buildTokenizedQuery(String jobId, Operator occur) {
        return Query.of(b -> b.bool(bb -> {
            for (Entry<String, Float> field : searchFieldBoost.entrySet()) {
                String fieldName = field.getKey();
                Float boost = field.getValue();
                bb.should(clause -> clause.bool(buildTermsQuery(occur, fieldName, tokenizedWords, boost,
                    jobId + "_tokenized")));
            }
            bb.queryName(jobId + "_tokenized");
            return bb;
        }));
    }
}
