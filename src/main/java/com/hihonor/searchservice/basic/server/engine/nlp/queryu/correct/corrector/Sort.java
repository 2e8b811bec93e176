package com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.corrector;

import com.hihonor.searchservice.basic.server.engine.nlp.lm.NgramLanguageModel;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.template.CorrectorAns;
import com.hihonor.searchservice.logger.DSLog;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Sort
 */
public class Sort {
    private static final String TAG = "Sort";

    private static final int MINUSONE = -1;

    private static final int ONE = 1;

    private static volatile Sort instance;

    public static Sort getInstance() {
        if (instance == null) {
            synchronized (Sort.class) {
                if (instance == null) {
                    instance = new Sort();
                }
            }
        }
        return instance;
    }

    private Sort() {
        DSLog.it(TAG, "Sort start init ...");
        DSLog.it(TAG, "Sort end init ...");
    }

    private float getQueryScore(CorrectorAns correctorAns, NgramLanguageModel<String> lm) {
        String correctQuery = correctorAns.getCorrectQuery().trim();
        // Splitting on the empty string yields one token per character, so the language model
        // scores the query character by character.
        List<String> tokens = Arrays.asList(correctQuery.split(""));
        return lm.scoreSentence(tokens);
    }

    public List<CorrectorAns> sortByScore(List<CorrectorAns> answers, NgramLanguageModel<String> lm) {
        // Each answer's score is stored on the answer itself before sorting, which mutates the
        // caller's objects.
        for (int i = 0; i < answers.size(); i++) {
            answers.get(i).setCorrectScore(getQueryScore(answers.get(i), lm));
        }
        // Sorts in place by descending score, so the highest-scoring correction comes first; equal
        // scores keep their order because List.sort is stable.
        answers.sort(new Comparator<CorrectorAns>() {
            @Override
            public int compare(CorrectorAns o1, CorrectorAns o2) {
                float f1 = o1.getCorrectScore();
                float f2 = o2.getCorrectScore();
                float f = f1 - f2;
                if (f > 0) {
                    return MINUSONE;
                } else if (f == 0) {
                    return 0;
                } else {
                    return ONE;
                }
            }
        });
        return answers;
    }
}
