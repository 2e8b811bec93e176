/*
 * Unboxes a Long passed as Object and widens it to double through one shared instance; a non-Long
 * argument throws ClassCastException and null throws NullPointerException.
 */
package com.hihonor.searchservice.server.controller.dfx;

import java.util.function.ToDoubleFunction;

public final class ContentAnaDataBeanLongToDouble implements ToDoubleFunction {
    public static final ContentAnaDataBeanLongToDouble INSTANCE = new ContentAnaDataBeanLongToDouble();

    private ContentAnaDataBeanLongToDouble() {
    }

    @Override
    public final double applyAsDouble(Object obj) {
        return (Long) obj;
    }
}
