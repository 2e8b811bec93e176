/*
 * Runs all child steps at once and gathers each child's output into one TaskVars keyed by that
 * child's output name. With two or more children, every child runs on the task's executor; with
 * one, it runs in the calling thread. An optional JoinPolicy receives the futures array and
 * decides after each finished child whether enough have joined. Once it says so, execute stops
 * waiting and cancels the rest; without a policy, execute waits for all. The gathered variables
 * are then returned as they are or passed to an Aggregator, and the graph methods draw the
 * children side by side between two dash lines.
 */
package com.hihonor.searchservice.basic.server.framework.taskflow;

import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

/**
 * 并行任务节点
 *
 */
public class ParallelTaskStep<R> extends MultiTaskStep<R> {
    /**
     * aggregator
     */
    private final Aggregator<R> aggregator;

    /**
     * join policy
     */
    private final JoinPolicy joinPolicy;

    private ParallelTaskStep(Builder<R> builder) {
        super(builder);
        // Both may be null: execute checks for a null joinPolicy and returns the raw variables
        // when aggregator is null.
        this.aggregator = builder.aggregator;
        this.joinPolicy = builder.joinPolicy;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected R execute(TaskContext ctx, TaskCancelToken cancelToken) {
        final TaskVars allVars = new TaskVars();
        // One slot per child; each future yields its child's index, so JoinPolicy.await can clear
        // the slot of whichever child finished.
        CompletableFuture<Integer>[] futures = new CompletableFuture[steps.size()];
        if (joinPolicy != null) {
            // The policy keeps this array in a field, so it holds the futures of the most recent
            // execute call.
            joinPolicy.stepFutures = futures;
        }
        for (int i = 0; i < steps.size(); i ++) {
            TaskStep step = steps.get(i);
            // Each child gets this step's input variables merged into its own inputs before it
            // starts.
            step.inputs.vars.putAll(inputs.vars);
            final int idx = i;
            futures[i] = CompletableFuture.supplyAsync(
                () -> threadNamedRun(() -> {
                    step.execute(ctx);
                    // computeIfAbsent keeps the first value stored for a name, so if two children
                    // share an output name only the one that records first appears; a null output
                    // leaves no entry.
                    allVars.vars.computeIfAbsent(step.getOutPutName(), k -> step.output.get(step.getOutPutName()));
                    if (joinPolicy != null) {
                        joinPolicy.join(step, steps, ctx);
                    }
                    return idx;
                }), steps.size() > 1 ? task.getExecutor() : Runnable::run);
        }
        if (joinPolicy != null) {
            // Returns once the policy reports completion; children still running at that point are
            // cancelled, and their outputs may be missing from allVars.
            joinPolicy.await();
            for (TaskStep<?> step : steps) {
                if (!step.isCompleted()) {
                    DSLog.wt(this.name, "cancel step %s ", step.name);
                    step.cancel();
                }
            }
        } else {
            // Without a policy, allOf(...).join() blocks until every child finishes, and rethrows
            // a child's failure wrapped in CompletionException.
            CompletableFuture.allOf(futures).join();
        }
        // 执行结果聚合
        if (aggregator == null) {
            // With no aggregator the caller receives the TaskVars itself, so R must be a type that
            // a TaskVars can be assigned to.
            return (R) allVars;
        } else {
            return aggregator.aggregate(allVars, ctx);
        }
    }

    /**
     * aggregate function
     */
    @FunctionalInterface
    public interface AggregateFunction<R> {
        /**
         * execute
         *
         * @param allVars allVars
         * @param ctx     ctx
         * @return R
         */
        R apply(TaskVars allVars, TaskContext ctx);
    }

    /**
     * Aggregator
     */
    public abstract static class Aggregator<R> {
        /**
         * 聚合执行结果
         *
         * @param allVars 变量
         * @return R
         */
        protected abstract R aggregate(TaskVars allVars, TaskContext ctx);
    }

    /**
     * should going function
     */
    @FunctionalInterface
    public interface ShouldGoingFunction {
        /**
         * execute
         *
         * @param step the step exit
         * @param steps joined step
         * @param ctx context
         * @return the next step should going
         */
        boolean apply(TaskStep<?> step, List<TaskStep<?>> steps, List<TaskStep<?>> totalSteps, TaskContext ctx);
    }

    /**
     * 任务步骤连接策略
     *
     */
    public abstract static class JoinPolicy {
        /**
         * step completed
         */
        private volatile boolean completed = false;

        /**
         * joined steps
         */
        private final List<TaskStep<?>> joinedSteps = new ArrayList<>();

        /**
         * Set by execute before any child starts; await reads it and nulls out the slots of
         * children it has seen finish.
         */
        CompletableFuture<Integer>[] stepFutures;

        /**
         * join task step
         *
         * @param step  支线任务节点
         * @param steps 所有支线节点
         * @param ctx   上下文
         */
        synchronized void join(TaskStep<?> step, List<TaskStep<?>> steps, TaskContext ctx) {
            // synchronized keeps joinedSteps and completed consistent when children finish on
            // different threads; once completed is true, later arrivals are neither recorded nor
            // passed to shouldGoing. Example: with three children and a policy that returns true
            // when joinedSteps holds two entries, the second child to finish sets completed.
            if (!completed) {
                joinedSteps.add(step);
                completed = shouldGoing(step, joinedSteps, steps, ctx);
            }
        }

        /**
         * await
         */
        void await() {
            // Called by execute after all futures are created.
            if (null == stepFutures) {
                throw new RuntimeException("no parallel steps running...");
            }
            // Each pass waits for any remaining future, then clears its slot so the next pass
            // waits only on the others; if every slot is cleared while completed is still false,
            // it throws. In the three-child example, the first pass clears one slot, and the
            // second ends after the second finisher's join has set completed.
            while (!completed) {
                CompletableFuture<?>[] runningFutures = Arrays.stream(stepFutures)
                    .filter(Objects::nonNull)
                    .toArray(CompletableFuture<?>[]::new);
                if (runningFutures.length == 0) {
                    throw new RuntimeException("no parallel steps running...");
                }
                // join rethrows if the future it returns completed exceptionally, which ends the
                // wait with that failure.
                Object finishedIndex = CompletableFuture.anyOf(runningFutures).join();
                if (!(finishedIndex instanceof Integer)) {
                    throw new IllegalStateException("invalid parallel step return ");
                }
                // Clearing the slot lets anyOf move on; a finished future left in the array would
                // be returned again at once.
                stepFutures[(int)finishedIndex] = null;
            }
        }

        /**
         * should going to the next step
         *
         * @param step       the step exit
         * @param joinedSteps have joined step
         * @param ctx        context
         * @return the next step should going
         */
        protected abstract boolean shouldGoing(
            TaskStep<?> step, List<TaskStep<?>> joinedSteps, List<TaskStep<?>> steps, TaskContext ctx);
    }

    /**
     * Builder
     */
    public static class Builder<R1> extends AbstractBuilder<R1, Builder<R1>>
        implements ObjectBuilder<ParallelTaskStep<R1>> {
        /**
         * aggregator
         */
        public Aggregator<R1> aggregator;

        /**
         * join policy
         */
        public JoinPolicy joinPolicy;

        /**
         * aggregator
         *
         * @param aggregator aggregator
         * @return Builder<R1>
         */
        public Builder<R1> aggregator(AggregateFunction<R1> aggregator) {
            // Wraps the function in an anonymous Aggregator that forwards allVars and ctx.
            this.aggregator = new Aggregator<R1>() {
                @Override
                protected R1 aggregate(TaskVars allVars, TaskContext ctx) {
                    return aggregator.apply(allVars, ctx);
                }
            };
            return self();
        }

        /**
         * aggregator
         *
         * @param aggregator aggregator
         * @return Builder<R1>
         */
        public Builder<R1> aggregator(Aggregator<R1> aggregator) {
            this.aggregator = aggregator;
            return self();
        }

        /**
         * joinPolicy
         *
         * @param shouldGoingFunction shouldGoingFunction
         * @return Builder<R1>
         */
        public Builder<R1> joinPolicy(ShouldGoingFunction shouldGoingFunction) {
            // Wraps the function so that shouldGoing forwards its four arguments, with joinedSteps
            // as the function's second parameter.
            this.joinPolicy = new JoinPolicy() {
                @Override
                protected boolean shouldGoing(
                    TaskStep<?> step, List<TaskStep<?>> joinedSteps, List<TaskStep<?>> steps, TaskContext ctx) {
                    return shouldGoingFunction.apply(step, joinedSteps, steps, ctx);
                }
            };
            return self();
        }

        /**
         * joinPolicy
         *
         * @param joinPolicy joinPolicy
         * @return Builder<R1>
         */
        public Builder<R1> joinPolicy(JoinPolicy joinPolicy) {
            this.joinPolicy = joinPolicy;
            return self();
        }

        @Override
        public ParallelTaskStep<R1> build() {
            return new ParallelTaskStep<>(this);
        }

        @Override
        protected Builder<R1> self() {
            return this;
        }
    }

    @Override
    protected int getGraphInputLinkOffset(List<String> nodeText) {
        if (nodeText.size() > 1) {
            // The input link enters at the middle of the top dash line; e.g. dashes from column 3
            // to 17 give 10, and a line without dashes gives -1.
            int start = nodeText.get(0).indexOf("—");
            int end = nodeText.get(0).lastIndexOf("—");
            return (start + end) / 2;
        }
        return 0;
    }

    @Override
    protected int getGraphOutputLinkOffset(List<String> nodeText) {
        if (nodeText.size() > 1) {
            // Applies the same midpoint rule to the bottom dash line added by
            // drawParallelLinkLines.
            String lastLine = nodeText.get(nodeText.size() - 1);
            int start = lastLine.indexOf("—");
            int end = lastLine.lastIndexOf("—");
            return (start + end) / 2;
        }
        return 0;
    }

    @Override
    protected List<String> getGraphBodyStrings() {
        List<List<String>> body = new ArrayList<>();
        for (TaskStep step : steps) {
            body.add(step.getGraphStrings());
        }
        // Children are laid out left to right, 10 spaces apart, with shorter drawings stretched by
        // repeating their last line.
        List<String> newBody = StringGraphHelper.horizontalMergeNodesLines(body);
        drawParallelLinkLines(newBody);
        return newBody;
    }

    private void drawParallelLinkLines(List<String> bodyText) {
        if (bodyText.size() > 1) {
            String firstLine = bodyText.get(0);
            // The top gains a dash line spanning from just after the first bar to just before the
            // last bar, and the bottom gets one the same way, tying all branches together at both
            // ends.
            String inputLine = StringGraphHelper.getHorizontalLinkLine(firstLine);
            if (!TextUtils.isEmpty(inputLine)) {
                bodyText.add(0, inputLine);
            }
            String lastLine = bodyText.get(bodyText.size() - 1);
            String outputLine = StringGraphHelper.getHorizontalLinkLine(lastLine);
            if (!TextUtils.isEmpty(outputLine)) {
                bodyText.add(outputLine);
            }
        }
    }
}
