/*
 * Replaces synonyms in the query as a task flow step, using the convert map and prefix set that
 * the constructor reads once from Hyperparameter. The text before replacement is stored under
 * ORIGIN_TEXT_KEY and the result under OUTPUT_KEY; an empty query is stored unchanged under both.
 * getSynonymQuery and rematch perform a greedy longest-match scan. Characters collect in a buffer
 * while it is still a known prefix. When the buffer stops being a prefix, it is replaced as a key,
 * copied as a single character, or split so that its last character starts the next match.
 */
package com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess;

import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.Map;
import java.util.Set;

public class SynonymReplace extends TaskStep<String> {
    public static final String ORIGIN_TEXT_KEY = "originText";

    public static final String OUTPUT_KEY = "synonymText";
    private static final String TAG = "SynonymReplace";

    private final Map<String, String> convertMap;

    private final Set<String> prefixSets;

    private final String inputKey;

    public SynonymReplace(final String inputKey) {
        super(TAG, OUTPUT_KEY);
        this.inputKey = inputKey;
        this.convertMap = Hyperparameter.getInstance().getConvertMap();
        this.prefixSets = Hyperparameter.getInstance().getPrefixSets();
    }

    @Override
    protected String execute(TaskContext taskContext, TaskCancelToken taskCancelToken) {
        String query = taskContext.containsVar(this.inputKey)
                ? taskContext.getVar(this.inputKey)
                : this.getInput(this.inputKey);
        // The original is stored before the empty check, so later steps can read it even when no
        // replacement runs.
        taskContext.putVar(ORIGIN_TEXT_KEY, query);
        if (TextUtils.isEmpty(query)) {
            DSLog.et(TAG, "query is null.");
        } else {
            query = getSynonymQuery(query);
        }
        taskContext.putVar(OUTPUT_KEY, query);
        return query;
    }

    public String getSynonymQuery(String textQuery) {
        StringBuilder queryBuilder = new StringBuilder();
        StringBuilder bufferBuilder = new StringBuilder();
        for (int pos = 0; pos < textQuery.length(); ++pos) {
            bufferBuilder.append(textQuery.charAt(pos));
            // Prefix membership is tested before key lookup, so a complete key that is also a
            // prefix of a longer key is held until the following text shows which one applies.
            if (this.prefixSets.contains(bufferBuilder.toString())) {
                continue;
            }
            if (this.convertMap.containsKey(bufferBuilder.toString())) {
                queryBuilder.append(this.convertMap.get(bufferBuilder.toString()));
                bufferBuilder.setLength(0);
            } else if (bufferBuilder.length() == 1) {
                queryBuilder.append(bufferBuilder);
                bufferBuilder.setLength(0);
            } else {
                StringBuilder tempBuilder = new StringBuilder(bufferBuilder.subSequence(0, bufferBuilder.length() - 1));
                bufferBuilder.delete(0, bufferBuilder.length() - 1);
                rematch(queryBuilder, tempBuilder);
            }
        }
        rematch(queryBuilder, bufferBuilder);
        return queryBuilder.toString().trim();
    }

    /**
     * pos counts the characters already inserted from the buffer's end, so inserting at length
     * minus pos places each earlier character before them. A whole-buffer key match ends the loop
     * by clearing the buffer.
     */
    private void rematch(StringBuilder queryBuilder, StringBuilder bufferBuilder) {
        int pos = 0;
        while (bufferBuilder.length() > 0) {
            if (this.convertMap.containsKey(bufferBuilder.toString())) {
                queryBuilder.insert(queryBuilder.length() - pos, this.convertMap.get(bufferBuilder.toString()));
                bufferBuilder.setLength(0);
                continue;
            }
            String singleWord = Character.toString(bufferBuilder.charAt(bufferBuilder.length() - 1));
            if (this.convertMap.containsKey(singleWord)) {
                String replacement = this.convertMap.get(singleWord);
                queryBuilder.insert(queryBuilder.length() - pos, replacement);
                pos += replacement.length();
            } else {
                queryBuilder.insert(queryBuilder.length() - pos, singleWord);
                ++pos;
            }
            bufferBuilder.delete(bufferBuilder.length() - 1, bufferBuilder.length());
        }
    }
}
