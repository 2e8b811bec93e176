/*
 * Base for query entities: it keeps a required occur operator and a list of typed elements. Its
 * self-typed builder lets each subclass builder inherit the occur and elements setters while still
 * returning its own builder type.
 */
package com.hihonor.searchservice.common.queryu;

import com.hihonor.smartsearch.dev.querydsl.Operator;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.List;

/**
 * The base class of the entity
 */
public abstract class Entity<T> implements JsonSerializable {
    private static final long serialVersionUID = 0L;

    /**
     * Type
     */
    private final Operator occur;

    /**
     * Element list
     */
    private final List<T> elements;

    public Operator getOccur() {
        return occur;
    }

    public List<T> getElements() {
        return elements;
    }

    public Entity(AbstractBuilder<?, T> builder) {
        this.occur = ApiTypeHelper.requireNonNull(builder.occur, builder, "occur");
        this.elements = ApiTypeHelper.unmodifiable(builder.elements);
    }

    /**
     * BuilderT is the concrete subclass builder, so each setter returns self() and keeps the
     * subclass type for chaining.
     */
    public abstract static class AbstractBuilder<BuilderT extends AbstractBuilder<BuilderT, ElementT>, ElementT>
            extends WithJsonObjectBuilderBase<BuilderT> {
        private Operator occur;

        private List<ElementT> elements;

        public BuilderT occur(Operator occur) {
            this.occur = occur;
            return this.self();
        }

        @SafeVarargs
        public final BuilderT elements(ElementT s, ElementT... more) {
            this.elements = listAdd(this.elements, s, more);
            return this.self();
        }

        public final BuilderT elements(List<ElementT> list) {
            this.elements = listAddAll(this.elements, list);
            return this.self();
        }
    }
}
