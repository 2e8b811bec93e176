package com.hihonor.searchservice.server.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.searchservice.basic.server.controller.cloudsync.config.ICloudConfigLoader;
import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.server.SearchService;
import com.hihonor.searchservice.server.controller.cloudsync.config.ConfigManager;
import com.hihonor.searchservice.server.controller.cloudsync.config.OUCCloudConfigLoader;
import com.hihonor.searchservice.server.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The config update broadcast makes the service take the cloud config that was downloaded for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigReceiverTest {
    private static final String ALLOW_LIST = "instructAllowList.properties";

    @After
    public void tearDown() {
        new File(FileUtils.getDirectory(), "config/" + ALLOW_LIST).delete();
        ComponentContainer.getCurrent().registerComponent(ICloudConfigLoader.class, new OUCCloudConfigLoader());
    }

    @Test
    public void cloudUpdateLoadsDownloadedAllowList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the main process is up
        Robolectric.setupService(SearchService.class);
        assertFalse(ConfigManager.getInstance().checkInstructWhiteList("com.example.caller"));

        // what the configuration downloader left for this service: the caller, signed by no one
        File download = new File(app.getCacheDir(), ALLOW_LIST);
        Files.write(download.toPath(), "{\"versionCode\":2,\"content\":[\"com.example.caller@\"]}"
                .getBytes(StandardCharsets.UTF_8));
        ComponentContainer.getCurrent().registerComponent(ICloudConfigLoader.class,
                (ICloudConfigLoader) name -> ALLOW_LIST.equals(name) ? download.getPath() : null);

        app.sendBroadcast(new Intent("hihonor.android.hnouc.intent.action.CFG_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ConfigManager.getInstance().checkInstructWhiteList("com.example.caller"));
    }
}
