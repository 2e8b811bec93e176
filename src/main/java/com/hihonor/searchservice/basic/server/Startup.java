/*
 * Builds and wires the search service once per instance: the constructor runs fixed setup steps in
 * order and calls the abstract hooks a subclass fills in. Logging comes first. The smart-search
 * builder is filled before SearchServiceCore is made from it. Built-in components are registered
 * before the subclass's own, then the subclass ServiceConfiguration, then the service hook. After
 * construction, start() triggers asynchronous init of the shared ComponentContainer, and the
 * running flag makes repeated starts a no-op.
 */
package com.hihonor.searchservice.basic.server;

import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ICloudConfigLoader;
import com.hihonor.searchservice.basic.server.controller.cloudsync.config.SynonymConfig;
import com.hihonor.searchservice.basic.server.controller.search.SearchController;
import com.hihonor.searchservice.basic.server.controller.search.policy.SearchStepFactory;
import com.hihonor.searchservice.basic.server.controller.tasker.AbstractTaskScheduler;
import com.hihonor.searchservice.basic.server.controller.tasker.StandardTaskScheduler;
import com.hihonor.searchservice.basic.server.engine.index.IndexFormManager;
import com.hihonor.searchservice.basic.server.engine.index.IndexOperator;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.BaseSegmentInitialize;
import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.QueryCorrectInitialize;
import com.hihonor.searchservice.basic.server.engine.search.ISecondConfirmAgent;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.basic.server.framework.component.ServiceConfiguration;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.smartsearch.ConfigSetup;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Startup extends ComponentAware {
    /**
     * Guards start(): only a false-to-true transition triggers container initialisation.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    public Startup() {
        // The hooks below run from the superclass constructor, so subclass instance fields are not
        // yet assigned when they execute.
        initLog();
        ConfigSetup.Builder builder = new ConfigSetup.Builder();
        initSmartSearch(builder);
        // The core is built from the builder only after initSmartSearch has filled it.
        SearchServiceCore serviceCore = new SearchServiceCore(builder);
        ComponentContainer container = ComponentContainer.getCurrent();
        // Built-in registrations go in before initComponent, so a subclass adds its own components
        // on top of these defaults.
        internalInitComponent(container, serviceCore);
        initComponent(container);
        container.registerComponent(ServiceConfiguration.class, initConfiguration());
        initService(serviceCore);
    }

    /**
     * Builds a fresh builder from the same hook and applies it through ConfigSetup.load instead of
     * creating a new SearchServiceCore.
     */
    public void reloadSmartSearch() {
        ConfigSetup.Builder builder = new ConfigSetup.Builder();
        initSmartSearch(builder);
        ConfigSetup.load(builder);
    }

    private void internalInitComponent(ComponentContainer container, SearchServiceCore serviceCore) {
        container.registerComponent(SearchServiceCore.class, serviceCore);
        container.registerLazyComponent(AbstractTaskScheduler.class, StandardTaskScheduler::new);

        container.registerLazyComponent(SearchController.class, SearchController::new);
        container.registerLazyComponent(IndexOperator.class, IndexOperator::new);
        container.registerLazyComponent(IndexFormManager.class, IndexFormManager::new);
        // Default agent whose single method returns an empty string.
        container.registerLazyComponent(ISecondConfirmAgent.class, () -> () -> "");
        // Default cloud loader that returns an empty string for every config name.
        container.registerLazyComponent(ICloudConfigLoader.class, () -> s -> "");

        container.registerLazyComponent(SearchStepFactory.class, SearchStepFactory::new);
        container.registerLazyComponent(SynonymConfig.class, SynonymConfig::new);
        container.registerLazyComponent(BaseSegmentInitialize.class, BaseSegmentInitialize::new);
        container.registerLazyComponent(QueryCorrectInitialize.class, QueryCorrectInitialize::new);
    }

    /**
     * 初始化logger
     */
    protected abstract void initLog();

    /**
     * 初始化自定义的component
     *
     * @param container
     */
    protected abstract void initComponent(ComponentContainer container);

    /**
     * 初始化自定义的smartsearch参数
     *
     * @param builder
     */
    protected abstract void initSmartSearch(ConfigSetup.Builder builder);

    /**
     * 初始化自定义的配置
     *
     * @return 配置类
     */
    protected abstract ServiceConfiguration initConfiguration();

    /**
     * 初始化service实现
     *
     * @param serviceCore
     */
    protected abstract void initService(SearchServiceCore serviceCore);

    /**
     * 启动
     */
    public void start() {
        // getAndSet makes concurrent or repeated calls start init at most once while running stays
        // true.
        if (!running.getAndSet(true)) {
            ComponentContainer.getCurrent().initAsyn(Task.DEFAULT_EXECUTOR);
        }
    }

    /**
     * 终止服务
     */
    public void terminate() {
        // Only clears the flag, so a later start() runs initAsyn again.
        running.set(false);
    }

    /**
     * 服务升级
     *
     */
    public abstract void upgrade();
}
