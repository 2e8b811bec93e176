/*
 * Turns a multimodal (semantic) query into an engine Query, and can block it when its text matches
 * a stored risk-word group. multimodalParse normalizes the query string in place. It then returns
 * one of three things: an empty BoolQuery (outside China or on a risk hit), a NoMatchQuery (no
 * context, or a query under the segments field), or whatever the subclass's parserMutiModelQuery
 * builds. When risk filtering is on and configured, the risk lookup and the subclass parse run at
 * the same time on the ConfigSetup executor, and the risk result decides which answer is kept.
 */
package com.hihonor.searchservice.server.engine.common;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.entity.EntityHelperInstance;
import com.hihonor.searchservice.server.util.SystemUtils;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.MultimodalQuery;
import com.hihonor.smartsearch.dev.querydsl.NoMatchQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;
import com.hihonor.smartsearch.search.query.MultimodalQueryAdapter;
import com.hihonor.smartsearch.search.query.QueryParseContext;
import com.hihonor.smartsearch.utils.BytesRefUtil;
import com.vdurmont.emoji.EmojiParser;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.BytesRef;

/**
 * 处理微禁词，自然语言的MultimodalQueryAdapter
 *
 */
public abstract class RiskMultimodalQueryAdapter extends MultimodalQueryAdapter {
    /**
     * SEGMENT_FIELD
     */
    public static final String SEGMENT_FIELD = "segments";

    private static final String TAG = "RiskMultimodalQueryAdapter";

    /**
     * Splits one stored risk term into the words that must all appear in the query; the term
     * "red&car" yields "red" and "car".
     */
    private static final BytesRef SEPARATOR = new BytesRef("&");

    /**
     * Subclass hook that builds the real semantic query. On the risk path it runs on an executor
     * thread at the same time as filterRiskWords, and both read the same context.
     */
    protected abstract Query parserMutiModelQuery(MultimodalQuery multimodalQuery, QueryParseContext context);

    /**
     * multimodalParse
     *
     * @param multimodalQuery multimodalQuery
     * @param context QueryParseContext
     * @return Query
     */
    @Override
    public Query multimodalParse(MultimodalQuery multimodalQuery, QueryParseContext context) {
        // A null context, or a query nested under the segments field, skips semantic parsing and
        // gets a NoMatchQuery.
        if (context != null && !SEGMENT_FIELD.equals(context.getParentField())) {
            String queryString = multimodalQuery.getQueryString();
            if (context.getSearchExecutionContext() != null) {
                context.getSearchExecutionContext().putVar("semanticSearch", true);
            }
            if (!TextUtils.isEmpty(queryString)) {
                // Locale.ROOT keeps lowercasing independent of the device locale, and emojis are
                // stripped before the preprocessor runs. The normalized text replaces the query
                // string, so the subclass parse sees it too.
                String queryStringTmp = EmojiParser.removeAllEmojis(queryString.toLowerCase(Locale.ROOT));
                multimodalQuery.setQueryString(Preprocessor.getInstance().getPreprocess(queryStringTmp));
            }
            BoolQuery.Builder builder = new BoolQuery.Builder();
            // 海外版本语义不支持，直接返回空查询
            if (!SystemUtils.isChina()) {
                DSLog.it(TAG, "oversea version, skip semantic-search.");
                return builder.build().toQuery();
            }
            //是否开启微禁词过滤
            if (!multimodalQuery.enableRisk()) {
                Query query = parserMutiModelQuery(multimodalQuery, context);
                EntityHelperInstance.getInstance().resetDfxStatus(context);
                return query;
            }
            //是否存在微禁词库
            String riskIndex = multimodalQuery.getRiskIndex();
            String riskField = multimodalQuery.getRiskField();
            // Filtering needs both a risk index and a risk field; if either is missing, the query
            // is parsed as if filtering were off.
            if (TextUtils.isEmpty(riskIndex) || TextUtils.isEmpty(riskField)) {
                Query query = parserMutiModelQuery(multimodalQuery, context);
                EntityHelperInstance.getInstance().resetDfxStatus(context);
                return query;
            }
            // Taken after normalization, so risk words are matched against the lowercased,
            // emoji-free, preprocessed text.
            String queryCopy = multimodalQuery.getQueryString();
            CompletableFuture<Boolean> riskHitPre = CompletableFuture.supplyAsync(() -> {
                return filterRiskWords(queryCopy, multimodalQuery.getRiskField(), multimodalQuery.getRiskIndex(), context);
            }, ConfigSetup.getExecutor());
            CompletableFuture<Query> normalHitPre = CompletableFuture.supplyAsync(() -> {
                return parserMutiModelQuery(multimodalQuery, context);
            }, ConfigSetup.getExecutor());
            boolean hasRisk = false;
            // join blocks until the risk lookup finishes; an unchecked exception thrown inside it
            // surfaces here as a CompletionException, not as a false result.
            if (riskHitPre.join() != null) {
                hasRisk = riskHitPre.join();
            }
            DSLog.it(TAG, "has weijinci:" + hasRisk);
            if (hasRisk) {
                // cancel(false) does not interrupt a parse that is already running; its result is
                // discarded.
                normalHitPre.cancel(false);
                return builder.build().toQuery();
            } else {
                Query parsedQuery = null;
                if (normalHitPre.join() != null) {
                    parsedQuery = normalHitPre.join();
                } else {
                    parsedQuery = builder.build().toQuery();
                }
                EntityHelperInstance.getInstance().resetDfxStatus(context);
                return parsedQuery;
            }
        }
        return new NoMatchQuery.Builder().build().toQuery();
    }

    /**
     * Returns true as soon as one term has every &-separated word found in the query bytes by
     * BytesRefUtil.contains. Returns false for empty inputs, a null term list, an exhausted scan
     * or an IOException. domin is used as the single index name. For query "red sports car", the
     * term "red&car" hits, while "red&bike" fails on "bike" and the scan moves to the next term.
     */
    private boolean filterRiskWords(String originQuery, String field, String domin, QueryParseContext context) {
        if (TextUtils.isEmpty(originQuery)) {
            return false;
        }
        if (TextUtils.isEmpty(field) || TextUtils.isEmpty(domin)) {
            return false;
        }
        String[] domins = new String[]{domin};
        BytesRef nodeKey = new BytesRef(originQuery);

        try (Smartsearch smartsearch = new Smartsearch()) {
            // Terms are read for the user whose index is searched, so each user is checked against
            // their own risk index.
            TermsEnum termsEnum = smartsearch.getTerms(domins,
                    context.getSearchExecutionContext().getShardId(),
                    field, context.getSearchExecutionContext().getSearchRequest().getIndexVersion());
            if (termsEnum == null) {
                return false;
            }
            while (true) {
                BytesRef wordsGroupBytesRef = termsEnum.next();
                if (wordsGroupBytesRef == null) {
                    return false;
                }
                // 词组内所有词都被查询命中才算命中
                boolean isAllHit = true;
                List<BytesRef> sepBytesRef = BytesRefUtil.splitValues(wordsGroupBytesRef, SEPARATOR);
                for (BytesRef wp : sepBytesRef) {
                    if (!BytesRefUtil.contains(nodeKey, wp)) {
                        isAllHit = false;
                        break;
                    }
                }
                if (isAllHit) {
                    return true;
                }
            }
        } catch (IOException e) {
            DSLog.et(TAG, "filter risk word exception:%s", e.getMessage());
            return false;
        }
    }

}
