/*
 * Hands decoded frames from a producer thread to a consumer thread through a list that holds at
 * most three frames, with every access guarded by mLock. setFrameData blocks while the list is
 * full, and getFrameData waits once for a frame when the list is empty. stop makes both calls give
 * up, and setEndFlag lets the consumer drain the frames already queued without waiting. clearFlag
 * resets the flags so the buffer can be reused.
 */
package com.hihonor.aipluginengine.vision.common.decode;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽帧结果缓存类
 *
 */
public class FrameDataBuffer {
    private static final String TAG = "FrameDataBuffer";
    private static final int MAX_FRAME_DATA_NUMBER = 3;
    private static final int WAIT_TIME = 5 * 1000;

    private final Object mLock = new Object();
    private List<FrameData> mFrameDatas = new ArrayList<>();

    /**
     * Set by stop and cleared only by clearFlag; while set, frames are neither added nor handed
     * out.
     */
    private boolean isStopFlag = false;
    private boolean isEndFlag = false;
    /**
     * Set to true by each successful add and to false by each take, stop, setEndFlag and
     * clearFlag; while true, an empty-list reader skips its wait.
     */
    private boolean isSetFrameDataEndFlag = false;

    private String mName;

    /**
     * 抽帧结果缓存类
     *
     * @param name 纯粹用来打印log
     */
    public FrameDataBuffer(String name) {
        mName = name;
    }

    /**
     * 获取帧数据
     *
     * @return 帧数据
     */
    public FrameData getFrameData() {
        FrameData frameData = null;
        synchronized (mLock) {
            // The wait happens at most once, for up to 5 s, so a caller may get null after a
            // timeout even though the producer has not finished.
            if (mFrameDatas.size() <= 0 && !isSetFrameDataEndFlag && !isEndFlag && !isStopFlag) {
                try {
                    RunLog.d(TAG, "getFrameData: will wait " + (WAIT_TIME / 1000) + "s");
                    mLock.wait(WAIT_TIME);
                } catch (InterruptedException e) {
                    RunLog.w(TAG, "interrupted: " + e.getMessage());
                }
            }

            // After stop this returns null even if frames are still queued, and those frames stay
            // in the list.
            if (!isStopFlag && mFrameDatas.size() > 0) {
                frameData = mFrameDatas.remove(0);
                isSetFrameDataEndFlag = false;
            }
            // Wakes a producer blocked in setFrameData on a full list, now that a slot may be
            // free.
            mLock.notifyAll();
        }
        return frameData;
    }

    /**
     * 设置帧数据
     *
     * @param frameData 帧数据
     */
    public void setFrameData(FrameData frameData) {
        if (frameData == null) {
            return;
        }
        synchronized (mLock) {
            // The loop re-checks after each 5 s timeout, so with three frames queued a fourth call
            // keeps waiting until getFrameData takes one or stop is called.
            while (!isStopFlag && mFrameDatas.size() >= MAX_FRAME_DATA_NUMBER) {
                try {
                    RunLog.d(TAG, "setFrameData: will wait " + (WAIT_TIME / 1000) + "s");
                    mLock.wait(WAIT_TIME);
                } catch (InterruptedException e) {
                    RunLog.w(TAG, "interrupted " + e.getMessage());
                }
            }
            // If stopped, the frame is not queued and the call returns without adding it.
            if (!isStopFlag) {
                mFrameDatas.add(frameData);
                isSetFrameDataEndFlag = true;
            }
            mLock.notifyAll();
        }
    }

    /**
     * 强制停止AI抽帧
     */
    public void stop() {
        synchronized (mLock) {
            RunLog.i(TAG, mName + " stop");
            isStopFlag = true;
            isSetFrameDataEndFlag = false;
            mLock.notifyAll();
        }
    }

    /**
     * 正常结束AI抽帧
     */
    public void setEndFlag() {
        synchronized (mLock) {
            RunLog.i(TAG, mName + " setEndFlag");
            isEndFlag = true;
            isSetFrameDataEndFlag = false;
            mLock.notifyAll();
        }
    }

    /**
     * 缓存列表状态重置
     */
    public void clearFlag() {
        synchronized (mLock) {
            RunLog.i(TAG, mName + " clear");
            // Only the flags are reset; frames left in the list remain and are returned by later
            // getFrameData calls.
            isStopFlag = false;
            isEndFlag = false;
            isSetFrameDataEndFlag = false;
            mLock.notifyAll();
        }
    }
}
