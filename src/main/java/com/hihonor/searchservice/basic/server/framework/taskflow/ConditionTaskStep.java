/*
 * Runs one of two child steps, chosen by a condition function, and returns that child's output. It
 * also renders itself as text lines for a graph picture of the task flow. The builder collects the
 * condition and both branches, and the constructor passes each through
 * ApiTypeHelper.requireNonNull. setTask hands the task to both branches, and execute forwards this
 * step's inputs to the chosen branch. getGraphBodyStrings draws the body with a "true" link going
 * down and a "false" link going across, above the two branch drawings placed side by side.
 */
package com.hihonor.searchservice.basic.server.framework.taskflow;

import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.utils.JdkEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * 条件任务节点
 *
 */
public class ConditionTaskStep<R> extends TaskStep<R> {
    /**
     * Evaluated once per execute call; its boolean picks the branch, so only one of the two
     * branches runs per call.
     */
    private final ConditionFunction conditionFunc;

    private final TaskStep<? extends R> trueStep;

    private final TaskStep<? extends R> falseStep;

    protected ConditionTaskStep(Builder<R> builder) {
        super(builder);
        this.conditionFunc = ApiTypeHelper.requireNonNull(builder.conditionFunc, this, "condition");
        this.trueStep = ApiTypeHelper.requireNonNull(builder.trueStep, this, "true step");
        this.falseStep = ApiTypeHelper.requireNonNull(builder.falseStep, this, "false step");
    }

    @Override
    protected void setTask(Task<?> task) {
        // Both branches receive the same task as this step, whichever one execute later picks, so
        // a branch has its task even if it never runs.
        super.setTask(task);
        trueStep.setTask(task);
        falseStep.setTask(task);
    }

    @Override
    protected R execute(TaskContext ctx, TaskCancelToken cancelToken) {
        // The condition sees this step's own inputs, ctx and cancelToken; the chosen branch is run
        // through execute(ctx) and is not handed cancelToken here.
        boolean go = conditionFunc.condition(inputs, ctx, cancelToken);
        if (go) {
            // putAll merges this step's input variables into the branch's inputs, overwriting
            // entries with the same key, before the branch runs; the result is whatever the
            // branch's getOutput returns.
            trueStep.inputs.vars.putAll(this.inputs.vars);
            trueStep.execute(ctx);
            return trueStep.getOutput();
        } else {
            falseStep.inputs.vars.putAll(this.inputs.vars);
            falseStep.execute(ctx);
            return falseStep.getOutput();
        }
    }

    @Override
    protected int getGraphInputLinkOffset(List<String> nodeText) {
        if (nodeText.size() > 1) {
            // Uses the column of the first bar on the second line; a single-line drawing yields 0,
            // and a second line without a bar yields -1.
            return nodeText.get(1).indexOf("|");
        }
        return 0;
    }

    @Override
    protected int getGraphOutputLinkOffset(List<String> nodeText) {
        if (nodeText.size() > 1) {
            // Uses the column of the first bar on the last line; a single-line drawing yields 0.
            return nodeText.get(nodeText.size() - 1).indexOf("|");
        }
        return 0;
    }

    @Override
    protected List<String> getGraphBodyStrings() {
        List<String> bodyText = super.getGraphBodyStrings();
        // getLinkStrings("true") yields "|true" and a lone "|", a labelled downward link; the
        // prefix shifts it to half the body width, e.g. a body 14 wide gets 7 leading spaces.
        List<String> conditionText = StringGraphHelper.getLinkStrings("true");
        String prefix = StringGraphHelper.repeatString(" ", StringGraphHelper.maxLineLength(bodyText) / 2);
        conditionText.replaceAll(t -> prefix + t);
        bodyText.addAll(conditionText);
        // The false link starts as four dashes and the word false on the top line;
        // drawConditionLinkLines later extends it to the false branch's column.
        bodyText.set(0, bodyText.get(0) + JdkEx.repeat("—", 4) + "false");
        // Padding every line to one width lets the top line's later extension be lined up against
        // the lines below it.
        StringGraphHelper.verticalAlignLines(bodyText);
        List<List<String>> nodesText = Arrays.asList(trueStep.getGraphStrings(), falseStep.getGraphStrings());
        // The true branch is placed left and the false branch right, 10 spaces apart, with the
        // shorter drawing stretched by repeating its last line.
        List<String> nodeText = StringGraphHelper.horizontalMergeNodesLines(nodesText);
        return drawConditionLinkLines(bodyText, nodeText);
    }

