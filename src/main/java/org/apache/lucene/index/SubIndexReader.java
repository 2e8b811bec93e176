package org.apache.lucene.index;

import java.io.IOException;
import java.util.List;

/**
 * One index of a multi-index search, seen on its own: the leaves of one child of the
 * MultiIndexReader, with doc ids from 0. docBaseInParent turns its doc ids into the parent's.
 * Closing it closes nothing; the child belongs to the parent.
 */
public class SubIndexReader extends BaseCompositeReader<IndexReader> {
    /**
     * Doc id of this index's first document in the parent reader.
     */
    public final int docBaseInParent;

    /**
     * Position of this index among the parent's children.
     */
    public final int ordInParent;

    private final String indexName;

    private final CompositeReader in;

    public SubIndexReader(String indexName, CompositeReader in, int ordInParent, int docBaseInParent)
            throws IOException {
        // A null leaf sorter keeps the child's leaves in their order, renumbered from doc id 0.
        super(subReaders(in), null);
        this.indexName = indexName;
        this.in = in;
        this.ordInParent = ordInParent;
        this.docBaseInParent = docBaseInParent;
    }

    private static IndexReader[] subReaders(CompositeReader in) {
        List<? extends IndexReader> subs = in.getSequentialSubReaders();
        return subs.toArray(new IndexReader[0]);
    }

    public String getIndexName() {
        return indexName;
    }

    /**
     * The version of the wrapped directory reader, 0 for other readers.
     *
     * @return version
     */
    public long getVersion() {
        // Only a DirectoryReader carries a version.
        return in instanceof DirectoryReader ? ((DirectoryReader) in).getVersion() : 0L;
    }

    @Override
    protected void doClose() {
        // the wrapped reader is closed by its owner
    }

    @Override
    public CacheHelper getReaderCacheHelper() {
        // No cache helper, so caches keyed on reader identity do not cache this reader.
        return null;
    }
}
