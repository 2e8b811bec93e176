/*
 * Holds the text vectors from one batch CLIP call, plus the batch's elapsed time, and turns them
 * into monitoring entries. updateTaskDfxStatus writes a textVec status, per-call times and joined
 * failure reasons into three caller-supplied maps. It also sets the isCallClip, isClipExp and
 * failReason fields, which the getters then expose.
 */
package com.hihonor.searchservice.server.engine.common.ability.clip;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * CLIP文本向量任务结果
 */
public class ClipBandTaskResult {
    private static final String TAG = "ClipBandTaskResult";
    private boolean isCallClip;
    private boolean isClipExp;
    private String failReason;
    private List<ClipTextBean> clipTextBeans;
    private long costTime;

    public long getCostTime() {
        return costTime;
    }

    public List<ClipTextBean> getClipTextBeans() {
        return clipTextBeans;
    }

    public boolean isCallClip() {
        return isCallClip;
    }

    public boolean isClipExp() {
        return isClipExp;
    }

    public String getFailReason() {
        return failReason;
    }

    public ClipBandTaskResult(List<ClipTextBean> clipTextBeans, long costTime) {
        this.clipTextBeans = clipTextBeans;
        this.costTime = costTime;
    }

    /**
     * 更新Dfx监控
     *
     * @param multiStatus       MediaStatus
     * @param interfaceCallFail fail interface
     * @param interFaceTime     interTime
     */
    public void updateTaskDfxStatus(Map<String, String> multiStatus,
            Map<String, String> interfaceCallFail,
            Map<String, String> interFaceTime) {
        if (multiStatus == null || interfaceCallFail == null || interFaceTime == null) {
            DSLog.et(TAG, "params is null");
            return;
        }

        // clip
        if (clipTextBeans == null || clipTextBeans.isEmpty()) {
            // A null or empty result list is recorded as a failed text-vector step, and no timing
            // is written.
            multiStatus.put("textVec", "-1");
            interfaceCallFail.put("clip", "clip result is empty");
            return;
        }
        String clipCostTime = "";
        for (ClipTextBean item : clipTextBeans) {
            if (item == null) {
                continue;
            }
            // A nonzero code or a missing vector marks the batch as failed, cached items included.
            // Any reason given is appended with ';'.
            if (item.getCode() != 0 || item.getVector() == null) {
                isClipExp = true;
                String itemFailReason = item.getFailReason();
                if (!TextUtils.isEmpty(itemFailReason)) {
                    failReason = TextUtils.isEmpty(failReason) ? itemFailReason : failReason + ";" + itemFailReason;
                }
            }
            // Cached items add no timing and do not count as a call. If every item came from the
            // cache, textVec and the clip time are not written at all.
            if (item.isFromCache()) {
                continue;
            }
            isCallClip = true;
            if (TextUtils.isEmpty(clipCostTime)) {
                clipCostTime = String.valueOf(item.getTime());
            } else {
                clipCostTime += ";" + item.getTime();
            }
        }
        if (isCallClip) {
            // For example, a fresh success taking 30 and a fresh item with code 1, reason x and
            // time 40 give textVec -1, clip time 30;40 and fail reason x.
            multiStatus.put("textVec", isClipExp ? "-1" : "0");
            interFaceTime.put("clip", clipCostTime);
        }
        if (!TextUtils.isEmpty(failReason)) {
            interfaceCallFail.put("clip", failReason);
        }
    }
}
