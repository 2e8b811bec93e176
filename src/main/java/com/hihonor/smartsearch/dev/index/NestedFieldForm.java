/*
 * Describes a field holding child documents, marked only by the nested mask bit. Its default query
 * is a nested query on this field, wrapping a bool of should clauses taken from its searchable
 * children.
 */
package com.hihonor.smartsearch.dev.index;

import com.hihonor.smartsearch.dev.querydsl.Query;

import java.util.List;

/**
 * 子文档索引字段模板
 *
 */
public class NestedFieldForm extends IndexForm {
    /**
     * 构造
     *
     * @param indexFieldName 索引字段名
     * @param nestedForms    子文档索引模板
     */
    public NestedFieldForm(String indexFieldName, List<IndexForm> nestedForms) {
        // 262144 is the bit isNested tests; the field is neither primary key nor searchable.
        super(indexFieldName, false, false, 262144);

        nestedIndexForms = nestedForms;
        defaultQuery =
            Query.of(query -> query.nested(nestedQuery -> nestedQuery.field(indexFieldName).query(boolQuery ->
                boolQuery.bool(finalBoolQuery -> {
                    for (IndexForm indexForm : nestedForms) {
                        // 可搜索且有默认查询的子字段加入should
                        if (indexForm.isSearch && indexForm.defaultQuery != null) {
                            finalBoolQuery.should(indexForm.defaultQuery);
                        }
                    }
                    return finalBoolQuery;
                }))));
    }
}
