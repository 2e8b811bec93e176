/*
 * Presents several named index readers as one Lucene MultiReader. Each child context is wrapped in
 * a SubIndexReader that keeps the child's name, ordinal and doc base, so callers can fetch one
 * index's reader by name. getVersion folds those per-index versions into a single number.
 */
package com.hihonor.smartsearch.mapping;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.CompositeReader;
import org.apache.lucene.index.CompositeReaderContext;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexReaderContext;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.SubIndexReader;

public class MultiIndexReader extends MultiReader {
    private final Map<String, IndexReader> subReaders;
    private Map<String, String> indexReaderStatus;

    public Map<String, String> getIndexReaderStatus() {
        return indexReaderStatus;
    }

    MultiIndexReader(Map<String, IndexReader> subReaders) throws IOException {
        // The map's values are passed here in iteration order; the loop below walks entrySet in
        // the same order, so child ord i belongs to entry i.
        super(subReaders.values().toArray(new IndexReader[0]));

        this.subReaders = new HashMap<>();
        CompositeReaderContext rootContext = getContext();
        int ord = 0;
        for (Map.Entry<String, IndexReader> entry : subReaders.entrySet()) {
            String indexName = entry.getKey();
            IndexReaderContext context = rootContext.children().get(ord++);
            // Each child reader must be a CompositeReader for this cast to succeed.
            this.subReaders.put(indexName, new SubIndexReader(indexName, (CompositeReader) context.reader(),
                    context.ordInParent, context.docBaseInParent));
        }
    }

    /**
     * indexReaderStatus stays null when the one-argument constructor is used.
     */
    MultiIndexReader(Map<String, IndexReader> subReaders, Map<String, String> indexReaderStatus) throws IOException {
        this(subReaders);
        this.indexReaderStatus = indexReaderStatus;
    }

    public IndexReader getIndexReader(String indexName) {
        return subReaders.get(indexName);
    }

    /**
     * Computes 31 plus 17 times the sum of the sub-reader versions, so the result does not depend
     * on map order. Example: versions 2 and 5 give 31 + 34 + 85 = 150.
     */
    public long getVersion() {
        long version = 31;
        for (IndexReader reader : subReaders.values()) {
            if (reader instanceof SubIndexReader) {
                version += ((SubIndexReader) reader).getVersion() * 17L;
            }
        }
        return version;
    }
}
