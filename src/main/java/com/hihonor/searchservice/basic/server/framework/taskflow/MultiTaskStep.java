/*
 * Base for steps that own an ordered list of child steps. The constructor takes that list from the
 * builder through ApiTypeHelper.requireNonEmptyList. setTask and cancel fan out to every child
 * after the parent's own handling. The builder accumulates children from lists, varargs or builder
 * functions, and subclasses decide how the children run.
 */
package com.hihonor.searchservice.basic.server.framework.taskflow;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.List;
import java.util.function.Function;

/**
 * 多步骤任务节点
 */
public abstract class MultiTaskStep<R> extends TaskStep<R> {
    protected final List<TaskStep<?>> steps;

    protected MultiTaskStep(AbstractBuilder<R, ?> builder) {
        super(builder);
        this.steps = ApiTypeHelper.requireNonEmptyList(builder.steps, this, "step");
    }

    @Override
    protected void setTask(Task<?> task) {
        super.setTask(task);
        // Every child gets the same task as this step.
        for (TaskStep<?> step : steps) {
            step.setTask(task);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // The parent is cancelled first, then each child in list order, including children that
        // already finished.
        for (TaskStep<?> step : steps) {
            step.cancel();
        }
    }

    /**
     * 构建器抽象类
     *
     */
    public abstract static class AbstractBuilder<R, BuilderT extends AbstractBuilder<R, BuilderT>>
        extends TaskStep.AbstractBuilder<R, BuilderT> {
        public List<TaskStep<?>> steps;

        protected AbstractBuilder() {
        }

        /**
         * multiple steps
         *
         * @param steps 步骤列表
         * @return BuilderT
         */
        public BuilderT steps(List<TaskStep<?>> steps) {
            // Passes the current list and the new steps to listAddAll and keeps what it returns,
            // then returns the builder so calls can be chained.
            this.steps = listAddAll(this.steps, steps);
            return self();
        }

        /**
         * one or more step
         *
         * @param step   节点
         * @param steps 节点集合
         * @return BuilderT
         */
        public BuilderT steps(TaskStep<?> step, TaskStep<?>... steps) {
            this.steps = listAdd(this.steps, step, steps);
            return self();
        }

        /**
         * step
         *
         * @param builder step builder function
         * @return BuilderT
         */
        public <T> BuilderT step(Function<Task.StepBuilder<T>, ObjectBuilder<TaskStep<T>>> builder) {
            // Builds a single child from a fresh Task.StepBuilder and adds it through the varargs
            // overload.
            return steps(builder.apply(new Task.StepBuilder<T>()).build());
        }
    }
}
