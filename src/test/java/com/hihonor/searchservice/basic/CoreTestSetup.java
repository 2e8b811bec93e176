/*
 * Sets up the search core for tests. It loads the configuration with an AnalyzerFactory, then
 * registers two components in the current ComponentContainer: a ServiceConfiguration built from
 * ServerConfig's last configuration, and a lazily created ISecondConfirmAgent.
 */
package com.hihonor.searchservice.basic;

import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ServerConfig;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer.AnalyzerFactory;
import com.hihonor.searchservice.basic.server.engine.search.ISecondConfirmAgent;
import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.basic.server.framework.component.DefaultSearchConfig;
import com.hihonor.searchservice.basic.server.framework.component.ServiceConfiguration;
import com.hihonor.smartsearch.ConfigSetup;

/**
 * What Startup sets up for the search core: the service analyzers, and the configuration made
 * from the bundled config.properties.
 */
final class CoreTestSetup {
    /**
     * Private so the class is only used through the static init.
     */
    private CoreTestSetup() {
    }

    static void init() {
        ConfigSetup.load(builder -> builder.analyzerFactory(new AnalyzerFactory()));
        ComponentContainer container = ComponentContainer.getCurrent();
        // Runs after ConfigSetup.load, so the last configuration read here is the one just loaded.
        container.registerComponent(ServiceConfiguration.class,
            new DefaultSearchConfig(ServerConfig.getInstance().getLastConfig()));
        // The outer lambda is the lazy factory and the inner one is the agent itself, whose single
        // method returns an empty string.
        container.registerLazyComponent(ISecondConfirmAgent.class, () -> () -> "");
    }
}
