/*
 * Listener for cloud configuration changes. Once an update has been applied, it asks the RankUtil
 * singleton to refresh. It keeps the interface's empty beforeUpdate default.
 */
package com.hihonor.searchservice.server.controller.cloudsync.updatemethod;

import com.hihonor.searchservice.server.controller.cloudsync.RankUtil;
import com.hihonor.searchservice.server.controller.cloudsync.listener.ICloudConfigChangeListener;

/**
 * RankUpdate implemetor of ICloudConfigChangeListener.
 *
 */
public class RankUpdate implements ICloudConfigChangeListener {
    @Override
    public void afterUpdate() {
        RankUtil.getInstance().refresh();
    }
}
