package com.hihonor.searchservice.basic.server.engine.nlp.lm;

import com.hihonor.searchservice.basic.server.engine.nlp.lm.values.ProbBackoffPair;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backoff n-gram model over hashed n-grams. An n-gram the model holds scores its log10
 * probability; otherwise the backoff of its context is paid and the n-gram without its first word
 * is scored, down to unknownWordLogProb for a word never seen.
 *
 * <p>The query corrector's model file is made with {@link #main}: a character trigram model of
 * the phrases in queryCorrector/ngram_words.txt, written with Java serialization.
 */
public class BackoffNgramLanguageModel<W> extends AbstractArrayEncodedNgramLanguageModel<W> {
    private static final long serialVersionUID = 1L;

    /**
     * Backoff weight of every context, log10(0.4).
     */
    private static final float BACKOFF = (float) Math.log10(0.4);

    private final HashMap<String, ProbBackoffPair> ngrams;

    public BackoffNgramLanguageModel(int lmOrder, WordIndexer<W> wordIndexer, float unknownWordLogProb,
        HashMap<String, ProbBackoffPair> ngrams) {
        super(lmOrder, wordIndexer, unknownWordLogProb);
        this.ngrams = ngrams;
    }

    @Override
    public float getLogProb(int[] ngram, int ngramFirst, int ngramLast) {
        // Tries the longest n-gram first and drops its first word each round. For example, if "a b
        // c" is missing but "a b" is held, -0.398 is added before "b c" is tried.
        float backoff = 0f;
        for (int start = ngramFirst; start < ngramLast; start++) {
            ProbBackoffPair pair = ngrams.get(key(ngram, start, ngramLast));
            if (pair != null) {
                return pair.prob + backoff;
            }
            // A single word has no context, so nothing is added before the last word is tried
            // alone.
            ProbBackoffPair context = start < ngramLast - 1 ? ngrams.get(key(ngram, start, ngramLast - 1)) : null;
            if (context != null) {
                backoff += context.backoff;
            }
        }
        // Reached when even the last word alone is unknown, or when the range is empty; the
        // backoff gathered so far is dropped.
        return unknownWordLogProb;
    }

    /**
     * Joins ids with commas; for example, ids {3, 7, 9} from 1 to 3 give "7,9". The comma keeps
     * 1,23 apart from 12,3.
     */
    private static String key(int[] ids, int from, int to) {
        StringBuilder builder = new StringBuilder();
        for (int i = from; i < to; i++) {
            builder.append(i > from ? "," : "").append(ids[i]);
        }
        return builder.toString();
    }

    /**
     * Counts the n-grams of the sentences, each padded with the start and end symbols, and gives
     * each the log10 of its count over the count of its context (of all words, for one word).
     *
     * @param lmOrder longest n-gram kept
     * @param sentences word lists
     * @return the model
     */
    public static BackoffNgramLanguageModel<String> build(int lmOrder, List<List<String>> sentences) {
        WordIndexer<String> indexer = new WordIndexer<>("<s>", "</s>");
        Map<String, Integer> counts = new HashMap<>();
        Map<String, Integer> contextCounts = new HashMap<>();
        int total = 0;
        for (List<String> sentence : sentences) {
            // The two extra slots hold the start and end symbols.
            int[] ids = new int[sentence.size() + 2];
            ids[0] = indexer.getOrAddIndex(indexer.getStartSymbol());
            for (int i = 0; i < sentence.size(); i++) {
                ids[i + 1] = indexer.getOrAddIndex(sentence.get(i));
            }
            ids[ids.length - 1] = indexer.getOrAddIndex(indexer.getEndSymbol());
            // Counts every n-gram ending at each position, up to lmOrder words long, without
            // reaching before the start symbol.
            for (int end = 1; end <= ids.length; end++) {
                for (int n = 1; n <= lmOrder && n <= end; n++) {
                    counts.merge(key(ids, end - n, end), 1, Integer::sum);
                    if (n > 1) {
                        // A context is counted once for each longer n-gram it begins, so the
                        // probabilities after one context sum to 1.
                        contextCounts.merge(key(ids, end - n, end - 1), 1, Integer::sum);
                    }
                }
            }
            // total counts every padded position, the symbols included; for example, the sentence
            // "a b" adds 4.
            total += ids.length;
        }
        HashMap<String, ProbBackoffPair> ngrams = new HashMap<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            String ngram = entry.getKey();
            int cut = ngram.lastIndexOf(',');
            // The context key is always present, because each n-gram longer than one word added
            // its context when it was counted. Example with order 2 and the one sentence "a b":
            // the unigram a scores log10(1/4), about -0.602, and the bigram "<s> a" scores
            // log10(1/1) = 0.
            double denominator = cut < 0 ? total : contextCounts.get(ngram.substring(0, cut));
            int order = ngram.split(",").length;
            // Full-order n-grams get backoff 0, since they never serve as the context of a query
            // lmOrder words long.
            ngrams.put(ngram, new ProbBackoffPair((float) Math.log10(entry.getValue() / denominator),
                order < lmOrder ? BACKOFF : 0f));
        }
        // The unknown-word log probability comes from a fresh ConfigOptions.
        return new BackoffNgramLanguageModel<>(lmOrder, indexer,
            (float) new ConfigOptions().getUnknownWordLogProb(), ngrams);
    }

    /**
     * Writes the character trigram model of a phrase list.
     *
     * @param args phrase list (UTF-8, one phrase a line) and output file
     * @throws IOException when a file cannot be read or written
     */
    public static void main(String[] args) throws IOException {
        List<List<String>> sentences = new ArrayList<>();
        // Both arguments are required; with fewer, indexing args throws
        // ArrayIndexOutOfBoundsException.
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            // Blank lines are skipped, and kept lines are trimmed so edge spaces do not become
            // characters; inner spaces stay.
            if (!line.trim().isEmpty()) {
                // split("") yields one string per character, so the model works on characters.
                sentences.add(Arrays.asList(line.trim().split("")));
            }
        }
        // try-with-resources closes the stream even when writeObject throws.
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(Paths.get(args[1])))) {
            out.writeObject(build(3, sentences));
        }
    }
}
