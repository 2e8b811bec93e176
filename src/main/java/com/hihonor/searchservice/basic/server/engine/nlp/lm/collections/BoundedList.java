package com.hihonor.searchservice.basic.server.engine.nlp.lm.collections;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A read-only view of a sentence padded on both sides: any index below 0 reads the start symbol
 * and any index from size() on reads the end symbol, so subList(-1, 2) of [a, b] is [start, a, b].
 */
public class BoundedList<W> extends AbstractList<W> {
    /**
     * Reads go straight to the given list, so later changes to it show through this view.
     */
    private final List<W> list;

    private final W start;

    private final W end;

    public BoundedList(List<W> list, W start, W end) {
        this.list = list;
        this.start = start;
        this.end = end;
    }

    @Override
    public W get(int index) {
        if (index < 0) {
            return start;
        }
        // Any index at or past size() reads end, so get never throws for an int index.
        return index >= list.size() ? end : list.get(index);
    }

    /**
     * The size of the unpadded sentence.
     */
    @Override
    public int size() {
        // Padding is not counted, so iterating the view covers only the sentence itself.
        return list.size();
    }

    /**
     * A copy of the padded range [fromIndex, toIndex); the bounds may lie outside the sentence.
     */
    @Override
    public List<W> subList(int fromIndex, int toIndex) {
        // Math.max keeps the capacity at zero or more when toIndex < fromIndex; the loop then adds
        // nothing and the result is empty.
        List<W> result = new ArrayList<>(Math.max(0, toIndex - fromIndex));
        for (int i = fromIndex; i < toIndex; i++) {
            result.add(get(i));
        }
        return result;
    }
}
