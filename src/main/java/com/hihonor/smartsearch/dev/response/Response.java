/*
 * Base for every response type here: it holds a success flag, a code, a message, a timeout flag,
 * the elapsed time in milliseconds and a transient map for passing values during execution.
 * Subclasses pass their builder, which extends the nested AbstractBuilder, to this constructor,
 * and the fields are copied from it once. timeOf runs a query and overwrites took with the
 * measured time.
 */
package com.hihonor.smartsearch.dev.response;

import com.google.gson.annotations.Expose;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.dev.util.WithJsonObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.json.JsonSerializable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public abstract class Response
        implements JsonSerializable {

    private static final long serialVersionUID = 0L;

    private final boolean successful;
    private final int code;
    private final String message;
    private final boolean timeOut;
    /**
     * 执行过程中用来传递变量的空间
     */
    @Expose(serialize = false, deserialize = false)
    private transient Map<String, Object> executionVars;
    /**
     * 查询耗时，单位ms
     */
    private long took;

    /**
     * The supplier runs inside the timed lambda, and its result goes into an AtomicReference
     * because a lambda cannot assign a local variable. The measured milliseconds replace any took
     * value the builder set, and a null result is returned with nothing recorded. The cast to
     * Response is needed because a private field cannot be reached through the type variable T.
     */
    public static <T extends Response> T timeOf(Supplier<T> query) {
        AtomicReference<T> resposeRef = new AtomicReference<>();
        long took = TimeTracker.ofMillis(() -> resposeRef.set(query.get()));

        T response = resposeRef.get();
        if (response != null) {
            ((Response) response).took = took;
        }
        return response;
    }

    public Response(AbstractBuilder<?> builder) {
        this.successful = builder.successful;
        this.code = builder.code;
        this.message = builder.message;
        this.took = builder.took;
        this.timeOut = builder.timeOut;
        // The builder's map object is kept as is, not copied; when no map was given, an empty
        // HashMap is created, so executionVars() is not null on a newly built response.
        this.executionVars = (builder.executionVars == null) ? new HashMap<>() : builder.executionVars;

    }

    public boolean successful() {
        return this.successful;
    }

    public int code() {
        return this.code;
    }

    public String message() {
        return this.message;
    }

    public long took() {
        return this.took;
    }

    public boolean timeOut() {
        return this.timeOut;
    }

    public Map<String, Object> executionVars() {
        return this.executionVars;
    }

    public abstract static class AbstractBuilder<BuilderT extends AbstractBuilder<BuilderT>>
            extends WithJsonObjectBuilderBase<BuilderT> {

        private boolean successful;
        private int code;
        private String message;
        private boolean timeOut;
        @Expose(serialize = false, deserialize = false)
        private transient Map<String, Object> executionVars;
        private long took;

        protected AbstractBuilder() {
        }

        public final BuilderT took(long took) {
            this.took = took;
            return self();
        }

        public final BuilderT code(int code) {
            this.code = code;
            return self();
        }

        public final BuilderT successful(boolean successful) {
            this.successful = successful;
            return self();
        }

        public final BuilderT timeOut(boolean timeOut) {
            this.timeOut = timeOut;
            return self();
        }

        public final BuilderT message(String message) {
            this.message = message;
            return self();
        }

        public BuilderT executionVars(Map<String, Object> map) {
            this.executionVars = mapPutAll(this.executionVars, map);
            return self();
        }

        /**
         * Creates a HashMap on first use and then puts into whatever map the field holds, so it
         * can add to a map set earlier; a repeated key keeps the last value.
         */
        public BuilderT executionVars(String key, Object value) {
            if (this.executionVars == null) {
                this.executionVars = new HashMap<>();
            }
            this.executionVars.put(key, value);
            return self();
        }
    }
}
