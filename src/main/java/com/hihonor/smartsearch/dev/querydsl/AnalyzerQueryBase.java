/*
 * Holds an analyzer name and a query string for query types built on QueryBaseEx. Each concrete
 * subclass supplies a builder extending the nested AbstractBuilder, whose setters return self() so
 * chained calls keep the subclass type until build hands the builder to this constructor.
 */
package com.hihonor.smartsearch.dev.querydsl;

import java.util.Objects;

/**
 * analyzer query base
 */
public abstract class AnalyzerQueryBase extends QueryBaseEx implements QueryVariant {
    private final String analyzer;
    private final String query;

    public String getAnalyzer() {
        return this.analyzer;
    }

    public String getQuery() {
        return this.query;
    }

    protected AnalyzerQueryBase(AbstractBuilder<?> builder) {
        super(builder);
        this.analyzer = builder.analyzer;
        this.query = builder.query;
    }

    @Override
    public int hashCode() {
        // Nulls are replaced by Integer 0. With both fields null and a parent hash s, the result
        // is 31*(31*(31+0)+0)+s = 29791+s.
        return Objects.hash(this.analyzer == null ? 0 : this.analyzer, this.query == null ? 0 : this.query, super.hashCode());
    }


    public static abstract class AbstractBuilder<BuilderT extends AbstractBuilder<BuilderT>> extends QueryBaseEx.AbstractBuilder<BuilderT> {
        private String analyzer;
        private String query;

        protected AbstractBuilder() {
        }

        public final BuilderT query(String query) {
            this.query = query;
            return this.self();
        }


        public final BuilderT analyzer(String analyzer) {
            this.analyzer = analyzer;
            return this.self();
        }

        protected abstract BuilderT self();
    }

}
