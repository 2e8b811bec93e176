/*
 * Listener that runs after a cloud configuration update. It reloads the Preprocessor singleton's
 * dictionaries from the symbol and T2SDIC files in the FileUtils directory.
 */
package com.hihonor.searchservice.server.controller.cloudsync.updatemethod;

import com.hihonor.searchservice.server.controller.cloudsync.CloudConfigEnum;
import com.hihonor.searchservice.server.controller.cloudsync.listener.ICloudConfigChangeListener;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;

import java.io.File;

/**
 * SymbolUpdate implemetor of ICloudConfigChangeListener.
 *
 */
public class SymbolUpdate implements ICloudConfigChangeListener {

    @Override
    public void afterUpdate() {
        String symbolPath = FileUtils.getDirectory() + File.separator + CloudConfigEnum.SYMBOL.getFileName();
        String t2sDicPath = FileUtils.getDirectory() + File.separator + CloudConfigEnum.T2SDIC.getFileName();
        // Both paths are passed on every call, so a change to either file reloads the pair
        // together.
        Preprocessor.getInstance().loadDictionary(symbolPath, t2sDicPath);
    }
}
