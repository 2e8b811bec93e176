/*
 * Holds the meta map and name shared by aggregation variants, with a self-typed AbstractBuilder
 * that subclass builders extend so meta and name calls return the concrete builder type. A
 * subclass builder passes itself to the protected constructor, which takes both values once;
 * neither is required.
 */
package com.hihonor.smartsearch.dev.querydsl.aggregation;

import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.Map;
import java.util.Objects;

/**
 * Base class for an aggregation
 */
public abstract class AggregationBase
        implements JsonSerializable {
    private final Map<String, FieldValue> meta;

    private final String name;


    protected AggregationBase(AbstractBuilder<?> builder) {
        // The meta map goes through ApiTypeHelper.unmodifiable; name is taken as is and stays null
        // if never set.
        this.meta = ApiTypeHelper.unmodifiable(builder.meta);
        this.name = builder.name;
    }


    /**
     * API name: {@code meta}
     */
    public final Map<String, FieldValue> meta() {
        return this.meta;
    }

    /**
     * API name: {@code name}
     */
    public final String name() {
        return this.name;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                this.meta == null ? 0 : this.meta,
                this.name == null ? 0 : this.name
        );
    }

    protected abstract static class AbstractBuilder<BuilderT extends AbstractBuilder<BuilderT>>
            extends WithJsonObjectBuilderBase<BuilderT> {
        private Map<String, FieldValue> meta;

        private String name;

        /**
         * API name: {@code meta}
         * <p>
         * Adds all entries of <code>map</code> to <code>meta</code>.
         */
        public final BuilderT meta(Map<String, FieldValue> map) {
            // Merges map into entries already added, so meta(map) and meta(key, value) accumulate
            // in either order.
            this.meta = mapPutAll(this.meta, map);
            // self() returns the subclass builder type, so chaining keeps access to the subclass's
            // own setters.
            return self();
        }

        /**
         * API name: {@code meta}
         * <p>
         * Adds an entry to <code>meta</code>.
         */
        public final BuilderT meta(String key, FieldValue value) {
            this.meta = mapPut(this.meta, key, value);
            return self();
        }

        /**
         * API name: {@code name}
         */
        public final BuilderT name(String value) {
            this.name = value;
            return self();
        }

        @Override
        protected abstract BuilderT self();
    }
}
