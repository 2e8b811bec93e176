package com.hihonor.searchservice.common.util;

/**
 * A function whose body may throw any exception; the caller maps the exception to a result.
 *
 * @param <T> argument type
 * @param <R> result type
 */
@FunctionalInterface
public interface FunctionEx<T, R> {
    /**
     * Unlike Function.apply, this may throw checked exceptions, so lambdas need no try block.
     */
    R apply(T t) throws Exception;
}
