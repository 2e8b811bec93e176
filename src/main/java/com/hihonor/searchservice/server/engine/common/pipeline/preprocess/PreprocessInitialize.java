/*
 * Initializes the shared text Preprocessor with the symbol and T2SDIC file paths from the
 * cloud-config directory, then touches the SemanticQueryPreprocess singleton so it is created
 * during component init rather than on first query.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.preprocess;

import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.SemanticQueryPreprocess;
import com.hihonor.searchservice.basic.server.framework.component.InitializeableComponent;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.CloudConfigEnum;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;

import java.io.File;

/**
 * Responsible for the initialization steps.
 *
 */
public class PreprocessInitialize extends InitializeableComponent {

    private static final String TAG = "PreprocessInitialize";

    @Override
    protected void doInit() {
        DSLog.it(TAG, "init Preprocessor instance!");
        // Both paths are built from FileUtils.getDirectory() plus the file names of the matching
        // CloudConfigEnum entries.
        Preprocessor.getInstance(
                FileUtils.getDirectory() + File.separator + CloudConfigEnum.SYMBOL.getFileName(),
                FileUtils.getDirectory() + File.separator + CloudConfigEnum.T2SDIC.getFileName());
        SemanticQueryPreprocess.getInstance();
    }

}
