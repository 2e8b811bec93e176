/*
 * Returns a HitDoc's score as a double from one shared instance; passing anything other than a
 * HitDoc throws ClassCastException.
 */
package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.dev.response.HitDoc;

import java.util.function.ToDoubleFunction;

public final class SumComparatorToDouble implements ToDoubleFunction {

    public static final SumComparatorToDouble INSTANCE = new SumComparatorToDouble();

    private SumComparatorToDouble() {
    }

    @Override
    public final double applyAsDouble(Object object) {
        return ((HitDoc) object).score();
    }
}
