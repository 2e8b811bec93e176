/*
 * Runs its child steps one after another in list order. Each child's output variables are fed into
 * the next child's inputs, and the result is the last child's output under that child's output
 * name. The graph methods stack the child drawings vertically, shifted so that their bars line up.
 */
package com.hihonor.searchservice.basic.server.framework.taskflow;

import com.hihonor.smartsearch.dev.util.ObjectBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 顺序任务节点，执行步骤
 *
 * @param <R> 处理结果类型（处理器最后步骤的执行结果）
 */
public class SequentialTaskStep<R> extends MultiTaskStep<R> {
    /**
     * 任务处理构造函数
     *
     * @param builder 任务步骤
     */
    public SequentialTaskStep(Builder<R> builder) {
        super(builder);
    }

    @Override
    protected R execute(TaskContext ctx, TaskCancelToken cancelToken) {
        if (steps.isEmpty()) {
            // An empty list gives null; otherwise the loop sets stepOutputs before it is read
            // below.
            return null;
        }
        // 所有处理步骤执行后的变量属性
        TaskVars stepInputs = inputs;
        TaskVars stepOutputs = null;
        String stepOutPutName = null;
        for (TaskStep step: steps) {
            // After each step its outputs become the inputs of the next step, so each step after
            // the first sees only its predecessor's outputs.
            step.inputs.vars.putAll(stepInputs.vars);
            step.execute(ctx);
            stepOutPutName = step.outPutName;
            stepOutputs = step.output;
            stepInputs = stepOutputs;
        }
        // Example: with children A then B, A gets this step's inputs, B gets A's output vars, and
        // the result is B's output entry under B's outPutName.
        return stepOutputs.get(stepOutPutName);
    }

    @Override
    protected int getGraphInputLinkOffset(List<String> nodeText) {
        if (nodeText.size() > 1) {
            // Links enter at the first bar of the top line and leave at the first bar of the
            // bottom line; single-line drawings use 0.
            return nodeText.get(0).indexOf("|");
        }
        return 0;
    }

    @Override
    protected int getGraphOutputLinkOffset(List<String> nodeText) {
        if (nodeText.size() > 1) {
            return nodeText.get(nodeText.size() - 1).indexOf("|");
        }
        return 0;
    }

    @Override
    protected List<String> getGraphBodyStrings() {
        List<List<String>> nodesText = new ArrayList<>();
        for (TaskStep step: steps) {
            nodesText.add(step.getGraphStrings());
        }
        // Children are shifted right so that their bar columns match the largest first-line bar
        // column among them.
        return StringGraphHelper.verticalCenterNodesLines(nodesText);
    }

    /**
     * Builder
     */
    public static class Builder<R1> extends AbstractBuilder<R1, Builder<R1>>
        implements ObjectBuilder<SequentialTaskStep<R1>> {
        @Override
        public SequentialTaskStep<R1> build() {
            return new SequentialTaskStep<>(this);
        }

        @Override
        protected Builder<R1> self() {
            return this;
        }
    }
}
