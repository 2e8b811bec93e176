package com.hihonor.searchservice.server.controller.dfx.util;

import java.util.function.ToDoubleFunction;

/**
 * 将Integer转换为double的函数对象，委托给DataReportUtil中的实现
 */
public final class ToDoubleIntegerFunction implements ToDoubleFunction<Integer> {
    public static final ToDoubleIntegerFunction INSTANCE = new ToDoubleIntegerFunction();

    private ToDoubleIntegerFunction() {
    }

    @Override
    public final double applyAsDouble(Integer p1) {
        // Each boxed Integer is passed to DataReportUtil, which produces the double value.
        return DataReportUtil._lambda$8vhOq2fnFhZROQR4sN9c_1_wrBQ(p1);
    }
}