    private List<String> drawConditionLinkLines(List<String> bodyText, List<String> nodeText) {
        List<String> outputText = new ArrayList<>();
        // An empty body or a branch drawing of at most one line gives an empty list, so the whole
        // condition drawing is empty in that case.
        if (bodyText.isEmpty() || nodeText.size() <= 1) {
            return outputText;
        }
        // Builds a closing line from the second-to-last merged line: a bar at its first bar
        // column, then dashes up to but not including its last bar. For example, bars at 3 and 20
        // give 3 spaces, a bar, 16 dashes, then spaces up to the original length.
        String lastLine = nodeText.get(nodeText.size() - 2);
        int first = lastLine.indexOf("|");
        int last = lastLine.lastIndexOf("|");
        String newLastLine = StringGraphHelper.repeatString(" ", first) + "|"
            + StringGraphHelper.repeatString("—", last - first - 1)
            + StringGraphHelper.repeatString(" ", lastLine.length() - last);
        nodeText.add(newLastLine);
        // The condition body is stacked above the branch lines, and both are shifted so that their
        // bar columns line up.
        outputText = StringGraphHelper.verticalCenterNodesLines(Arrays.asList(bodyText, nodeText));
        if (outputText.size() > 3) {
            int xAxis = outputText.get(3).lastIndexOf("|");
            int nb = xAxis - outputText.get(0).length();
            outputText.set(0, outputText.get(0) + JdkEx.repeat("—", nb));
            StringGraphHelper.verticalAlignLines(outputText);
            for (int i = 1; i < 3; i++) {
                char[] line = outputText.get(i).toCharArray();
                line[xAxis] = StringGraphHelper.VERTICAL_LINE.charAt(0);
                outputText.set(i, new String(line));
            }
        }
        return outputText;
    }

    /**
     * condition function
     */
    @FunctionalInterface
    public interface ConditionFunction {
        /**
         * condition
         *
         * @param vars      vars
         * @param ctx       ctx
         * @param cancelToken cancelToken
         * @return boolean
         */
        boolean condition(TaskVars vars, TaskContext ctx, TaskCancelToken cancelToken);
    }

    /**
     * Builder
     */
    public static class Builder<R1> extends TaskStep.AbstractBuilder<R1, Builder<R1>> implements
        ObjectBuilder<ConditionTaskStep<R1>> {
        private TaskStep<? extends R1> trueStep;

        private TaskStep<? extends R1> falseStep;

        private ConditionFunction conditionFunc;

        /**
         * trueStep
         *
         * @param trueStep trueStep
         * @return Builder<R1>
         */
        public Builder<R1> trueStep(TaskStep<? extends R1> trueStep) {
            this.trueStep = trueStep;
            return self();
        }

        /**
         * falseStep
         *
         * @param falseStep falseStep
         * @return Builder<R1>
         */
        public Builder<R1> falseStep(TaskStep<? extends R1> falseStep) {
            this.falseStep = falseStep;
            return self();
        }

        /**
         * trueStep
         *
         * @param builder trueStep builder
         * @return Builder<R1>
         */
        public Builder<R1> trueStep(Function<Task.StepBuilder<R1>, ObjectBuilder<TaskStep<R1>>> builder) {
            // Creates a fresh Task.StepBuilder, lets the caller configure it, builds it and stores
            // the step through the direct overload; falseStep below works the same way.
            return trueStep(builder.apply(new Task.StepBuilder<R1>()).build());
        }

        /**
         * falseStep
         *
         * @param builder falseStep builder
         * @return Builder<R1>
         */
        public Builder<R1> falseStep(Function<Task.StepBuilder<R1>, ObjectBuilder<TaskStep<R1>>> builder) {
            return falseStep(builder.apply(new Task.StepBuilder<R1>()).build());
        }

        /**
         * conditionFunc
         *
         * @param conditionFunc conditionFunc
         * @return Builder<R1>
         */
        public Builder<R1> condition(ConditionFunction conditionFunc) {
            this.conditionFunc = conditionFunc;
            return self();
        }

        @Override
        public ConditionTaskStep<R1> build() {
            // The checks on the condition and both branches run in the constructor, not in the
            // setters.
            return new ConditionTaskStep<>(this);
        }

        @Override
        protected Builder<R1> self() {
            return this;
        }
    }
}
