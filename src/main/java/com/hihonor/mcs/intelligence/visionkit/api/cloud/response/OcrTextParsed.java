package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import com.hihonor.mcs.intelligence.visionkit.data.text.Text;

/**
 * OCR文本解析类
 */
public class OcrTextParsed {
    /**
     * The constructor and setter store the given Text as is, and null is accepted.
     */
    private Text ocrResult;

    /**
     * 构造方法
     * @param ocrResult OCR文本
     */
    public OcrTextParsed(Text ocrResult) {
        this.ocrResult = ocrResult;
    }

    /**
     * 获取OCR结果
     * @return OCR结果
     */
    public Text getOcrResult() {
        return ocrResult;
    }

    /**
     * 设置OCR结果
     * @param ocrResult OCR结果
     */
    public void setOcrResult(Text ocrResult) {
        this.ocrResult = ocrResult;
    }
}
