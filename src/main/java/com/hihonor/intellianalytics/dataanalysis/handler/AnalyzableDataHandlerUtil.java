/*
 * Process-wide singleton that queues tasks onto its own background thread through the base class.
 * getInstance uses double-checked locking on a volatile field, so at most one instance, and one
 * thread, is ever created.
 */
package com.hihonor.intellianalytics.dataanalysis.handler;

/**
 * 用于异步处理任务
 *
 */
public class AnalyzableDataHandlerUtil extends AbstractHandlerInstance {
    private static final String THREAD_NAME = "AnalyzableDataHandlerUtil";

    private static volatile AnalyzableDataHandlerUtil handlerUtil;

    /**
     * 获取全局唯一实例.
     *
     * @return 全局唯一实例
     */
    public static AnalyzableDataHandlerUtil getInstance() {
        if (handlerUtil == null) {
            synchronized (AnalyzableDataHandlerUtil.class) {
                if (handlerUtil == null) {
                    handlerUtil = new AnalyzableDataHandlerUtil();
                }
            }
        }
        return handlerUtil;
    }

    @Override
    protected String getHandlerThreadName() {
        // Returns a constant, because the base constructor calls this method before this class is
        // set up.
        return THREAD_NAME;
    }
}
