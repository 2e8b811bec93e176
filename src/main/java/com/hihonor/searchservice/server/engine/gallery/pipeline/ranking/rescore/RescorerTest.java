/*
 * Test rescorer that loads each hit's stored identifier field and keeps only that value as the
 * hit's document data. It returns the hits ordered by identifier, descending.
 */
package com.hihonor.searchservice.server.engine.gallery.pipeline.ranking.rescore;

import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.util.json.GsonEx;
import com.hihonor.smartsearch.search.rescore.RescoreContext;
import com.hihonor.smartsearch.search.rescore.Rescorer;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class RescorerTest extends Rescorer {
    @Override
    public List<HitDoc> doRescore(List<HitDoc> topDocs, RescoreContext rescoreContext) throws IOException {
        for (HitDoc doc : topDocs) {
            String[] values = rescoreContext.getSearchContext().searcher()
                    .doc(doc.docId())
                    .getValues("identifier");
            // A fresh IndexData replaces whatever document data the hit carried, so after this
            // loop the identifier is the only field present.
            doc.doc(new IndexData());
            // The first stored value is itself JSON and is parsed back into a plain string.
            doc.doc().put("identifier", GsonEx.getGson().fromJson(values[0], String.class));
        }

        // p2 is compared with p1, so the order is descending by string comparison, e.g. "b" before
        // "a". A new list is returned and the input list keeps its order.
        Comparator<HitDoc> comparator = (p1, p2) -> p2.doc().getAsString("identifier").compareTo(p1.doc().getAsString("identifier"));
        List<HitDoc> newTopDocs = topDocs.stream()
                .sorted(comparator)
                .collect(Collectors.toList());
        return newTopDocs;
    }
}
