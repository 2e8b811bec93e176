/*
 * Builds Lucene queries from the search DSL by delegating to builders listed in a classpath
 * resource. A static block reads one class name per line, creates each class through its
 * no-argument constructor, and keeps the ones that are QueryBuilder instances in a map keyed by
 * the JSON value of their kind. parseQuery looks up the builder for the incoming query's kind,
 * unwraps the matching variant and hands it to that builder. Unknown kinds are logged and yield
 * NO_MATCH_QUERY. parseFuzziness is a separate helper that turns a fuzziness string and a term
 * length into a maximum edit distance.
 */
package com.hihonor.smartsearch.search.query.builder;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.QueryBase;
import com.hihonor.smartsearch.dev.util.TaggedUnionUtils;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.search.Query;

/**
 * The translation of the elastic search query into Lucene Query
 */
public abstract class QueryDslParser {
    /**
     * The constant of max growths of edit distance
     */
    public static final int MAX_EDITS_ZERO = 0;

    /**
     * The constant of max growths of edit distance
     */
    public static final int MAX_EDITS_ONE = 1;

    /**
     * The constant of max growths of edit distance
     */
    public static final int MAX_EDITS_TWO = 2;

    /**
     * the constant of max growth of edit distance value
     */
    public static final int MAX_EDITS_ERROR = 3;

    /**
     * The constant of max number of matching terms for fuzzy query
     */
    public static final int MAX_EXPANSIONS = 50;

    /**
     * The constant of max number of matching chars for fuzzy query
     */
    public static final int DEFAULT_PREFIX_LENGTH = 2;

    /**
     * The constant of threshold of query
     */
    public static final int DEFAULT_LOW = 6;

    /**
     * The homonym query name
     */
    public static final String HOMONYM_QUERY = "Homonym";

    /**
     * The leading slash makes Class.getResourceAsStream resolve the name from the classpath root,
     * not relative to this package.
     */
    private static final String BUILDER_DEFINE = "/queryBuilders";

    private static final String TAG = "QueryDslParser";

    /**
     * Written only during class initialisation. If two listed classes report the same kind,
     * HashMap.put keeps the one listed later in the resource.
     */
    private static final Map<String, QueryBuilder<?>> QUERY_BUILDERS = new HashMap<>();

    static {
        // Each line is handled on its own. A missing class, a missing no-argument constructor or a
        // throwing constructor is logged and skipped, so the remaining builders still load.
        // Classes that are not QueryBuilder instances are dropped without a log.
        Collection<String> builderNames = readQueryBuilders();
        for (String name : builderNames) {
            try {
                Class<?> clazz = Class.forName(name);
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                Object instance = constructor.newInstance();
                    if (instance instanceof QueryBuilder) {
                        QueryBuilder<?> builder = (QueryBuilder<?>) instance;
                        QUERY_BUILDERS.put(builder.kind().jsonValue(), builder);
                }
            } catch (Exception e) {
                DSLog.et(TAG, "load query build %s failed: %s", name, e.getMessage());
            }
        }
    }

    /**
     * Lines are kept exactly as read, with no trimming or skipping, so a blank or padded line
     * reaches Class.forName and is logged as a failed load. If the resource is absent, the list is
     * empty, the registry stays empty and every parseQuery call returns NO_MATCH_QUERY.
     */
    private static List<String> readQueryBuilders() {
        List<String> builderNames = new ArrayList<>();
        InputStream inputStream = QueryDslParser.class.getResourceAsStream(BUILDER_DEFINE);
        if (inputStream == null) {
            DSLog.et(TAG, "File %s not found", BUILDER_DEFINE);
            return builderNames;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            // On a read error, the names read before it are still returned.
            while ((line = reader.readLine()) != null) {
                builderNames.add(line);
            }
        } catch (UnsupportedEncodingException e) {
            DSLog.et(TAG, "Unsupported character encoding: %s", BUILDER_DEFINE);
        } catch (IOException e) {
            DSLog.et(TAG, "File %s not found", BUILDER_DEFINE);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return builderNames;
    }


    /**
     * parse query data
     *
     * @param query elastic query
     * @param ctx query parse context
     * @return Lucene Query
     */
    public static Query parseQuery(com.hihonor.smartsearch.dev.querydsl.Query query, QueryParseContext ctx) {
        QueryBuilder queryBuilder = QUERY_BUILDERS.get(query.kind().jsonValue());
        if (queryBuilder != null) {
            // TaggedUnionUtils.get pulls out the variant stored under this kind. It is cast to
            // QueryBase because every builder's build takes that base type.
            QueryBase queryBase = (QueryBase) TaggedUnionUtils.get(query, query.kind());
            return queryBuilder.build(queryBase, ctx);
        }
        DSLog.et(TAG, "unknown kind of query.");
        return QueryBuilder.NO_MATCH_QUERY;
    }

    /**
     * parse fuzziness
     *
     * @param fuzziness fuzziness string
     * @param term term string
     * @return fuzziness number
     */
    public static int parseFuzziness(String fuzziness, String term) {
        // A null or empty fuzziness gives the largest supported distance, 2.
        if (TextUtils.isEmpty(fuzziness)) {
            return MAX_EDITS_TWO;
        }
        switch (fuzziness) {
            case "0":
                return MAX_EDITS_ZERO;
            case "1":
                return MAX_EDITS_ONE;
            case "2":
                return MAX_EDITS_TWO;
            // "AUTO" allows one edit only for terms of at least DEFAULT_LOW (6) characters. For
            // example, "search" gives 1 and "cat" gives 0.
            case "AUTO":
                if (term.length() >= DEFAULT_LOW) {
                    return MAX_EDITS_ONE;
                } else {
                    return MAX_EDITS_ZERO;
                }
            default:
                try {
                    // Expects "start,end" thresholds on term length. With "3,6", a 2-character
                    // term falls below start and reaches the final return 0, a 4-character term
                    // gets 1, and an 8-character term gets 2. Only the first two parts are read.
                    String[] s = fuzziness.split(",");
                    // A value without a comma, such as "5", splits into one part and is reported
                    // as MAX_EDITS_ERROR (3).
                    if (s.length <= 1) {
                        DSLog.it(TAG, "parseFuzzyQuery fuzziness length is 0, return error");
                        return MAX_EDITS_ERROR;
                    }
                    int start = Integer.parseInt(s[0]);
                    int end = Integer.parseInt(s[1]);
                    if (term.length() >= start) {
                        if (term.length() <= end) {
                            return MAX_EDITS_ONE;
                        } else {
                            return MAX_EDITS_TWO;
                        }
                    }
                } catch (IllegalStateException | NumberFormatException exception) {
                    // A non-numeric part, as in "a,b", makes parseInt throw and also returns
                    // MAX_EDITS_ERROR.
                    DSLog.et(TAG, "Exception message: " + exception.getMessage());
                    return MAX_EDITS_ERROR;
                }
        }
        // Reached only from the "start,end" branch, when the term is shorter than start.
        return MAX_EDITS_ZERO;
    }

}
