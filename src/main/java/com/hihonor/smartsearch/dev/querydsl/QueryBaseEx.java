/*
 * Adds eight optional Boolean switches to a field query: source field, homonym, phonetic,
 * first-letter phonetic, synonym, pretreatment, correction and standard fields. The builder stores
 * each switch as given, null included. The constructor hands the builder to the FieldQueryBase
 * constructor first, then copies the switches. The boolean getters decide the defaults: an unset
 * sourceField reads as true, and every other unset switch reads as false.
 */
package com.hihonor.smartsearch.dev.querydsl;

import java.util.Objects;

public abstract class QueryBaseEx extends FieldQueryBase implements QueryVariant {

    /**
     * Creates the query from the builder.
     */
    protected QueryBaseEx(final QueryBaseEx.AbstractBuilder<?> builder) {
        super(builder);
        this.isSourceField = builder.isSourceField;
        this.isHomonym = builder.isHomonym;
        this.isPhonetic = builder.isPhonetic;
        this.isPhoneticFirstLetter = builder.isPhoneticFirstLetter;
        this.isSynonym = builder.isSynonym;
        this.isPretreatment = builder.isPretreatment;
        this.isCorrect = builder.isCorrect;
        this.isStandard = builder.isStandard;
    }

    /**
     * 是否使用原始搜索条件,默认为true.
     */
    private final Boolean isSourceField;

    /**
     * Null counts as enabled, so an unset switch returns true and only an explicit
     * sourceField(false) gives false.
     */
    public boolean getSourceField(){
        return isSourceField == null || isSourceField;
    }

    /**
     * 是否使用同音词.
     */
    private final Boolean isHomonym;

    /**
     * Null and false both give false, so this returns true only after homonym(true); the other
     * getters below follow the same rule.
     */
    public boolean getHomonym() {
        return Objects.nonNull(isHomonym) && isHomonym;
    }

    /**
     * 是否使用拼音.
     */
    private final Boolean isPhonetic;

    public boolean getPhonetic(){
        return Objects.nonNull(isPhonetic) && isPhonetic;
    }

    /**
     * 是否使用首字母.
     */
    private final Boolean isPhoneticFirstLetter;

    public boolean getPhoneticFirstLetter() {
        return Objects.nonNull(isPhoneticFirstLetter) && isPhoneticFirstLetter;
    }

    /**
     * 是否适应同义词.
     */
    private final Boolean isSynonym;

    public boolean getSynonym() {
        return Objects.nonNull(isSynonym) && isSynonym;
    }

    /**
     * 是否使用预处理.
     */
    protected Boolean isPretreatment;

    /**
     * Unlike the other switches, isPretreatment is protected and not final, so a subclass may
     * change it after construction, and this getter returns whatever value it holds now.
     */
    public boolean getPretreatment() {
        return Objects.nonNull(isPretreatment) && isPretreatment;
    }

    /**
     * 是否使用音标 自动纠正.
     */
    private final Boolean isCorrect;

    public boolean getCorrect() {
        return Objects.nonNull(isCorrect) && isCorrect;
    }

    /**
     * 是否标准字段都使用.
     */
    private final Boolean isStandard;

    public boolean getStandard() {
        return Objects.nonNull(isStandard) && isStandard;
    }



    @Override
    public int hashCode() {
        // The raw Boolean fields are hashed, so an unset switch (null, hashed as 0) and an
        // explicit false give different hashes even though both getters return false. The parent
        // hash is folded in last.
        return Objects.hash(
                this.isCorrect,
                this.isHomonym,
                (this.isPhonetic),
                this.isPhoneticFirstLetter,
                this.isSourceField,
                this.isSynonym,
                this.isPretreatment,
                this.isStandard,
                super.hashCode()
        );
    }

    /**
     * Each setter stores its value, null included, and returns self(), so chained calls keep the
     * concrete builder type of the subclass.
     */
    public abstract static class AbstractBuilder<BuilderT extends QueryBaseEx.AbstractBuilder<BuilderT>>
            extends FieldQueryBase.AbstractBuilder<BuilderT> {

        /**
         * 是否使用原始搜索条件.
         */
        private Boolean isSourceField;

        public final BuilderT sourceField(Boolean isSourceField) {
            this.isSourceField = isSourceField;
            return this.self();
        }

        /**
         * 是否使用同音词.
         */
        private Boolean isHomonym;

        public final BuilderT homonym(Boolean isHomonym) {
            this.isHomonym = isHomonym;
            return this.self();
        }

        /**
         * 是否使用拼音.
         */
        private Boolean isPhonetic;

        public final BuilderT phonetic(Boolean isPhonetic) {
            this.isPhonetic = isPhonetic;
            return this.self();
        }

        /**
         * 是否使用首字母.
         */
        private Boolean isPhoneticFirstLetter;

        public final BuilderT phoneticFirstLetter(Boolean isPhoneticFirstLetter) {
            this.isPhoneticFirstLetter = isPhoneticFirstLetter;
            return this.self();
        }

        /**
         * 是否适应同义词.
         */
        private Boolean isSynonym;

        public final BuilderT synonym(Boolean isSynonym) {
            this.isSynonym = isSynonym;
            return this.self();
        }

        /**
         * 是否使用预处理.
         */
        protected Boolean isPretreatment;

        /**
         * isPretreatment is protected in the builder as well, so subclass builders can also assign
         * it directly instead of calling this method.
         */
        public final BuilderT pretreatment(Boolean isPretreatment) {
            this.isPretreatment = isPretreatment;
            return this.self();
        }

        /**
         * 是否使用音标 自动纠正.
         */
        private Boolean isCorrect;

        public final BuilderT correct(Boolean isCorrect) {
            this.isCorrect = isCorrect;
            return self();
        }

        /**
         * 是否标准字段都使用.
         */
        private Boolean isStandard;

        public final BuilderT standard(Boolean isStandard) {
            this.isStandard = isStandard;
            return this.self();
        }

        protected AbstractBuilder() {
        }

        @Override
        protected abstract BuilderT self();

    }
}
