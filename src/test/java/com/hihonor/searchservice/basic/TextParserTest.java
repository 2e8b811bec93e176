/*
 * Checks the query-understanding pieces on short Chinese queries. It covers a TimeEntity built
 * from a time phrase, and the people-count, request-word, clip-typing and placeholder parsers
 * reached through their getInstance singletons. It also checks QueryRewriter. Each test asserts on
 * the map keys or list entries a parser returns, so renaming a key shows up here.
 */
package com.hihonor.searchservice.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.QueryRewriter;
import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.ClipQueryParser;
import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.NormalizedClipParser;
import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.PeopleNumParser;
import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.PreProcessParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextParserTest {
    @Before
    public void setUp() {
        // Runs before each test, ahead of any parser singleton the test reaches.
        CoreTestSetup.init();
    }

    @Test
    public void parsesTimePhrase() throws Exception {
        // The entity gets one slot "M", a start and end spanning May 2023, and the term "去年五月".
        // The asserts check what it derives from these.
        TimeEntity time = new TimeEntity.Builder().dateTimeSlot("M")
            .startTime(List.of("2023-05-01 00:00:00")).endTime(List.of("2023-05-31 23:59:59"))
            .timeTerms(List.of("去年五月")).build();
        // Only "五月" is kept as a semantic term, so the "去年" part is taken out.
        assertEquals(List.of("五月"), time.getSemanticsTerms());
        // Both sides are parsed in the JVM's default time zone, so the comparison does not depend
        // on where the test runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2023-05-01 00:00:00").getTime(),
            (long) time.getStartTimeStamp().get(0));
        // A month without a year also matches that month of the 19 years before.
        assertEquals(20, time.getEndTimeStamp().size());
    }

    @Test
    public void parsesPeopleCountPhrase() {
        // "两个" is expected under "num" and "小朋友" under "title"; "我和" is under neither asserted
        // key.
        Map<String, List> result = PeopleNumParser.getInstance().parserQuery("我和两个小朋友");
        assertEquals(List.of("两个"), result.get("num"));
        assertEquals(List.of("小朋友"), result.get("title"));
    }

    @Test
    public void splitsRequestWordsAroundQuery() {
        // "帮我找" is the request wording; the core "海边" is expected under "wildcard:15" and the
        // trailing "的照片" under "postfix".
        Map<String, List<String>> result = PreProcessParser.getInstance().parserQuery("帮我找海边的照片");
        assertEquals(List.of("海边"), result.get("wildcard:15"));
        assertEquals(List.of("的照片"), result.get("postfix"));
    }

    @Test
    public void typesClipQueriesAndKeepsTextAroundPlaceholder() {
        // One singleton gives three outcomes: "长城" typed as clip, "美食" as tagPlus, and "海边" as
        // neither, which yields an empty map.
        assertEquals(Map.of("clip", List.of("长城")), ClipQueryParser.getInstance().parserQuery("长城"));
        assertEquals(Map.of("tagPlus", List.of("美食")), ClipQueryParser.getInstance().parserQuery("美食"));
        assertTrue(ClipQueryParser.getInstance().parserQuery("海边").isEmpty());
        // The "keyTerm" prefix and "的" are dropped, leaving "动物园" under "wildcard:15".
        assertEquals(List.of("动物园"), NormalizedClipParser.getInstance().parserQuery("keyTerm的动物园").get("wildcard:15"));
    }

    @Test
    public void rewritesQueryWithoutTimeOrPlace() {
        // Both constructor arguments are null, so the rewriter works from the text alone.
        QueryRewriter rewriter = new QueryRewriter(null, null);
        assertEquals("海边照片", rewriter.rewrite("海边照片", false));
        // With "妈妈" in the third list, the person and the words "和" and "在" around it go, leaving
        // "海边".
        assertEquals("海边", rewriter.rewrite("和妈妈在海边", List.of(), List.of("妈妈"), false));
    }
}
