/*
 * Carries the outcome of a video clip assessment, an array of clip descriptions and an array of
 * per-frame assessment results, converted to and from Android Bundles through the IDataProcessor
 * contract. convertToBundle writes each array as a list of child bundles and keeps null slots as
 * null entries, so positions are preserved. convertToVisionResult does not read that layout
 * directly: it expects a status code under resultCode and the two lists inside a nested
 * assess-result bundle. It then fills this instance and returns it wrapped with the code.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.videopicker.bean;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoClipResult implements IDataProcessor<VideoClipResult> {
    private static final String VIDEO_CLIP_RESULT_KEY = "video_clip_result";
    private static final String FRAME_ASSESS_RESULT_KEY = "frame_assess_result";
    private ClipInfo[] clipInfos;
    private FrameAssessResult[] frameResults;

    /**
     * Reports only the clip array; frame results are left out of the text.
     */
    @Override
    public String toString() {
        return "VideoClipResult{" +
                "data=" + Arrays.toString(clipInfos) +
                '}';
    }

    public ClipInfo[] getClipInfos() {
        return clipInfos;
    }

    public void setClipInfos(ClipInfo[] clipInfos) {
        this.clipInfos = clipInfos;
    }

    public FrameAssessResult[] getFrameResults() {
        return frameResults;
    }

    public void setFrameResults(FrameAssessResult[] frameResults) {
        this.frameResults = frameResults;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        if (this.clipInfos != null) {
            ArrayList<Bundle> clipParcelableInfo = new ArrayList<>();
            // Null elements stay as null entries, so each list index still matches its array
            // index.
            for (int i = 0; i < this.clipInfos.length; i++) {
                clipParcelableInfo.add(this.clipInfos[i] != null ? this.clipInfos[i].toBundle() : null);
            }
            bundle.putParcelableArrayList(VIDEO_CLIP_RESULT_KEY, clipParcelableInfo);
        }
        if (this.frameResults != null) {
            ArrayList<Bundle> frameParcelableInfo = new ArrayList<>();
            for (int i = 0; i < this.frameResults.length; i++) {
                frameParcelableInfo.add(this.frameResults[i] != null ? this.frameResults[i].toBundle() : null);
            }
            bundle.putParcelableArrayList(FRAME_ASSESS_RESULT_KEY, frameParcelableInfo);
        }
        return bundle;
    }

    @Override
    public VisionResult<VideoClipResult> convertToVisionResult(Bundle bundle) {
        // 101 is returned when the bundle is null or lacks resultCode, since it is also the
        // default passed to getInt.
        int errorCode = 101;
        if (bundle != null) {
            // Setting the class loader lets the parcelable lists be unmarshalled with this
            // module's classes.
            bundle.setClassLoader(VideoClipResult.class.getClassLoader());
            errorCode = bundle.getInt("resultCode", 101);
            // Data is read only when the code is 0. On any other code, this instance keeps
            // whatever arrays it already held.
            if (errorCode == 0) {
                Bundle assessBundle = bundle.getBundle("worker_bundle_key_assess_result");
                if (assessBundle != null) {
                    ArrayList<Bundle> clipBundle = assessBundle.getParcelableArrayList(VIDEO_CLIP_RESULT_KEY);
                    if (clipBundle != null) {
                        // Sized from the list, so a slot whose ClipInfo.fromBundle returns null
                        // stays null in the array.
                        ClipInfo[] clipInfos = new ClipInfo[clipBundle.size()];
                        for (int i = 0; i < clipBundle.size(); i++) {
                            ClipInfo clipInfo = ClipInfo.fromBundle(clipBundle.get(i));
                            if (clipInfo != null) {
                                clipInfos[i] = clipInfo;
                            }
                        }
                        setClipInfos(clipInfos);
                    }
                    ArrayList<Bundle> frameBundle = assessBundle.getParcelableArrayList(FRAME_ASSESS_RESULT_KEY);
                    if (frameBundle != null) {
                        FrameAssessResult[] frameAssessResults = new FrameAssessResult[frameBundle.size()];
                        for (int i = 0; i < frameBundle.size(); i++) {
                            // A null entry, such as one convertToBundle wrote for a null element,
                            // makes fromBundle return null and leaves the slot null.
                            FrameAssessResult frameAssessResult = FrameAssessResult.fromBundle(frameBundle.get(i));
                            if (frameAssessResult != null) {
                                frameAssessResults[i] = frameAssessResult;
                            }
                        }
                        setFrameResults(frameAssessResults);
                    }
                }
            }
        }
        // The result always wraps this same instance, as filled above, even when the code signals
        // an error.
        return new VisionResult<>(errorCode, this);
    }
}
