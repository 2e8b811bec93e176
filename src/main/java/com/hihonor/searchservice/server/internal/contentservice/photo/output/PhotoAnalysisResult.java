/*
 * Abstract base for image analysis results, holding an error code and a failure reason; errCode
 * starts at 0 and failReason at empty until set.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo.output;

/**
 * 图片识别/分类/OCR结果基类
 *
 */
public abstract class PhotoAnalysisResult {
    protected  int errCode;
    protected String failReason = "";

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }
}
