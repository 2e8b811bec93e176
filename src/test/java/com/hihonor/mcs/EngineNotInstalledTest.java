/*
 * Checks the availability answer of four vision kit entry points in an app where no engine package
 * is installed.
 */
package com.hihonor.mcs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.mcs.intelligence.vision.image.featureextract.FeatureExtractor;
import com.hihonor.mcs.intelligence.visionkit.api.ImageLabelDetector;
import com.hihonor.mcs.intelligence.visionkit.api.TextFeatureExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Without the engine apps installed, every kit reports its engine as unavailable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineNotInstalledTest {
    @Test
    public void availabilityWithoutEnginePackages() {
        // Nothing in this class installs packages, so the package manager of this bare Application
        // knows none of the engine apps.
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(FeatureAbility.UN_SUPPORT, TextFeatureExtractor.getAvailability(context));
        assertEquals(FeatureAbility.UN_SUPPORT, ImageLabelDetector.getAvailability(context));
        // These two return a plain int rather than a FeatureAbility. The test requires the same
        // value 601 from both, with 135169 passed to VisionDetectBase as given.
        assertEquals(601, FeatureExtractor.getAvailability(context));
        assertEquals(601, VisionDetectBase.getAvailability(context, 135169));
    }
}
