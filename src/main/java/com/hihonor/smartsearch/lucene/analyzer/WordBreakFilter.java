/*
 * Splits each multi-character token into dictionary words and the leftover runs between them. The
 * word set is loaded into an Aho-Corasick trie. For each token, dpSelect picks a chain of
 * non-overlapping matches, and breakWords walks the term, emitting each chosen keyword and
 * grouping unmatched characters into their own pieces. Pieces are buffered and emitted one per
 * call, with offsets laid end to end from the token's start. With dictionary {ab, cd}, the token
 * "xabcd" becomes "x", "ab", "cd".
 */
package com.hihonor.smartsearch.lucene.analyzer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.ahocorasick.trie.Emit;
import org.ahocorasick.trie.Trie;
import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

/**
 * 分词过滤类
 *
 */
public final class WordBreakFilter extends TokenFilter {

    private static final EmitComparator HIT_COMPARATOR = new EmitComparator();

    private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);

    private final OffsetAttribute offsetAtt = addAttribute(OffsetAttribute.class);

    private final PositionIncrementAttribute posIncrAtt = addAttribute(PositionIncrementAttribute.class);

    /**
     * Pending pieces of the current token; breakPos is the index of the next one to emit.
     */
    private List<String> breakWords;

    private int breakPos;

    private Trie breakWordsTrie;

    /**
     * 构造函数
     *
     * @param input    输入流
     * @param wordList 词语集合
     */
    WordBreakFilter(TokenStream input, CharArraySet wordList) {
        super(input);
        loadToTrie(wordList);
        breakReset();
    }

    /**
     * Entries that are not char[] are skipped, and a null set builds an empty trie; then no
     * matches are found and each token comes out as one whole piece.
     */
    private void loadToTrie(CharArraySet set) {
        Trie.TrieBuilder builder = Trie.builder();
        if (set != null) {
            for (Object word : set) {
                if (word instanceof char[]) {
                    builder.addKeyword(String.valueOf((char[]) word));
                }
            }
        }
        breakWordsTrie = builder.build();
    }

    @Override
    public boolean incrementToken() throws IOException {
        // 如果有未输出的拆分词语，全部输出
        if (breakWords.size() > 0) {
            incrementBreakWord();
            return true;
        } else if (input.incrementToken()) {
            // Single-character tokens pass through with the input's attributes untouched and leave
            // the buffer empty.
            if (termAtt.length() > 1) {
                breakWords();
                incrementBreakWord();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Allocates a fresh list instead of clearing.
     */
    private void breakReset() {
        breakWords = new ArrayList<>();
        breakPos = 0;
    }

    /**
     * Sorted by start, then longest first. values[k] is the best total matched length of a chain
     * of non-overlapping emits that ends with emit k. Example: emits [0,1] and [2,4] give 2+3=5.
     * An emit that chains with nothing earlier can still be chosen on its own.
     */
    private List<Emit> dpSelect(Collection<Emit> emits) {
        if (emits == null) {
            return null;
        }

        List<Emit> sortEmits = new ArrayList<>(emits);
        sortEmits.sort(HIT_COMPARATOR);

        // values is indexed in parallel with sortEmits.
        int[] values = new int[emits.size()];
        List<Emit> bestPath = new ArrayList<>();
        int max = 0;

        for (int current = 0; current < sortEmits.size(); ++current) {
            List<Emit> path = new ArrayList<>();
            Emit emit = sortEmits.get(current);
            values[current] = emit.size();

            for (int i = 0; i < current; ++i) {
                Emit part = sortEmits.get(i);
                // An earlier emit is added only if it starts after the last part already on this
                // path, ends before the current emit starts (ends are inclusive), and raises the
                // chain total.
                if ((path.size() == 0 || (path.size() > 0 && part.getStart() > path.get(path.size() - 1).getEnd()))
                    && part.getEnd() < emit.getStart()
                    && values[i] + emit.size() > values[current]) {
                    values[current] = values[i] + emit.size();
                    path.add(part);
                    if (values[current] > max) {
                        max = values[current];
                        // bestPath and path are the same list, so parts added to path later,
                        // including the current emit, also show up in bestPath.
                        bestPath = path;
                    }
                }
            }
            path.add(emit);
            // For "xabcd", ab [1,2] scores 2 on its own; cd [3,4] chains after it to reach 4, so
            // the result is [ab, cd].
            if (values[current] > max) {
                max = values[current];
                bestPath = path;
            }
        }
        return bestPath;
    }

    private void breakWords() {

        Collection<Emit> emits = breakWordsTrie.parseText(termAtt);
        List<Emit> hits = dpSelect(emits);

        String chars = termAtt.toString();
        StringBuilder newBreakWord = new StringBuilder();
        int len = chars.length();
        for (int i = 0, j = 0; i < len;) {
            // 动态规划命中组合当前遍历到的位置
            if (j < hits.size() && i == hits.get(j).getStart()) {
                // 输出未命中词语
                if (newBreakWord.length() > 0) {
                    breakWords.add(newBreakWord.toString());
                    newBreakWord.delete(0, newBreakWord.length());
                }
                // 输出命中词语
                breakWords.add(hits.get(j).getKeyword());
                // Jumps past the whole keyword, since size counts both inclusive ends.
                i = i + hits.get(j).size();
                j++;
            } else {
                newBreakWord.append(chars.charAt(i));
                i++;
            }
        }
        // 输出未命中词语
        if (newBreakWord.length() > 0) {
            breakWords.add(newBreakWord.toString());
        }
    }

    private void incrementBreakWord() {
        termAtt.setEmpty();
        // 获取当前词语元素
        termAtt.append(breakWords.get(breakPos));
        // Each later piece starts where the previous emitted piece ended, so "x", "ab", "cd" from
        // start s get s..s+1, s+1..s+3, s+3..s+5.
        int offsetStart = breakPos != 0 ? offsetAtt.endOffset() : offsetAtt.startOffset();
        int offsetEnd = offsetStart + termAtt.length();
        offsetAtt.setOffset(offsetStart, offsetEnd);
        // Only the first piece keeps the input increment; later pieces advance by 1, so each piece
        // takes its own position.
        posIncrAtt.setPositionIncrement(breakPos != 0 ? 1 : posIncrAtt.getPositionIncrement());
        breakPos++;
        // 当前词语元素输出完之后就将缓冲清理
        if (breakPos == breakWords.size()) {
            breakReset();
        }
    }

    @Override
    public void reset() throws IOException {
        super.reset();
        breakReset();
    }

    /**
     * Orders matches by start, ascending; on a tie the longer match comes first, so "ab" sorts
     * before "a" at the same start.
     */
    static final class EmitComparator implements Comparator<Emit> {
        @Override
        public int compare(Emit e1, Emit e2) {
            if (e1.getStart() == e2.getStart()) {
                return Integer.compare(e2.size(), e1.size());
            }
            return Integer.compare(e1.getStart(), e2.getStart());
        }
    }
}
