/*
 * Builds and runs a flow rooted in one TaskStep. Task.of hands a fresh Builder to a lambda, and
 * the Builder gathers the name, inputs, context, executor and main step; build then links that
 * step back to the task through setTask. execute passes the task's inputs to the main step, runs
 * it against the shared TaskContext and reads the result from the step's output under its output
 * name. cancel and toGraphString both delegate to the main step.
 */
package com.hihonor.searchservice.basic.server.framework.taskflow;

import com.hihonor.searchservice.basic.server.framework.HnUncaughtExceptionHandler;
import com.hihonor.searchservice.logger.TracedExecutor;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Function;

public class Task<R> implements ICancelable {

    /**
     * Used when the builder sets no executor, and TaskStep hands work to it only for steps with a
     * positive timeout. Parallelism is twice the processor count, and the final false keeps the
     * pool's default LIFO mode.
     */
    public static final Executor DEFAULT_EXECUTOR = new TracedExecutor(new ForkJoinPool(
            Runtime.getRuntime().availableProcessors() * 2, ForkJoinPool.defaultForkJoinWorkerThreadFactory,
            new HnUncaughtExceptionHandler(), false));

    private final String name;

    private final TaskContext context;

    private final TaskVars inputs;

    private final TaskStep<R> mainTaskStep;

    private final Executor executor;

    /**
     * Stores the arguments as given: there are no defaults and no null checks, and the step is not
     * linked back through setTask.
     */
    public Task(String name, TaskContext context,
         TaskStep<R> mainTaskStep, TaskVars inputs, Executor executor) {
        this.name = name;
        this.context = context;
        this.mainTaskStep = mainTaskStep;
        this.inputs = inputs;
        this.executor = executor;
    }

    public String getName() {
        return name;
    }

    public TaskContext getContext() {
        return context;
    }

    public Executor getExecutor() {
        return executor;
    }

    public static <R> Task<R> of(Function<Builder<R>, ObjectBuilder<Task<R>>> block) {
        return block.apply(new Builder<>()).build();
    }

    /**
     * A missing context becomes a new TaskContext and a missing executor becomes DEFAULT_EXECUTOR.
     * setTask is needed because the step reads the task's name and executor while running.
     */
    private Task(Builder<R> builder) {
        this.name = ApiTypeHelper.requireNonNull(builder.name, this, "task name");
        this.context = builder.context == null ? new TaskContext() : builder.context;
        this.inputs = builder.inputs;

        this.mainTaskStep = ApiTypeHelper.requireNonNull(builder.mainStep, this, "main step");
        this.mainTaskStep.setTask(this);

        this.executor = builder.executor == null ? DEFAULT_EXECUTOR : builder.executor;
    }

    public R execute() {
        // Replaces the step's inputs with the task's vars on every run.
        this.mainTaskStep.inputs = this.inputs;
        try {
            this.mainTaskStep.execute(context);
        } catch (Exception e) {
            // The exception is swallowed after cancelling, so a failed run returns whatever output
            // holds under the output name, or null if nothing was stored there.
            cancel();
        }
        return this.mainTaskStep.output.get(mainTaskStep.getOutPutName());
    }

    @Override
    public void cancel() {
        mainTaskStep.cancel();
    }

    public String toGraphString() {
        List<String> strings = mainTaskStep.getGraphStrings();

        // 在头尾增加start/end行
        if (strings.size() > 1) {
            // Centres the markers on the '|' columns. With '|' at column 5 in both lines, start
            // gets 3 spaces so its middle letter sits at column 5, and end gets 4 spaces for the
            // same result. A graph of one line or none gets no markers.
            int headAlign = strings.get(0).indexOf("|");
            int footAlign = strings.get(strings.size() - 1).indexOf("|");
            strings.add(0, StringGraphHelper.repeatString(" ", headAlign - 2) + "start");
            strings.add(StringGraphHelper.repeatString(" ", footAlign - 1) + "end");
        }

        return String.join("\n", strings);
    }

    /**
     * Chooses one step as the main step. Each call replaces the previous choice, and build returns
     * null if none was chosen.
     */
    public static class StepBuilder<R> extends ObjectBuilderBase<StepBuilder<R>> implements ObjectBuilder<TaskStep<R>> {

        private TaskStep<R> step;

        public StepBuilder<R> step(TaskStep<R> step) {
            this.step = step;
            return self();
        }

        public StepBuilder<R> parallel(ParallelTaskStep<R> step) {
            return step(step);
        }

        public StepBuilder<R> parallel(Function<ParallelTaskStep.Builder<R>,
                ObjectBuilder<ParallelTaskStep<R>>> block) {
            return parallel(block.apply(new ParallelTaskStep.Builder<>()).build());
        }

        public StepBuilder<R> sequence(SequentialTaskStep<R> step) {
            return step(step);
        }

        public StepBuilder<R> sequence(Function<SequentialTaskStep.Builder<R>,
                ObjectBuilder<SequentialTaskStep<R>>> block) {
            return sequence(block.apply(new SequentialTaskStep.Builder<>()).build());
        }

        public StepBuilder<R> conditionBranch(ConditionTaskStep<R> step) {
            return step(step);
        }

        public StepBuilder<R> conditionBranch(Function<ConditionTaskStep.Builder<R>,
                ObjectBuilder<ConditionTaskStep<R>>> block) {
            return conditionBranch(block.apply(new ConditionTaskStep.Builder<>()).build());
        }

        @Override
        public TaskStep<R> build() {
            return this.step;
        }

        @Override
        protected StepBuilder<R> self() {
            return this;
        }
    }

    public static class Builder<R> extends ObjectBuilderBase<Builder<R>> implements ObjectBuilder<Task<R>> {

        private String name;

        /**
         * Created once per builder and kept by the built Task, so two builds from one builder
         * share these inputs.
         */
        private final TaskVars inputs = new TaskVars();

        private TaskStep<R> mainStep;

        private TaskContext context;

        private Executor executor;

        public Builder<R> name(String name) {
            this.name = name;
            return this.self();
        }

        public <T> Builder<R> input(String name, T var) {
            // Skips empty names and null values; the map returned by mapPut replaces inputs.vars.
            if (!TextUtils.isEmpty(name) && var != null) {
                inputs.vars = mapPut(inputs.vars, name, var);
            }
            return this.self();
        }

        public Builder<R> mainStep(TaskStep<R> step) {
            this.mainStep = step;
            return this.self();
        }

        public Builder<R> mainStep(Function<StepBuilder<R>, ObjectBuilder<TaskStep<R>>> block) {
            return mainStep(block.apply(new StepBuilder<>()).build());
        }

        public Builder<R> context(TaskContext context) {
            this.context = context;
            return this.self();
        }

        public Builder<R> executor(Executor executor) {
            this.executor = executor;
            return this.self();
        }

        @Override
        public Task<R> build() {
            return new Task<>(this);
        }

        @Override
        protected Builder<R> self() {
            return this;
        }
    }
}
