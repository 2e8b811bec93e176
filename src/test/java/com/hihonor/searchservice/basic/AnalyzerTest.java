/*
 * Checks the search analyzer's tokenising on mixed Chinese and English lines, synonym expansion
 * and full-width letters. It also checks the base segmenter's cache and the two-gram segmenter's
 * offsets. CoreTestSetup.init runs before each test. tokens collects the terms of one analyzed
 * string, and only the synonym switch changes between calls.
 */
package com.hihonor.searchservice.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.BaseSegmentInstance;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment.SegToken;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.segment.TwoGramSegment;
import com.hihonor.smartsearch.ConfigSetup;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.lucene.AnalyzerMode;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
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
public class AnalyzerTest {
    @Before
    public void setUp() {
        CoreTestSetup.init();
    }

    private static List<String> tokens(IndexForm.Synonym synonym, String text) throws IOException {
        // normalAnalyzer is built in search mode with every option off except synonyms, which the
        // caller chooses.
        Analyzer analyzer = ConfigSetup.getAnalyzerFactory().getAnalyzer("normalAnalyzer", AnalyzerMode.SEARCH,
            IndexForm.IndexSupport.support(IndexForm.Homonym.NO, synonym, IndexForm.Phonetic.NO,
                IndexForm.PhoneticFirstLetter.NO, IndexForm.Pretreatment.NO));
        List<String> result = new ArrayList<>();
        try (TokenStream stream = analyzer.tokenStream("f", text)) {
            CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
            // Lucene requires reset before incrementToken and end after the last token.
            // Try-with-resources then closes the stream so the analyzer can hand out another one.
            stream.reset();
            while (stream.incrementToken()) {
                result.add(term.toString());
            }
            stream.end();
        }
        return result;
    }

    @Test
    public void segmentsMixedChineseAndEnglishLine() throws IOException {
        List<String> words = tokens(IndexForm.Synonym.NO, "打开微信给张三发消息hello world 2024");
        // containsAll only checks that these words appear, so extra or reordered tokens still
        // pass. The full list is printed when the check fails.
        assertTrue(words.toString(), words.containsAll(List.of("打开", "微信", "张三", "消息", "hello", "world", "2024")));
    }

    @Test
    public void expandsSynonyms() throws IOException {
        List<String> words = tokens(IndexForm.Synonym.YES, "微信");
        assertTrue(words.toString(), words.containsAll(List.of("wechat", "weixin")));
    }

    @Test
    public void cachedSegmentKeepsEarlierCallersOffsets() {
        BaseSegmentInstance segmenter = BaseSegmentInstance.getInstance();
        // baseSegment takes the text, a start offset and a third argument, passed as 0 here.
        List<SegToken> first = segmenter.baseSegment("张三给李四发照片", 10, 0);
        int start = first.get(0).getStartOffset();
        // the same text again is served from the segmenter's cache, shifted to the new offset
        List<SegToken> second = segmenter.baseSegment("张三给李四发照片", 25, 0);
        // The first list's tokens must keep their offsets. The cached result is shifted for the
        // second caller, 25 - 10 = 15 positions later, without changing the tokens handed out
        // before.
        assertEquals(start, first.get(0).getStartOffset());
        assertEquals(start + 15, second.get(0).getStartOffset());
    }

    @Test
    public void fullWidthCapitalsSegmentLikeAscii() throws IOException {
        // Full-width capitals must come out as exactly one lowercase ASCII token.
        assertEquals(List.of("wifi"), tokens(IndexForm.Synonym.NO, "ＷＩＦＩ"));
    }

    @Test
    public void twoGramOffsetsCountSpacesInTheLine() {
        List<SegToken> joined = new TwoGramSegment().segment("张三 李四", 0);
        // Offsets are character positions in the whole line. The space at index 2 puts the second
        // word at 3 to 5, and two spaces put cd at 4 to 6.
        assertTrue(joined.toString(), joined.contains(new SegToken("李四", "bigram", 3, 5)));
        List<SegToken> apart = new TwoGramSegment().segment("ab  cd", 0);
        assertTrue(apart.toString(), apart.contains(new SegToken("cd", "characters", 4, 6)));
    }
}
