/*
 * Normalizes a query by replacing configured origin words with their normal word, through a lazily
 * created singleton. loadConfig reads the SemanticNormWord config item as JSON that maps each
 * normal word to its origin words. It inverts that JSON into convertMap and builds prefixSets from
 * the keys. getSynonymQuery then scans the text greedily for the longest key and hands unmatched
 * stretches to rematch.
 */
package com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess;

import com.google.gson.reflect.TypeToken;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SemanticQueryPreprocess extends ComponentAware {
    private static final String TAG = "SemanticQueryPreprocess";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile SemanticQueryPreprocess instance;

    private final Map<String, String> convertMap = new HashMap<>();

    private final Set<String> prefixSets = new HashSet<>();

    private SemanticQueryPreprocess() {
       loadConfig();
    }

    /**
     * loadConfig.
     */
    public void loadConfig() {
        String convertResource = getConfig().getConfigItem("SemanticNormWord", "");
        if (!convertResource.isEmpty()) {
            Type type = new TypeToken<HashMap<String, List<String>>>(){}.getType();
            HashMap<String, List<String>> keywords;
            try {
                keywords = GsonEx.getGson().fromJson(convertResource, type);
            } catch (Exception e) {
                DSLog.et(TAG, "fromJson err: %s", e.getMessage());
                return;
            }
            for (Map.Entry<String, List<String>> entry : keywords.entrySet()) {
                for (String originWord : entry.getValue()) {
                    // An origin word listed under several normal words maps to the one seen last.
                    convertMap.put(originWord, entry.getKey());
                }
            }
        }

        // Every prefix of a key longer than one character is stored, the full key included. So a
        // buffer equal to a whole multi-character key is not converted at once but waits for the
        // next character.
        for (String originWord : convertMap.keySet()) {
            if (originWord.length() > 1) {
                for (int pos = 0; pos < originWord.length(); pos++) {
                    String prefix = originWord.substring(0, pos + 1);
                    prefixSets.add(prefix);
                }
            }
        }
    }

    /**
     * getInstance.
     *
     * @return SemanticQueryPreprocess
     */
    public static SemanticQueryPreprocess getInstance() {
        if (instance == null) {
            synchronized (SemanticQueryPreprocess.class) {
                if (instance == null) {
                    instance = new SemanticQueryPreprocess();
                }
            }
        }
        return instance;
    }

    /**
     * getSynonymQuery.
     *
     * @param textQuery textQuery
     * @return String
     */
    public String getSynonymQuery(String textQuery) {
        StringBuilder queryBuilder = new StringBuilder();
        StringBuilder bufferBuilder = new StringBuilder();
        // Example with convertMap {ab=X} and prefixes {a, ab}: for abc the buffer grows a, then
        // ab, then abc matches nothing. So ab goes to rematch and becomes X while c stays
        // buffered, and the final rematch appends c, giving Xc.
        for (int pos = 0; pos < textQuery.length(); ++pos) {
            bufferBuilder.append(textQuery.charAt(pos));
            if (prefixSets.contains(bufferBuilder.toString())) {
                continue;
            }
            if (convertMap.containsKey(bufferBuilder.toString())) {
                queryBuilder.append(convertMap.get(bufferBuilder.toString()));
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
     * Converts the buffer as a whole if it is a key. Otherwise it takes characters from the end,
     * converting single-character keys, and inserts each at length minus pos so they keep
     * left-to-right order. Example: with Q written and no keys, buffer ab gives Qb, then Qab.
     */
    private void rematch(StringBuilder queryBuilder, StringBuilder bufferBuilder) {
        int pos = 0;
        while (bufferBuilder.length() > 0) {
            if (convertMap.containsKey(bufferBuilder.toString())) {
                queryBuilder.insert(queryBuilder.length() - pos, convertMap.get(bufferBuilder.toString()));
                bufferBuilder.setLength(0);
                continue;
            }
            String singleWord = Character.toString(bufferBuilder.charAt(bufferBuilder.length() - 1));
            if (convertMap.containsKey(singleWord)) {
                String replacement = convertMap.get(singleWord);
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
