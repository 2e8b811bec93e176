package com.hihonor.searchservice.server.controller.dfx.util;

import java.util.function.ToDoubleFunction;

/**
 * 将Integer转换为double的函数对象
 */
public final class ToDoubleIntegerFunction implements ToDoubleFunction<Integer> {
    public static final ToDoubleIntegerFunction INSTANCE = new ToDoubleIntegerFunction();

    private ToDoubleIntegerFunction() {
    }

    @Override
    public final double applyAsDouble(Integer p1) {
        // Auto-unboxing means a null argument throws NullPointerException.
        return p1;
    }
}
