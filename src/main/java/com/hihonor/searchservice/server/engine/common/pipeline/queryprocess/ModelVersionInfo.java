/*
 * Obtains the text-feature model version from the vision kit and accepts it only when its millions
 * part matches the base index passed in. The constructor runs the lookup at once, so
 * isValidVersion and version are fixed at construction unless setVersion is called later. Among at
 * most two reported versions, it prefers the higher one when both match.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryprocess;

import android.content.Context;

import com.hihonor.mcs.intelligence.visionkit.api.TextFeatureExtractor;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.List;

/**
 * Search capability version store.
 *
 */
public class ModelVersionInfo {

    private final static String TAG = "ModelVersionInfo";
    /**
     * Stays 0 unless a matching version is found or setVersion is called.
     */
    private int version;

    /**
     * Expected value of version / 1000000; only versions with this quotient are accepted.
     */
    private final int clipBaseFromIndex;
    /**
     * Set only in init; setVersion does not change it.
     */
    private boolean isValidVersion;

    /**
     * Get version.
     *
     * @return version
     */
    public int getVersion() {
        return version;
    }

    /**
     * Set version.
     *
     * @param version version
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * isValidVersion.
     *
     * @return boolean
     */
    public boolean isValidVersion() {
        return isValidVersion;
    }

    /**
     * clipBaseFromIndex.
     *
     * @param clipBaseFromIndex clipBaseFromIndex
     */
    public ModelVersionInfo(int clipBaseFromIndex) {
        this.clipBaseFromIndex = clipBaseFromIndex;
        this.isValidVersion = false;
        init();
    }

    private void init() {
        Context context = EnvUtil.getInstance().getContext();
        try {
            long start = System.currentTimeMillis();
            // TextFeatureExtractor.getModelVersion needs the app Context from EnvUtil; the timing
            // log measures that call alone.
            int version = getSearchVersion(TextFeatureExtractor.getModelVersion(context));
            DSLog.it(TAG, "getSearchVersion cost millis:%s", System.currentTimeMillis() - start);
            if (isValid(version)) {
                isValidVersion = true;
                this.version = version;
            }
        } catch (IllegalThreadStateException e) {
            // Per the log, this exception comes from calling the vision API on the main thread;
            // version then stays invalid.
            DSLog.it(TAG, "getSearchVersion error:don't call vision api in main thread");
        }
    }

    private int getSearchVersion(List<String> versions) {
        // An empty list yields -1, which isValid rejects.
        if (versions.size() <= 0) {
            DSLog.it(TAG, "get vaild model version from cv null.");
            return -1;
        }

        try {
            int version;
            if (versions.size() == 1) {
                version = Integer.parseInt(versions.get(0));
                // Example: with clipBaseFromIndex 2, version 2003005 gives 2003005 / 1000000 = 2
                // and is accepted; 3001000 gives 3 and is rejected.
                if (version / 1000000 == clipBaseFromIndex) {
                    return version;
                }
            } else {
                int v0 = Integer.parseInt(versions.get(0));
                int v1 = Integer.parseInt(versions.get(1));
                // Only the first two entries are examined. Example: base 2 with 2001000 and
                // 2004000 returns 2004000 as the larger.
                if (v0 / 1000000 == v1 / 1000000 && v0 / 1000000 == clipBaseFromIndex) {
                    return Math.max(v0, v1);
                }
                // When only one of the two matches, that one is returned; if neither matches,
                // control reaches the log and -1.
                if (v0 / 1000000 == clipBaseFromIndex) {
                    return v0;
                }
                if (v1 / 1000000 == clipBaseFromIndex) {
                    return v1;
                }
            }
        } catch (NumberFormatException e) {
            DSLog.it(TAG, "get vaild model version from cv format error.");
            return -1;
        }
        // Logs the reported list as JSON next to the expected base index.
        DSLog.it(TAG, "version from CV and index is inconsistent. CV: %s; index: %s",
                JsonUtil.beanToJson(versions), clipBaseFromIndex);
        return -1;
    }

    /**
     * Is valid.
     *
     * @param v Version.
     * @return boolean
     */
    private boolean isValid(int v) {
        // -1 is the only failure value returned by getSearchVersion.
        return v != -1;
    }
}
