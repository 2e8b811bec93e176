/*
 * Builds a tree of match explanations for one search result. Each node records whether it matched,
 * a type string, a field name, a numeric value, an optional TermInfo and child nodes, and the
 * static factories fix the type and match flag. Callers read from the tree in three ways: walking
 * nested_hit nodes by a dotted path, looking up the terms hit per field in a flattened map, and
 * collecting query tags in fromQueries. The flattened maps and the tag set are built lazily from
 * the whole subtree and cached on the node, and addDetail clears the map caches so the next read
 * rebuilds them. Methods touching this state are synchronized on the node, and writeReplace builds
 * the field map before Java serialization writes the object.
 */
package com.hihonor.smartsearch.dev.response;

import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import lombok.Getter;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Search result detail description class, including score calculation and matching key information
 */
@Getter
public class Explanation implements JsonSerializable {
    private static final long serialVersionUID = 0L;

    private final String type;

    private final String name;

    private final boolean match;

    /**
     * Not final because addDetail adds each new child's value into it.
     */
    private Number value;

    private final String description;

    private final List<Explanation> details;

    private final int position;

    private final TermInfo term;

    /**
     * Key: Sort Value: The position of the hit condition
     */
    private Map<String, List<Integer>> sortHitPosition;

    /**
     * Query tags for this node; while it is null, getFromQueries gathers the tags from the whole
     * subtree.
     */
    private Set<String> fromQueries;

    /**
     * Cache mapping each field name to the term strings matched across this subtree; null means
     * getFieldHitFlatten must rebuild it.
     */
    private Map<String, Set<String>> fieldHitFlatten;

    /**
     * Same cache as fieldHitFlatten, but it keeps the TermInfo objects in a list, so repeated
     * terms are kept.
     */
    private Map<String, List<TermInfo>> fieldHitTermFlatten;


