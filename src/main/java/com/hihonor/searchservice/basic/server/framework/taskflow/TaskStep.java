/*
 * Base unit of a task flow. A subclass implements execute(context, token), and the package-level
 * execute wraps that call with thread renaming, an optional timeout, fallback outputs and storage
 * of the result in output under outPutName. The step must be linked to a Task through setTask
 * first, because the wrapper reads the task's name and executor. Each step owns one
 * TaskCancelToken, which stops work only where the running code checks it. The graph methods
 * produce the lines that Task.toGraphString frames with start and end.
 */
package com.hihonor.searchservice.basic.server.framework.taskflow;

import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.ApiTypeHelper;
import com.hihonor.smartsearch.dev.util.ObjectBuilderBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class TaskStep<R> extends ComponentAware implements ICancelable {
    /**
     * A timeout of zero or less means the step runs on the calling thread and waits without limit.
     */
    private static final long NEVER_TIMEOUT = 0;
    protected Task<?> task;

    /**
     * Set only when the subclass execute returns normally, so it stays false after an exception or
     * a cancel before start. A run that times out but finishes later still sets it.
     */
    private boolean isCompleted = false;

    /**
     * 步骤名称
     */
    protected final String name;

    /**
     * 步骤的输出变量名字,每个步骤会有一个输出变量,用于传递结果给下一个步骤使用
     */
    protected final String outPutName;

    TaskVars inputs;

    TaskVars output;

    private final TaskCancelToken cancelToken;

    private final long timeoutMills;

    private final Supplier<R> timeoutOutputSupplier;

    private final Function<Throwable, R> exceptionOutputFunc;

    public String getName() {
        return name;
    }

    public String getOutPutName() {
        return outPutName;
    }

    /**
     * A missing name becomes the empty string and outPutName goes through requireNonNull. Each
     * step gets fresh inputs, output and cancel token.
     */
    protected TaskStep(AbstractBuilder<R, ?> builder) {
        this.name = builder.name == null ? "" : builder.name;
        this.outPutName = ApiTypeHelper.requireNonNull(builder.outPutName, this, "outPutName");

        this.inputs = new TaskVars();
        this.output = new TaskVars();
        this.cancelToken = new TaskCancelToken();

        this.timeoutMills = builder.timeoutMills;
        this.timeoutOutputSupplier = builder.timeoutOutputSupplier;
        this.exceptionOutputFunc = builder.exceptionOutputFunc;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public TaskStep(String name, String outPutName) {
        this(new InternalBuilder<R>().name(name).outPutName(outPutName));
    }

    void execute(TaskContext context) {
        threadNamedRun(() -> {
            // With a timeout the work goes to the task's executor so get can stop waiting. Run
            // inline, the future is already finished by the time get is reached.
            CompletableFuture<R> future =
                    CompletableFuture.supplyAsync(
                            () -> threadNamedRun(() -> {
                                // A step cancelled before it starts throws TaskCanceledException
                                // here, which reaches the exception path below.
                                cancelToken.throwIfCanceled();

                                R output = execute(context, cancelToken);
                                isCompleted = true;

                                return output;
                            }),
                            // 只有设置了超时才使用线程池异步执行, 否则在当前线程执行
                            getTimeoutMillis() > 0 ? task.getExecutor() : Runnable::run);

            R outputVar;
            try {
                outputVar = getTimeoutMillis() > 0
                        ? future.get(getTimeoutMillis(), TimeUnit.MILLISECONDS)
                        : future.get();
            } catch (InterruptedException | ExecutionException e) {
                // The deepest cause is passed to exceptionOutputFunc: for a pre-start cancel that
                // is the TaskCanceledException itself rather than its ExecutionException wrapper.
                // A null fallback, which is also the result when no function was set, rethrows as
                // RuntimeException, so null cannot mean "no value" here.
                DSLog.et(name, "step %s execute error:%s",
                        name, getThrowableMessage(e));
                outputVar = getExceptionOutput(getSourceThrowable(e));
                if (outputVar == null) {
                    throw new RuntimeException(e);
                }
            } catch (TimeoutException e) {
                DSLog.et(name, "step %s execute time out:%s ms",
                        name, getTimeoutMillis());
                // Only sets the token: the worker runs on until its own code checks the token, and
                // its late result is never stored.
                cancel();
                outputVar = getTimeoutOutput();
                if (outputVar == null) {
                    throw new RuntimeException(e);
                }
            }

            // TaskVars.put ignores null, so a null result leaves any earlier output value in
            // place.
            output.put(outPutName, outputVar);
        });
    }

    private String getThrowableMessage(Throwable e) {
        Throwable result = e;
        // Walks to the deepest cause, stopping when a throwable names itself as its cause, and
        // logs that root's message.
        while (result.getCause() != null && result.getCause() != result) {
            result = result.getCause();
        }
        return result.getMessage();
    }

    protected void threadNamedRun(Runnable runnable) {
        // Renames the thread to task:step, e.g. flow:parse, and restores the old name in finally
        // so pooled threads don't keep it. execute nests two calls: one renames the caller and the
        // other renames the thread running the supplier.
        String originThreadName = Thread.currentThread().getName();
        try {
            Thread.currentThread().setName(task.getName() + ":" + name);
            runnable.run();
        } finally {
            Thread.currentThread().setName(originThreadName);
        }
    }

    protected <T> T threadNamedRun(Supplier<T> supplier) {
        String originThreadName = Thread.currentThread().getName();
        try {
            Thread.currentThread().setName(task.getName() + ":" + name);
            return supplier.get();
        } finally {
            Thread.currentThread().setName(originThreadName);
        }
    }

    private Throwable getSourceThrowable(Throwable e) {
        Throwable result = e;
        while (result.getCause() != null && result.getCause() != result) {
            result = result.getCause();
        }
        return result;
    }

    public <T> T getInput(String name) {
        return inputs.get(name);
    }

    public <T> T getOutput() {
        return output.get(outPutName);
    }

    /**
     * The token belongs to this step and is set by cancel or by a timeout.
     */
    protected abstract R execute(TaskContext context, TaskCancelToken token);

    @Override
    public void cancel() {
        cancelToken.cancel();
    }

    void setTask(Task<?> task) {
        this.task = task;
    }

    protected long getTimeoutMillis() {
        return timeoutMills;
    }

    protected R getTimeoutOutput() {
        return timeoutOutputSupplier != null
                ? timeoutOutputSupplier.get()
                : null;
    }

    protected R getExceptionOutput(Throwable throwable) {
        return exceptionOutputFunc != null
                ? exceptionOutputFunc.apply(throwable)
                : null;
    }

    public String toGraphString() {
        return String.join("\n", getGraphStrings());
    }

    /**
     * 获取子类的body字符串列表，如"string/json"、"if xxx"、"do"等
     *
     * @return 字符串列表
     */
    protected List<String> getGraphBodyStrings() {
        return StringGraphHelper.getStrings(name);
    }

    /**
     * 获取入口链接线的字符串偏移，默认在中间
     *
     * @param bodyStrings body字符串列表
     * @return 偏移量
     */
    protected int getGraphInputLinkOffset(List<String> bodyStrings) {
        // Places the link at half the widest body line, e.g. column 5 for a body 10 characters
        // wide. The output link reuses this offset unless it is overridden.
        return StringGraphHelper.maxLineLength(bodyStrings) / 2;
    }

    /**
     * 获取出口链接线的字符串偏移，默认在中间
     *
     * @param bodyStrings body字符串列表
     * @return 偏移量
     */
    protected int getGraphOutputLinkOffset(List<String> bodyStrings) {
        return getGraphInputLinkOffset(bodyStrings);
    }

    /**
     * 获取本对象的完整字符串列表
     *
     * @return 字符串列表
     */
    List<String> getGraphStrings() {
        // Stacks an unlabeled input link at the input offset, then the body, then output links
        // labeled with outPutName at the output offset. The body is aligned before the offsets are
        // measured, and the whole list is aligned again at the end. Task.toGraphString looks for
        // '|' in the first and last of these lines.
        List<String> inputLinks = StringGraphHelper.getLinkStrings("");
        List<String> bodyStrings = getGraphBodyStrings();
        StringGraphHelper.verticalAlignLines(bodyStrings);

        List<String> outLinks = StringGraphHelper.getLinkStrings(outPutName);

        List<String> lines = new ArrayList<>();
        String padding = StringGraphHelper.repeatString(" ",
                getGraphInputLinkOffset(bodyStrings));
        for (var line : inputLinks) {
            lines.add(padding + line);
        }
        lines.addAll(bodyStrings);
        var outPadding = StringGraphHelper.repeatString(" ",
                getGraphOutputLinkOffset(bodyStrings));
        for (var line : outLinks) {
            lines.add(outPadding + line);
        }

        StringGraphHelper.verticalAlignLines(lines);

        return lines;
    }

    static private class InternalBuilder<R> extends AbstractBuilder<R, InternalBuilder<R>> {

        @Override
        protected InternalBuilder<R> self() {
            return this;
        }
    }

    public abstract static class AbstractBuilder<R, BuilderT extends AbstractBuilder<R, BuilderT>>
            extends ObjectBuilderBase<BuilderT> {
        protected String name;

        protected String outPutName;

        protected long timeoutMills = NEVER_TIMEOUT;

        protected Supplier<R> timeoutOutputSupplier;

        protected Function<Throwable, R> exceptionOutputFunc;

        protected AbstractBuilder() {
        }

        public BuilderT name(String name) {
            this.name = name;
            return self();
        }

        public BuilderT outPutName(String outPutName) {
            this.outPutName = outPutName;
            return self();
        }

        /**
         * The timeout and its fallback are set together; with mills of zero or less the supplier
         * is never used.
         */
        public BuilderT timeoutMills(long mills, Supplier<R> supplier) {
            this.timeoutMills = mills;
            this.timeoutOutputSupplier = supplier;
            return self();
        }

        public BuilderT exceptionOutputFunc(Function<Throwable, R> func) {
            this.exceptionOutputFunc = func;
            return self();
        }
    }
}
