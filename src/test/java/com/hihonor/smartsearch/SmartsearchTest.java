/*
 * Runs the search engine end to end on a temporary base path. setUp loads config, then sets a
 * three-field form at version 1: id as primary key, title as phonetic text, and category as a
 * sorted field. It then creates three notes. Each test opens short-lived Smartsearch clients to
 * search, update, delete, migrate or merge, and the ids helper sorts hit ids so scoring order
 * never matters. A nanoTime string serves as the shard, so forms and readers kept per shard by
 * earlier tests do not apply. Other tests round-trip Query and Aggregation through GsonEx, or
 * reach into IndexFormService for reader ref counts, rebuild data and form loading.
 */
package com.hihonor.smartsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.hihonor.smartsearch.dev.errorcode.IndexErrorCode;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.index.PrimaryKeyFieldForm;
import com.hihonor.smartsearch.dev.index.SortedFieldForm;
import com.hihonor.smartsearch.dev.index.TextFieldForm;
import com.hihonor.smartsearch.dev.querydsl.DateQuery;
import com.hihonor.smartsearch.dev.querydsl.NestedQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.querydsl.aggregation.Aggregation;
import com.hihonor.smartsearch.dev.response.CreateResponse;
import com.hihonor.smartsearch.dev.response.GetFormResponse;
import com.hihonor.smartsearch.dev.response.MigrateResponse;
import com.hihonor.smartsearch.dev.response.SearchResponse;
import com.hihonor.smartsearch.dev.response.aggregate.TermsBucket;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.smartsearch.lucene.query.AsyncKnnQuery;
import com.hihonor.smartsearch.mapping.IndexFormService;
import com.hihonor.smartsearch.model.DTerm;
import com.hihonor.smartsearch.utils.FileUtil;
import com.hihonor.smartsearch.utils.SearchResultErrorCode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.KnnVectorQuery;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The engine's jobs through Smartsearch, called as searchservice calls it (one client per call,
 * the Android user as shard).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartsearchTest {
    private static final String INDEX = "com.example.notes";

    private File base;

    private String user;

    @Before
    public void setUp() throws Exception {
        // A new temporary directory for each test; tearDown deletes it.
        base = Files.createTempDirectory("smartsearch").toFile();
        // Each test has its own shard, since the engine keeps forms and readers per shard.
        user = String.valueOf(System.nanoTime());
        // Config must point at this test's base path before any client is made.
        ConfigSetup.load(builder -> builder.basePath(base.getAbsolutePath()));
        try (Smartsearch smartsearch = new Smartsearch()) {
            // Version 1 is what setFormAndReadItBack reads back and what
            // failedRebuildKeepsTheMovedDocuments raises to 2.
            assertTrue(smartsearch.setIndexForm(INDEX, user, 1, forms(), "default").successful());
            // Notes 1 and 3 share "春天" in their titles; notes 1 and 2 are travel and note 3 is
            // food. Most later asserts rest on this layout.
            CreateResponse created = smartsearch.create(INDEX, user, Arrays.asList(
                    note("1", "北京的春天", "travel"), note("2", "上海的夜晚", "travel"), note("3", "春天的菜谱", "food")));
            // The response message is the failure text, so a broken setUp says why.
            assertTrue(created.message(), created.successful());
        }
    }

    @After
    public void tearDown() {
        FileUtil.deleteFile(base);
    }

    /**
     * The order matters: getIndexForm is expected to give the fields back in this order, with id
     * first as the primary key.
     */
    private static List<IndexForm> forms() {
        List<IndexForm> forms = new ArrayList<>();
        forms.add(new PrimaryKeyFieldForm("id"));
        // Title is stored, searchable and not sortable, analysed by standardAnalyzer, with only
        // phonetic support on. findsByPinyin relies on that phonetic support.
        forms.add(new TextFieldForm("title", IndexForm.Store.YES, IndexForm.Search.YES, IndexForm.Sort.NO,
                "standardAnalyzer", IndexForm.IndexSupport.support(IndexForm.Homonym.NO, IndexForm.Synonym.NO,
                IndexForm.Phonetic.YES, IndexForm.PhoneticFirstLetter.NO, IndexForm.Pretreatment.NO)));
        forms.add(new SortedFieldForm("category"));
        return forms;
    }

    private static IndexData note(String id, String title, String category) {
        IndexData data = new IndexData();
        data.put("id", id);
        data.put("title", title);
        data.put("category", category);
        return data;
    }

    /**
     * One client per call, closed by try-with-resources; the version is passed through as given,
     * including null.
     */
    private SearchResponse search(Query query, String version) {
        try (Smartsearch smartsearch = new Smartsearch()) {
            return smartsearch.search(SearchRequest.of(b -> b.index(INDEX).indexVersion(version).query(query)), user);
        }
    }

    private List<String> ids(Query query, String version) {
        SearchResponse response = search(query, version);
        assertTrue(response.message(), response.successful());
        // Each hit becomes its stored id string. The ids are sorted, so lists compare without
        // relying on score order.
        return response.hits().stream().map(hit -> hit.doc().getAsString("id")).sorted().collect(Collectors.toList());
    }

    private List<String> titleMatch(String text) {
        return ids(Query.of(q -> q.match(m -> m.field("title").query(text))), null);
    }

    @Test
    public void setFormAndReadItBack() {
        try (Smartsearch smartsearch = new Smartsearch()) {
            GetFormResponse form = smartsearch.getIndexForm(INDEX, user);
            assertTrue(form.successful());
            assertEquals(1, form.getVersion());
            assertEquals(Arrays.asList("id", "title", "category"),
                    form.getIndexForm().stream().map(IndexForm::getIndexFieldName).collect(Collectors.toList()));
            assertTrue(form.getIndexForm().get(0).isPrimaryKey());
        }
    }

    @Test
    public void findsByFullText() {
        // "春天" matches notes 1 and 3; "上海" matches only note 2.
        assertEquals(Arrays.asList("1", "3"), titleMatch("春天"));
        assertEquals(Collections.singletonList("2"), titleMatch("上海"));
    }

    @Test
    public void findsByPinyin() {
        // With phonetic on, pinyin syllables match the Chinese titles: "bei jing" finds only note
        // 1 and "chun tian" finds 1 and 3.
        assertEquals(Collections.singletonList("1"),
                ids(Query.of(q -> q.match(m -> m.field("title").query("bei jing").phonetic(true))), null));
        assertEquals(Arrays.asList("1", "3"),
                ids(Query.of(q -> q.match(m -> m.field("title").query("chun tian").phonetic(true))), null));
    }

    @Test
    public void searchesAllWithLargestSize() {
        SearchResponse response;
        try (Smartsearch smartsearch = new Smartsearch()) {
            // The search must succeed with the largest int as size and return all three notes.
            response = smartsearch.search(SearchRequest.of(b -> b.index(INDEX).query(q -> q.matchAll())
                    .size(Integer.MAX_VALUE)), user);
        }
        assertTrue(response.message(), response.successful());
        assertEquals(3, response.hits().size());
    }

    @Test
    public void countsByTermsAggregation() {
        SearchResponse response;
        try (Smartsearch smartsearch = new Smartsearch()) {
            response = smartsearch.search(SearchRequest.of(b -> b.index(INDEX).query(q -> q.matchAll())
                    .aggregations("category", Aggregation.of(a -> a.terms(t -> t.field("category"))))), user);
        }
        assertTrue(response.message(), response.successful());
        // Both maps are TreeMaps, so equality does not depend on bucket order.
        Map<String, Long> counts = new TreeMap<>();
        for (TermsBucket bucket : response.aggregations().get("category").terms().buckets().array()) {
            counts.put(bucket.keyAsString(), bucket.docCount());
        }
        Map<String, Long> expected = new TreeMap<>();
        expected.put("travel", 2L);
        expected.put("food", 1L);
        // From setUp: two travel notes and one food note.
        assertEquals(expected, counts);
    }

    @Test
    public void subAggregationsSurviveJson() {
        // A terms aggregation on category carrying one nested terms aggregation, named inner, on
        // title.
        Aggregation aggregation = Aggregation.of(a -> a.terms(t -> t.field("category"))
                .aggregations("inner", Aggregation.of(b -> b.terms(t -> t.field("title")))));
        // Written with toJson and read back with the shared Gson. The nested map must keep its
        // single entry and its terms kind.
        Aggregation read = GsonEx.getGson().fromJson(aggregation.toJson(), Aggregation.class);
        assertEquals(1, read.aggregations().size());
        assertTrue(read.aggregations().get("inner").isTerms());
    }

    @Test
    public void dateAndNestedQueriesSurviveJson() {
        // The date value is kept as the plain string "2024-01-02" through the round trip.
        Query date = Query.of(q -> q.date(d -> d.field("time").value("2024-01-02")));
        Query read = GsonEx.getGson().fromJson(date.toJson(), Query.class);
        assertEquals(Query.Kind.Date, read.kind());
        assertEquals("2024-01-02", ((DateQuery) read.get()).value());
        // Built with the Query constructor rather than Query.of; the kind must be Nested both
        // before and after JSON.
        Query nested = new Query(NestedQuery.of(n -> n.field("items").query(q -> q.matchAll(m -> m))));
        assertEquals(Query.Kind.Nested, nested.kind());
        assertEquals(Query.Kind.Nested, GsonEx.getGson().fromJson(nested.toJson(), Query.class).kind());
    }

    @Test
    public void updatesAndDeletesByTermAndByQuery() {
        try (Smartsearch smartsearch = new Smartsearch()) {
            // Replaces note 1's title by its id. Afterwards "秋天" finds note 1 and "春天" finds only
            // note 3.
            assertTrue(smartsearch.update(INDEX, user, Collections.singletonList(note("1", "北京的秋天", "travel")),
                    false).successful());
            assertEquals(Collections.singletonList("1"), titleMatch("秋天"));
            assertEquals(Collections.singletonList("3"), titleMatch("春天"));

            // The term query on travel removes notes 1 and 2, leaving note 3.
            assertTrue(smartsearch.deleteByQuery(INDEX, "", user,
                    Query.of(q -> q.term(t -> t.field("category").value("travel")))).successful());
            assertEquals(Collections.singletonList("3"), ids(Query.of(q -> q.matchAll()), null));

            // Deleting by the term id=3 leaves the index empty.
            assertTrue(smartsearch.delete(INDEX, "", user, new DTerm("id", "3")).successful());
            assertEquals(Collections.emptyList(), ids(Query.of(q -> q.matchAll()), null));
        }
    }

    @Test
    public void migratesIndexVersion() {
        MigrateResponse response;
        try (Smartsearch smartsearch = new Smartsearch()) {
            // Migrating to v2 with false: afterwards v2 holds all three notes and a search with a
            // null version finds none.
            response = smartsearch.migrateIndex(INDEX, "", "v2", false, user);
        }
        assertTrue(response.message(), response.successful());
        assertEquals(IndexErrorCode.SUCCESS.getCode(), response.code());
        assertEquals(Arrays.asList("1", "2", "3"), ids(Query.of(q -> q.matchAll()), "v2"));
        assertEquals(Collections.emptyList(), ids(Query.of(q -> q.matchAll()), null));
    }

    @Test
    public void mergeOfAlreadyIndexedCloneIsNotReportedAsMerged() {
        try (Smartsearch smartsearch = new Smartsearch()) {
            // Migrating to "clone" with true; the merge below relies on the original ids still
            // being present.
            assertTrue(smartsearch.migrateIndex(INDEX, "", "clone", true, user).successful());
            // The on-disk path of the clone version, given to mergeIndex as its source.
            String clonePath = IndexFormService.getIndexFormMetadata(INDEX, user).getIndexPath("clone").toString();
            // Every cloned document is handed back for insert, but its id is already in the index.
            assertFalse(smartsearch.mergeIndex(INDEX, user, clonePath, "id", null,
                    (from, to) -> new Smartsearch.MergeIndexData(from, new ArrayList<>(), to)));
        }
    }

    @Test
    public void unknownIndexFails() {
        try (Smartsearch smartsearch = new Smartsearch()) {
            // No form was set for this index, so search fails with INDEX_FORM_NOT_FOUND. create
            // fails too, with IndexErrorCode's code of the same name.
            SearchResponse searched = smartsearch.search(SearchRequest.of(b -> b.index("com.example.none")
                    .query(q -> q.matchAll())), user);
            assertFalse(searched.successful());
            assertEquals(SearchResultErrorCode.INDEX_FORM_NOT_FOUND.getCode(), searched.code());
            CreateResponse created = smartsearch.create("com.example.none", user,
                    Collections.singletonList(note("9", "x", "y")));
            assertFalse(created.successful());
            assertEquals(IndexErrorCode.INDEX_FORM_NOT_FOUND.getCode(), created.code());
        }
    }

    @Test
    public void badQueryFails() {
        // A negative prefixLength must come back as a failed response with SEARCH_QUERY_ERROR.
        SearchResponse response = search(Query.of(q -> q.fuzzy(f -> f.field("title").value("春天").prefixLength(-1))),
                null);
        assertFalse(response.successful());
        assertEquals(SearchResultErrorCode.SEARCH_QUERY_ERROR.getCode(), response.code());
    }

    @Test
    public void duplicateKeyIsNotInserted() {
        CreateResponse response;
        try (Smartsearch smartsearch = new Smartsearch()) {
            // Id 1 exists from setUp and id 4 is new. The response is unsuccessful overall, yet
            // lists 1 as failed and 4 as inserted.
            response = smartsearch.create(INDEX, user, Arrays.asList(note("1", "重复", "food"), note("4", "新的", "food")));
        }
        assertFalse(response.successful());
        assertEquals(Collections.singletonList("1"), response.failedIds());
        assertEquals(Collections.singletonList("4"), response.successIds());
        // "北京" still finds note 1, so the duplicate did not overwrite it.
        assertEquals(Collections.singletonList("1"), titleMatch("北京"));
    }

    @Test
    public void knnQueryWrappersOfEqualQueriesAreEqual() {
        float[] vector = {0.1f, 0.2f};
        // Two wrappers around separate KnnVectorQuery objects with the same field, array and k
        // must be equal, so equality compares content, not identity.
        assertEquals(new AsyncKnnQuery(new KnnVectorQuery("title_vector", vector, 5)),
                new AsyncKnnQuery(new KnnVectorQuery("title_vector", vector, 5)));
    }

    @Test
    public void failedRebuildKeepsTheMovedDocuments() {
        // Reloads config with internal version 5 for the index and a rebuild policy that always
        // throws. The form change below then meets a failing policy.
        ConfigSetup.load(builder -> builder.basePath(base.getAbsolutePath()).indexInternalVersion(INDEX, 5)
                .rebuildPolicy((operation, index, name, data) -> {
                    throw new IllegalStateException("rebuild policy failed");
                }));
        try (Smartsearch smartsearch = new Smartsearch()) {
            // The result is not checked; only the state left after the failure matters.
            smartsearch.setIndexForm(INDEX, user, 2, forms(), "default");
        }
        // the documents moved aside stay there, for the next load of the shard to rebuild from
        assertFalse(IndexFormService.getIndexFormMetadata(INDEX, user).getRebuildIndexData().isEmpty());
    }

    @Test
    public void refreshReleasesTheReaderOtherCallersHeld() throws Exception {
        // Keeps the first segment's reader from the first acquire; with the second acquire, two
        // callers hold it.
        IndexReader held = IndexFormService.acquireIndexReader(user, INDEX).getContext().children().get(0).reader();
        IndexFormService.acquireIndexReader(user, INDEX);
        try (Smartsearch smartsearch = new Smartsearch()) {
            // The new document means the next acquire sees a changed index.
            assertTrue(smartsearch.create(INDEX, user, Collections.singletonList(note("4", "新的", "food")))
                    .successful());
        }
        // this acquire refreshes onto the new document while two callers still hold the old reader
        IndexFormService.acquireIndexReader(user, INDEX);
        // After the refresh, the two earlier holds keep the old reader at a ref count of 2.
        assertEquals(2, held.getRefCount());
        // This release, with 3 matching the three acquires, must bring the old reader to 0, which
        // in Lucene means it is closed.
        IndexFormService.releaseIndexReader(user, INDEX, 3, "");
        assertEquals(0, held.getRefCount());
    }

    @Test
    public void formsLoadAgainAfterAFailedLoad() throws Exception {
        // A .define file in the shard's form folder with a non-numeric internalVersion.
        File garbled = new File(ConfigSetup.getIndexFormPathEx(user), "garbled.define");
        Files.write(garbled.toPath(), "internalVersion=x\n".getBytes(StandardCharsets.UTF_8));
        // The load runs with the garbled file present; its outcome is not asserted.
        IndexFormService.loadIndexFormMetadata(user);
        assertTrue(garbled.delete());
        try (Smartsearch smartsearch = new Smartsearch()) {
            // Once the file is gone, getIndexForm must succeed, so a failed load must not leave
            // the shard marked as loaded.
            assertTrue(smartsearch.getIndexForm(INDEX, user).successful());
        }
    }
}
