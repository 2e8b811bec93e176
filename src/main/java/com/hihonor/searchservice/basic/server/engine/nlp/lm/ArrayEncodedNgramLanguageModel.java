package com.hihonor.searchservice.basic.server.engine.nlp.lm;

import com.hihonor.searchservice.basic.server.engine.nlp.lm.collections.BoundedList;

import java.util.List;

public interface ArrayEncodedNgramLanguageModel<W> extends NgramLanguageModel<W> {

    public final static int TWO = 2;

    /**
     * This method gets the probability of an ngram from the model.
     *
     * @param ngram      an array of integer (encoded) word tokens
     * @param ngramFirst index of the first token of the ngram
     * @param ngramLast  index after the last token of the ngram
     * @return The probability
     */
    float getLogProb(int[] ngram, int ngramFirst, int ngramLast);

    public static class DefaultImplementations {

        private DefaultImplementations() {

        }

        /**
         * Sums log probabilities over the sentence padded with the indexer's start and end
         * symbols. The first loop scores the shorter n-grams opening at index -1, and the second
         * scores full lmOrder windows. With lmOrder 3 and two words, this is subList(-1,1), then
         * (-1,2) and (0,3).
         */
        public static <T> float scoreSentence(List<T> ngram, ArrayEncodedNgramLanguageModel<T> model) {
            BoundedList<T> rawNgram = new BoundedList<T>(ngram, model.getWordIndexer().getStartSymbol(),
                model.getWordIndexer().getEndSymbol());
            float sum = 0;
            int position = 1;
            for (; position < (model.getLmOrder() - 1); position++) {
                if (position > (rawNgram.size() + 1)) {
                    break;
                }
                sum += model.getLogProb(rawNgram.subList(-1, position));
            }
            position = model.getLmOrder() - 1;
            for (; position < (rawNgram.size() + 2); position++) {
                sum += model.getLogProb(rawNgram.subList(position - model.getLmOrder(), position));
            }
            return sum;
        }

        /**
         * Encodes each word through the indexer's getIndexPossiblyUnk and scores the whole array
         * from 0 to its length.
         */
        public static <T> float getLogProb(List<T> ngram, ArrayEncodedNgramLanguageModel<T> model) {
            int[] transformed = StaticMethods.toIntArray(ngram, model);
            return model.getLogProb(transformed, 0, transformed.length);
        }
    }

}
