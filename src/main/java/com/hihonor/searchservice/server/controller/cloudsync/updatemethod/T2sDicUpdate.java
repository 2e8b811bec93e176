/*
 * Listener that runs after a cloud configuration update. It builds both the symbol and T2SDIC
 * paths under the FileUtils directory, reloads them into the Preprocessor singleton and logs the
 * reload.
 */
package com.hihonor.searchservice.server.controller.cloudsync.updatemethod;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.CloudConfigEnum;
import com.hihonor.searchservice.server.controller.cloudsync.listener.ICloudConfigChangeListener;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.smartsearch.lucene.preprocess.Preprocessor;

import java.io.File;

/**
 * T2sDicUpdate implemetor of ICloudConfigChangeListener.
 *
 */
public class T2sDicUpdate implements ICloudConfigChangeListener {
    private static final String TAG = "T2sDicUpdated";

    @Override
    public void afterUpdate() {
        String symbolPath = FileUtils.getDirectory() + File.separator + CloudConfigEnum.SYMBOL.getFileName();
        String t2sDicPath = FileUtils.getDirectory() + File.separator + CloudConfigEnum.T2SDIC.getFileName();
        // This is the same reload that SymbolUpdate does; only the log line below sets the two
        // apart.
        Preprocessor.getInstance().loadDictionary(symbolPath, t2sDicPath);
        DSLog.it(TAG, "Preprocessor updated");
    }
}
