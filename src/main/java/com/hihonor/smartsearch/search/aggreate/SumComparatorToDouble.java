package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.dev.response.HitDoc;

import java.util.function.ToDoubleFunction;

public final class SumComparatorToDouble implements ToDoubleFunction {

    public static final SumComparatorToDouble INSTANCE = new SumComparatorToDouble();

    private SumComparatorToDouble() {
    }

    @Override
    public final double applyAsDouble(Object object) {
        return StringTermAggregationContext.SumComparator._lambda$G3xVr1JY_g36wrbqOgG5X4IeUmg((HitDoc) object);
    }
}
