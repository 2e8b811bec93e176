/*
 * Base class for each DSL-to-Lucene builder: subclasses supply kind() and buildQuery, and the
 * public build() stamps the resolved query name on the result and applies boost. It also holds
 * shared sentinel queries and helpers for name resolution, string defaults and empty-query
 * detection.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.QueryBase;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.lucene.query.IgnoreNameQuery;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.Query;

/**
 * Query解析基类
 *
 * @param <T> 解析参数实体类
 */
public abstract class QueryBuilder<T extends QueryBase> {
    protected static final int DEFAULT_STRING_LENGTH = 30;

    /**
     * 表示没有匹配结果的Query
     */
    public static final Query NO_MATCH_QUERY = new IgnoreNameQuery(new MatchNoDocsQuery());

    /**
     * 表示可被忽略的Query
     */
    public static final Query IGNORE_QUERY = new IgnoreNameQuery(new BooleanQuery.Builder().build());

    /**
     * 构造Query对象
     *
     * @param queryDsl 查询参数
     * @param context 查询解析上下文
     * @return Query 查询对象
     */
    public Query build(T queryDsl, QueryParseContext context) {
        // The name is resolved before buildQuery runs. A null result skips naming and boost and is
        // returned as null. With boost 2.0 the result becomes BoostQuery(query, 2.0), and both the
        // inner and outer query carry the same name.
        String queryName = getQueryName(queryDsl, context);
        Query query = buildQuery(queryDsl, context);
        if (query != null) {
            // 设置queryName
            query.queryName(queryName);
            if (queryDsl.boost() != null) {
                // 设置boost
                query = new BoostQuery(query, queryDsl.boost()).queryName(queryName);
            }
        }
        return query;
    }

    /**
     * 返回查询语句类型编码
     * @return 查询语句类型编码
     */
    public abstract com.hihonor.smartsearch.dev.querydsl.Query.Kind kind();

    /**
     * 构造Query对象
     * @param queryDsl 查询参数
     * @param context 查询解析上下文
     * @return Query 查询对象
     */
    protected abstract Query buildQuery(T queryDsl, QueryParseContext context);

    /**
     * The DSL's own non-empty name wins; otherwise the parent's name from the context is used, and
     * that may be null.
     */
    protected String getQueryName(QueryBase queryDsl, QueryParseContext context) {
        return !TextUtils.isEmpty(queryDsl.queryName())
                ? queryDsl.queryName() : context.getParentQueryName();
    }

    /**
     * Only null falls back to the default; an empty string is kept.
     */
    protected String getStringValue(String value, String defaultValue) {
        return (value == null) ? defaultValue : value;
    }

    /**
     * The wrapped value is turned into text by toString, so a numeric 5 becomes "5"; a null
     * wrapper or null content gives the default.
     */
    protected String getFieldStringValue(FieldValue value, String defaultValue) {
        return (value == null || value.get() == null) ? defaultValue : value.get().toString();
    }

    /**
     * Recursive check: true for a boolean with no clauses, or one whose clauses are all empty
     * themselves. For example, BooleanQuery{MUST BooleanQuery{}} gives true, while any non-boolean
     * leaf gives false.
     */
    protected boolean isEmptyQuery(Query query) {
        if (query instanceof BooleanQuery && ((BooleanQuery) query).clauses().isEmpty()) {
            return true;
        }
        if (query instanceof BooleanQuery) {
            return ((BooleanQuery) query).clauses()
                    .stream()
                    .allMatch(c -> isEmptyQuery(c.getQuery()));
        }
        return false;
    }
}
