/*
 * Checks the query corrector on a misspelt and a correct query, the detector's median helper, and
 * corrections that follow punctuation. getChineses holds the corrected text. The corrector and the
 * detector are both reached through getInstance after CoreTestSetup.init.
 */
package com.hihonor.searchservice.basic;

import static org.junit.Assert.assertEquals;

import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.QueryCorrector;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.detector.Detector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QueryCorrectorTest {
    @Before
    public void setUp() {
        CoreTestSetup.init();
    }

    @Test
    public void correctsMisspeltQuery() throws IOException {
        // A single wrong character in the four-character query is replaced.
        assertEquals(List.of("天气预报"), QueryCorrector.getInstance().queryCorrector("天汽预报").getChineses());
    }

    @Test
    public void keepsCorrectQuery() throws IOException {
        assertEquals(List.of("天气预报"), QueryCorrector.getInstance().queryCorrector("天气预报").getChineses());
    }

    @Test
    public void medianOfScoresWithEqualValues() {
        List<Float> scores = new ArrayList<>();
        // i % 3 over 0..31 gives eleven 0s, eleven 1s and ten 2s. Once sorted, positions 15 and 16
        // are both 1, so the median is 1 however the two middle values are combined.
        for (int i = 0; i < 32; i++) {
            scores.add((float) (i % 3));
        }
        assertEquals(1f, Detector.getInstance().getMedian(scores), 0f);
    }

    @Test
    public void correctsMisspeltWordAfterPunctuation() throws IOException {
        // Leading punctuation is kept in the output, both alone and after a word, while the word
        // after it is still corrected.
        assertEquals(List.of("，天气预报"), QueryCorrector.getInstance().queryCorrector("，天汽预报").getChineses());
        assertEquals(List.of("哦，天气预报"), QueryCorrector.getInstance().queryCorrector("哦，天汽预报").getChineses());
    }
}