    /**
     * Creates the map on first use and stores an empty list for an unknown name, so the caller
     * gets the live list and positions added to it stay in this node.
     */
    public List<Integer> getSortHitPositions(String name) {
        if (sortHitPosition == null) {
            sortHitPosition = new HashMap<>();
        }
        return sortHitPosition.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public void setSortHitPositions(String name, List<Integer> sortHitPosition) {
        if (this.sortHitPosition == null) {
            this.sortHitPosition = new HashMap<>();
        }
        this.sortHitPosition.put(name, sortHitPosition);
    }

    /**
     * An empty path returns this node's own details list, not a copy; otherwise the result is a
     * new list, empty when no level matches.
     */
    public List<Explanation> getNestedHitExplanation(String path) {
        if (TextUtils.isEmpty(path)) {
            return details;
        }
        String[] split = path.split("\\.");
        String curName = "";
        // Walk the dotted path level by level, keeping only nested hits under the previous level's hits
        List<Explanation> preHits = new ArrayList<>();
        preHits.add(this);

        for (String s : split) {
            if (curName.equals("")) {
                curName = s;
            } else {
                curName = curName + "." + s;
            }
            List<Explanation> newHits = new ArrayList<>();
            for (final Explanation e : preHits) {
                for (Explanation detail : e.details) {
                    // A node counts at a level only if its name equals the full dotted prefix so
                    // far and its type is nested_hit. For path "a.b", level one searches this
                    // node's details for nodes named "a" and keeps their details, and level two
                    // searches those for nodes named "a.b".
                    if (detail.name.equals(curName) && detail.getType().equals(ExplanationType.NESTED_HIT)) {
                        newHits.addAll(detail.details);
                    }
                }
            }
            preHits = newHits;
        }

        return preHits;
    }

    public int getFirstHitPosition(String path) {
        List<Explanation> nestedHitExplanations = getNestedHitExplanation(path);
        // -1 signals that no nested hit exists on the path; otherwise the smallest position wins,
        // so positions 4, 1 and 7 give 1.
        if (nestedHitExplanations.isEmpty()) {
            return -1;
        }

        return nestedHitExplanations.stream().mapToInt(Explanation::getPosition).min().getAsInt();
    }

    /**
     * Accurately match fieldName to obtain the search matching string corresponding to the match field
     *
     * @param name fieldName
     * @return hits  list
     */
    public List<String> getFieldHit(String name) {
        // Matches the exact name only. The set is copied, so changes to the returned list do not
        // touch the cache, and a missing field gives an empty list.
        Set<String> strings = getFieldHitFlatten().get(name);
        if (strings != null) {
            return new ArrayList<>(strings);
        }
        return new ArrayList<>();
    }

    /**
     * fuzzy match fieldName to obtain the retrieval matching string corresponding to the match field, without
     * distinguishing between _standard, _phonetic, _synonym and similar suffixes
     *
     * @param name fieldName
     * @return hits list
     */
    public List<String> getMultiFieldHit(String name) {
        // Unions the hits of the name itself and its six suffixed variants in a HashSet, so a term
        // hit under both title and title_synonym appears once and the list order is not fixed.
        Set<String> res = new HashSet<>();
        Set<String> text = getFieldHitFlatten().get(name);
        Set<String> synonym = getFieldHitFlatten().get(name + "_synonym");
        if (text != null) {
            res.addAll(text);
        }
        Set<String> pinyin = getFieldHitFlatten().get(name + "_phonetic");
        if (pinyin != null) {
            res.addAll(pinyin);
        }

        Set<String> pinyinFirstLetter = getFieldHitFlatten().get(name + "_phoneticFirstLetter");
        if (pinyinFirstLetter != null) {
            res.addAll(pinyinFirstLetter);
        }
        if (synonym != null) {
            res.addAll(synonym);
        }
        Set<String> standard = getFieldHitFlatten().get(name + "_standard");
        if (standard != null) {
            res.addAll(standard);
        }
        Set<String> standardPinyin = getFieldHitFlatten().get(name + "_standard_phonetic");
        if (standardPinyin != null) {
            res.addAll(standardPinyin);
        }

        Set<String> standardPinyinFirstLetter = getFieldHitFlatten().get(name + "_standard_phoneticFirstLetter");
        if (standardPinyinFirstLetter != null) {
            res.addAll(standardPinyinFirstLetter);
        }

        return new ArrayList<>(res);
    }

    public boolean isHitField(String name) {
        // True only when the subtree has a HIT node with a non-empty term or a VECTOR_HIT node
        // recorded under this exact name, or when a name_standard hit was copied onto it.
        return getFieldHitFlatten().containsKey(name);
    }

    public boolean isHitMultiField(String name) {
        // Checks the same seven keys that getMultiFieldHit unions, stopping at the first one
        // present.
        return getFieldHitFlatten().containsKey(name)
            || getFieldHitFlatten().containsKey(name + "_phonetic")
            || getFieldHitFlatten().containsKey(name + "_phoneticFirstLetter")
            || getFieldHitFlatten().containsKey(name + "_synonym")
            || getFieldHitFlatten().containsKey(name + "_standard")
            || getFieldHitFlatten().containsKey(name + "_standard_phonetic")
            || getFieldHitFlatten().containsKey(name + "_standard_phoneticFirstLetter");
    }

    /**
     * 定义可支持的 explanation type
     */
    public interface ExplanationType {
        /**
         * hit
         */
        String HIT = "hit";

        /**
         * vector_hit
         */
        String VECTOR_HIT = "vector_hit";

        /**
         * score
         */
        String SCORE = "score";

        /**
         * boolean
         */
        String BOOLEAN = "boolean";

        /**
         * nested_hit
         */
        String NESTED_HIT = "nested_hit";
    }

    /**
     * Keeps the given value, unlike the varargs hitMatch below, which always records 0f.
     */
    public static Explanation hitMatch(int matchPosition, String name, TermInfo term, String description, Number value,
        Collection<Explanation> details) {
        return new Explanation(true, matchPosition, ExplanationType.HIT, name, value, term, description, details);
    }

    public static Explanation scoreMatch(int matchPosition, String name, Number value, String description,
        Collection<Explanation> details) {
        return new Explanation(true, matchPosition, ExplanationType.SCORE, name, value, null, description, details);
    }

    public static Explanation match(int matchPosition, Number value, String description,
        Collection<Explanation> details) {
        return new Explanation(true, matchPosition, ExplanationType.BOOLEAN, null, value, null, description, details);
    }

    public static Explanation hitMatch(int matchPosition, String name, TermInfo term, String description,
        Explanation... explanations) {
        return new Explanation(true, matchPosition, ExplanationType.HIT, name, 0f, term, description,
            Arrays.asList(explanations));
    }

    public static Explanation scoreMatch(int matchPosition, String name, Number value, String description,
        Explanation... explanations) {
        return new Explanation(true, matchPosition, ExplanationType.SCORE, name, value, null, description,
            Arrays.asList(explanations));
    }

    public static Explanation match(int matchPosition, Number value, String description, Explanation... explanations) {
        return new Explanation(true, matchPosition, ExplanationType.BOOLEAN, null, value, null, description,
            Arrays.asList(explanations));
    }

    /**
     * A non-match is typed score with value 0f and an empty name, so the node itself adds nothing
     * to the field-hit maps, though its details are still walked.
     */
    public static Explanation noMatch(int matchPosition, String description, Collection<Explanation> details) {
        return new Explanation(false, matchPosition, ExplanationType.SCORE, null, 0f, null, description, details);
    }

    public static Explanation noMatch(int matchPosition, String description, Explanation... explanations) {
        return new Explanation(false, matchPosition, ExplanationType.SCORE, null, 0f, null, description,
            Arrays.asList(explanations));
    }

    /**
     * Nested-hit nodes always carry value 0f, and getNestedHitExplanation finds them only when
     * name is the full dotted path from the root, such as "a.b".
     */
    public static Explanation nestedHitMatch(int matchPosition, String name, String description,
        Collection<Explanation> details) {
        return new Explanation(true, matchPosition, ExplanationType.NESTED_HIT, name, 0f, null, description, details);
    }

    public static Explanation nestedHitMatch(int matchPosition, String name, String description,
        Explanation... explanations) {
        return new Explanation(true, matchPosition, ExplanationType.NESTED_HIT, name, 0f, null, description,
            Arrays.asList(explanations));
    }

    public Explanation(boolean match, int position, String explanationType, String name, Number value, TermInfo term,
        String description, Collection<Explanation> details) {
        this.position = position;
        this.match = match;
        // A null name becomes "" so the equals and endsWith calls on name in the lookups cannot
        // fail; value and description must be non-null or NullPointerException is thrown here.
        this.name = name == null ? "" : name;
        this.value = Objects.requireNonNull(value);
        this.term = term;
        this.type = explanationType;
        this.description = Objects.requireNonNull(description);
        // The details are copied into a new ArrayList, so later addDetail calls grow this node's
        // list and not the caller's collection.
        this.details = new ArrayList<>(details);
    }

    public synchronized void addDetail(Explanation explanation) {
        Objects.requireNonNull(explanation);
        // The sum is stored as a Float whatever the original types were; for example, an Integer 2
        // plus a Double 1.5 becomes 3.5f.
        value =  value.floatValue() + explanation.value.floatValue();
        details.add(explanation);
        // Any new child can change the hits in the subtree, so the cached flattened maps are
        // cleared and rebuilt on the next read, and the child's queries are merged into fromQueries.
        clearFlattenInfo();
        // When fromQueries is still null nothing is merged, because getFromQueries will walk the
        // full subtree, this child included, on first read.
        if (fromQueries != null) {
            explanation.recursiveFromQueries(fromQueries);
        }
    }

    /**
     * Clears only this node's caches; an ancestor that already built its maps keeps them until its
     * own caches are cleared.
     */
    public synchronized void clearFlattenInfo() {
        fieldHitFlatten = null;
        fieldHitTermFlatten = null;
    }

    public synchronized Explanation fromQuery(Set<String> fromQuery) {
        // A null set is ignored; otherwise the tags are added to this node's set, created if
        // needed, and this node is returned for chaining. Once the set exists, getFromQueries
        // returns it without walking the children.
        if (fromQuery == null) {
            return this;
        }
        if (fromQueries == null) {
            fromQueries = new HashSet<>();
        }
        fromQueries.addAll(fromQuery);
        return this;
    }

    public synchronized Set<String> getFromQueries() {
        // The set is built once from this node and all its descendants. Later changes to the
        // children are only seen after addDetail merges a new child into it, or after setFromQueries replaces it.
        if (fromQueries == null) {
            fromQueries = new HashSet<>();
            recursiveFromQueries(fromQueries);
        }
        return fromQueries;
    }

    public synchronized Map<String, Set<String>> getFieldHitFlatten() {
        if (fieldHitFlatten == null) {
            // Built from the whole subtree on first read; the returned map is the cache itself, so
            // it stays shared until addDetail or clearFlattenInfo drops it.
            fieldHitFlatten = new HashMap<>();
            recursiveBuildFieldHit(fieldHitFlatten);
        }
        return fieldHitFlatten;
    }

    public synchronized Map<String, List<TermInfo>> getFieldHitTermFlatten() {
        if (fieldHitTermFlatten == null) {
            fieldHitTermFlatten = new HashMap<>();
            recursiveBuildFieldHitTerm(fieldHitTermFlatten);
        }
        return fieldHitTermFlatten;
    }

    public synchronized void setFromQueries(Set<String> fromQueries) {
        this.fromQueries = fromQueries;
    }

    synchronized void recursiveFromQueries(Set<String> queries) {
        // Adds this node's set, which may already hold its subtree's tags, then recurses into each
        // child; repeats are harmless because queries is a set.
        if (fromQueries != null) {
            queries.addAll(fromQueries);
        }
        for (Explanation detail : details) {
            detail.recursiveFromQueries(queries);
        }
    }

    synchronized void recursiveBuildFieldHit(Map<String, Set<String>> fieldHitFlatten) {
        // Only HIT nodes with a non-empty term add a string; for a WildcardQuery term every * is
        // removed, so "abc*" is stored as "abc".
        if (type.equals(ExplanationType.HIT) && term != null && !TextUtils.isEmpty(term.getTerm())) {
            Set<String> valHits = fieldHitFlatten.computeIfAbsent(name, k -> new HashSet<>());
            String keyVal = term.getTerm();
            if (term.getTermType() != null && term.getTermType().equals("WildcardQuery")) {
                keyVal = keyVal.replaceAll("\\*", "");
            }
            valHits.add(keyVal);
            // A hit on a name ending in _standard is also filed under the base name, so
            // title_standard adds its term to title as well.
            if (name.endsWith("_standard")) {
                String mainTextKey = name.substring(0, name.length() - "_standard".length());
                Set<String> main = fieldHitFlatten.computeIfAbsent(mainTextKey, k -> new HashSet<>());
                main.add(keyVal);
            }
        }
        if (type.equals(ExplanationType.VECTOR_HIT)) {
            Set<String> valHits = fieldHitFlatten.computeIfAbsent(name, k -> new HashSet<>());
            // Vector hits have no term string, so the node's value is recorded as text; for
            // example, 0.87 is stored as "0.87".
            valHits.add(value.toString());
        }

        for (Explanation detail : details) {
            detail.recursiveBuildFieldHit(fieldHitFlatten);
        }
    }

    synchronized void recursiveBuildFieldHitTerm(Map<String, List<TermInfo>> fieldHitTermFlatten) {
        // Mirrors recursiveBuildFieldHit but keeps the TermInfo object unchanged, so wildcard
        // asterisks are not stripped and duplicates stay in the list.
        if (type.equals(ExplanationType.HIT) && term != null && !TextUtils.isEmpty(term.getTerm())) {
            List<TermInfo> valHits = fieldHitTermFlatten.computeIfAbsent(name, k -> new ArrayList<>());
            valHits.add(term);
            if (name.endsWith("_standard")) {
                String mainTextKey = name.substring(0, name.length() - "_standard".length());
                List<TermInfo> main = fieldHitTermFlatten.computeIfAbsent(mainTextKey, k -> new ArrayList<>());
                main.add(term);
            }
        }
        if (type.equals(ExplanationType.VECTOR_HIT)) {
            List<TermInfo> valHits = fieldHitTermFlatten.computeIfAbsent(name, k -> new ArrayList<>());
            // The term is added without a null check, so a vector hit built with a null term adds
            // a null entry.
            valHits.add(term);
        }
        for (Explanation detail : details) {
            detail.recursiveBuildFieldHitTerm(fieldHitTermFlatten);
        }
    }

    /**
     * Java serialization calls this before writing; building fieldHitFlatten first means the
     * flattened map is written along with the tree, and the same object is returned.
     */
    private Object writeReplace() throws ObjectStreamException {
        getFieldHitFlatten();
        return this;
    }
}
