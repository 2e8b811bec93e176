/*
 * Rewrites a query in a task flow step using the prefix and postfix analysis from PreProcessParser
 * and the abstract-word groups of Hyperparameter. It then maps a text that as a whole is a
 * landmark synonym to its standard landmark. The result is stored under OUTPUT_KEY and returned,
 * even when the query is empty, in which case it passes through unchanged.
 */
package com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess;

import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.PreProcessParser;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SemanticTextPreProcess extends TaskStep<String> {
    public static final String OUTPUT_KEY = "processedText";
    private static final String TAG = "SemanticTextPreProcess";
    private final String inputKey;

    public SemanticTextPreProcess(final String inputKey) {
        super(TAG, OUTPUT_KEY);
        this.inputKey = inputKey;
    }

    @Override
    protected String execute(TaskContext taskContext, TaskCancelToken taskCancelToken) {
        String query = taskContext.containsVar(this.inputKey)
                ? taskContext.getVar(this.inputKey)
                : this.getInput(this.inputKey);
        if (!TextUtils.isEmpty(query)) {
            // 前后缀词分析
            Map<String, List<String>> res = PreProcessParser.getInstance().parserQuery(query);
            DSLog.dt(TAG, () -> "prefix postfix res:" + res.toString());
            if (!res.isEmpty()) {
                // computeIfAbsent adds empty lists to the parser map for missing keys. The first
                // wildcard:15 value replaces the query as the base text, and postfixes then act on
                // that text.
                List<String> prefixList = res.computeIfAbsent("wildcard:15", k -> new ArrayList<>());
                List<String> postfixList = res.computeIfAbsent("postfix", k -> new ArrayList<>());
                String baseQuery = prefixList.isEmpty() ? query : prefixList.get(0);
                StringBuilder sb = new StringBuilder(baseQuery);
                if (!postfixList.isEmpty()) {
                    Map<String, List<String>> words = Hyperparameter.getInstance().getAbstractMap();
                    for (String postfix : postfixList) {
                        if (com.hihonor.searchservice.common.util.TextUtils.isEmpty(postfix)) {
                            continue;
                        }
                        // For each abstract-word group: with a prefix match the group key is
                        // appended, otherwise the postfix is replaced by the key; groups not
                        // containing the postfix strip it from the text, unless no prefix match
                        // exists and another group will replace it.
                        for (Map.Entry<String, List<String>> entry : words.entrySet()) {
                            // Example without a prefix match: for text AB, postfix B and a group K
                            // holding B, the text becomes AK; with prefix match P the result is
                            // PK. A postfix found in several groups is handled once per group.
                            List<String> wordList = new ArrayList<>(entry.getValue());
                            if (wordList.contains(postfix) && !prefixList.isEmpty()) {
                                sb.append(entry.getKey());
                                DSLog.it(TAG, "append abstract word:%s", entry.getKey());
                            } else if (wordList.contains(postfix)) {
                                sb = new StringBuilder(sb.toString().replace(postfix, entry.getKey()));
                                DSLog.it(TAG, "replace abstract word:%s", entry.getKey());
                            } else if (!prefixList.isEmpty()
                                    || words.values().stream().noneMatch(l -> l.contains(postfix))) {
                                sb = new StringBuilder(sb.toString().replace(postfix, ""));
                            }
                        }
                    }
                }
                // An empty rewrite leaves the query read from the context in place.
                if (!TextUtils.isEmpty(sb.toString())) {
                    query = sb.toString();
                }
            }
        } else {
            DSLog.et(TAG, "query is null.");
        }
        // 地点前缀标准词替换处理
        String processedText = getLandmarkNormQuery(query);
        taskContext.putVar(OUTPUT_KEY, processedText);
        return processedText;
    }

    /**
     * Only an exact match of the whole text against a synonym list counts. The first matching
     * entry wins, so the map's iteration order decides overlaps.
     */
    private static String getLandmarkNormQuery(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Hyperparameter hyperparameter = Hyperparameter.getInstance();
        for (Map.Entry<String, List<String>> entry : hyperparameter.getLandmarkSynonymMap().entrySet()) {
            if (entry.getValue().contains(text)) {
                text = entry.getKey();
                break;
            }
        }
        return text;
    }
}
