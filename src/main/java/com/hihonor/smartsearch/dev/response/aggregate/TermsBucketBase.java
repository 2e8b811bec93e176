package com.hihonor.smartsearch.dev.response.aggregate;

/**
 * Base aggregate response for {@code terms}, {@code multi_terms} aggregation.
 *
 */
public abstract class TermsBucketBase extends MultiBucketBase {
    private static final long serialVersionUID = 0L;
    /**
     * Optional per-bucket count error. The getter returns the boxed Long, so callers must allow
     * for null when the builder never set it.
     */
    private final Long docCountError;

    protected TermsBucketBase(AbstractBuilder<?> builder) {
        super(builder);

        // Set here in the base constructor, so subclasses only pass their builder to super.
        this.docCountError = builder.docCountError;
    }

    /**
     * Get docCountError.
     *
     * @return docCountError.
     */
    public final Long docCountError() {
        return this.docCountError;
    }

    /**
     * Abstract builder to fill fields.
     *
     * @param <BuilderT> BuilderT type extend from AbstractBuilder.
     */
    public abstract static class AbstractBuilder<BuilderT extends AbstractBuilder<BuilderT>>
            extends MultiBucketBase.AbstractBuilder<BuilderT> {
        private Long docCountError;

        protected AbstractBuilder() {
        }

        /**
         * Set docCountError.
         *
         * @param val docCountError.
         * @return BuilderT type of builder.
         */
        public final BuilderT docCountError(final Long val) {
            this.docCountError = val;
            return self();
        }
    }
}
