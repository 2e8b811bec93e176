/*
 * Maps a HitDoc to its score as a double through one shared instance; any argument that is not a
 * HitDoc throws ClassCastException.
 */
package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.dev.response.HitDoc;

import java.util.function.ToDoubleFunction;

public final class AvgComparatorToDouble implements ToDoubleFunction {

    public static final AvgComparatorToDouble INSTANCE = new AvgComparatorToDouble();

    private AvgComparatorToDouble() {
    }

    @Override
    public final double applyAsDouble(Object object) {
        return ((HitDoc) object).score();
    }
}
