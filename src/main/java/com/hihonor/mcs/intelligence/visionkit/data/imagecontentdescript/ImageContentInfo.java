/*
 * Carries one image content description string across a Bundle boundary. convertToBundle writes it
 * under a fixed key, and convertToVisionResult builds a fresh instance from a reply Bundle and
 * pairs it with the reply's result code.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagecontentdescript;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * 图片内容描述结果
 *
 */
public class ImageContentInfo implements IDataProcessor<ImageContentInfo> {
    private static final String TAG = "ImageContentInfo";

    private String content = null;

    /**
     * 获取描述内容
     *
     * @return 描述内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置描述内容
     *
     * @param content 描述内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        if (content != null && !content.isEmpty()) {
            bundle.putString("imageContentDescriptResult", content);
        }
        return bundle;
    }

    @Override
    public VisionResult<ImageContentInfo> convertToVisionResult(Bundle bundle) {
        // A missing resultCode counts as 101, so only an explicit 0 is treated as success, and
        // only then is the content read.
        int resultCode = bundle.getInt("resultCode", 101);
        ImageContentInfo imageContentInfo = new ImageContentInfo();
        if (resultCode == 0) {
            String content = bundle.getString("imageContentDescriptResult");
            imageContentInfo.setContent(content);
            // Success with missing content is only logged: the caller still gets code 0 with null
            // or empty content.
            if (content == null || content.isEmpty()) {
                VisionLog.error(TAG, "result error");
            }
        } else {
            VisionLog.error(TAG, "image content descript error, result: " + resultCode);
        }
        return new VisionResult<>(resultCode, imageContentInfo);
    }
}
