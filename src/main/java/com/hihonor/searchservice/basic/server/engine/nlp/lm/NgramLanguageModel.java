package com.hihonor.searchservice.basic.server.engine.nlp.lm;

import java.util.List;

public interface NgramLanguageModel<W> {

    /**
     * This method gets the probability of an ngram from the model.
     * 
     * @param ngram a list of words
     * @return The probability
     */
    float getLogProb(List<W> ngram);

    /**
     * This method gets the score of a sentence (list of words). The sentence is
     * scored by adding the probabilities of its constituent ngrams. Start and end
     * tokens are added implicitly by this interface.
     * 
     * @param ngram a list of words
     * @return The score of the sentence
     */
    float scoreSentence(List<W> ngram);

    /**
     * Gets the order (length) of the largest n-gram stored in this model.
     * 
     * @return the order
     */
    int getLmOrder();

    /**
     * Gets the object which wraps between output words and their associated
     * integers (i.e. matrix indices) which are used by an ngram model to encode
     * words.
     * 
     * @return the wordIndexer
     */
    WordIndexer<W> getWordIndexer();

    /**
     * Helpers shared by model implementations.
     */
    public static class StaticMethods {
        /**
         * The private constructor keeps this holder of static helpers from being instantiated.
         */
        private StaticMethods() {

        }

        /**
         * Returns an array with the same length and order as list, each word encoded by the
         * model's indexer through getIndexPossiblyUnk. An empty list gives an empty array.
         */
        public static <T> int[] toIntArray(List<T> list, ArrayEncodedNgramLanguageModel<T> model) {
            int[] array = new int[list.size()];
            WordIndexer<T> wordIndexer = model.getWordIndexer();
            for (int i = 0; i < list.size(); i++) {
                array[i] = wordIndexer.getIndexPossiblyUnk(list.get(i));
            }
            return array;
        }
    }

}
