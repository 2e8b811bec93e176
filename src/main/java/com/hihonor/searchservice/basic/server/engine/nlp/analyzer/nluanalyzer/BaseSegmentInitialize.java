/*
 * Startup component hook that builds the shared BaseSegmentInstance singleton, loading its
 * dictionaries before first use.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.nluanalyzer;

import com.hihonor.searchservice.basic.server.framework.component.InitializeableComponent;

public class BaseSegmentInitialize extends InitializeableComponent {
    @Override
    protected void doInit() {
        BaseSegmentInstance.getInstance();
    }
}
