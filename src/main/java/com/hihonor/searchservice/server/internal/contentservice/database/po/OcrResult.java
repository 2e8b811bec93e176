/*
 * Carries one OCR result row for a source file, keyed by hash, with the recognised text, media id,
 * probability and magic text fields. It extends PhotoAnalysisResult. It is built either from
 * ContentValues here or field by field by the provider before a DAO insert.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.po;

import android.content.ContentValues;

import com.hihonor.searchservice.server.internal.contentservice.photo.output.PhotoAnalysisResult;
import com.hihonor.searchservice.server.util.ContentValuesUtil;

/**
 * ocr result
 */
public class OcrResult extends PhotoAnalysisResult {

    /**
     * 源文件的hash
     */
    public String hash;

    /**
     * ocr 识别的文字内容
     */
    public String ocrText;

    /**
     * 文件在media数据库的id
     */
    public Integer mediaId;

    /**
     * 文件路径
     */
    public String filePath;

    /**
     * 文本识别概率值：prob
     */
    public Float prob;

    /**
     * 文本识别结果的magic text
     */
    public String magicText;

    /**
     * 文本识别结果的magic text_desc
     */
    public String magicTextDesc;

    public String getHash() {
        return hash;
    }

    /**
     * With null input every field stays null, including the boxed mediaId and prob.
     */
    public static OcrResult fromContentValues(ContentValues contentValues) {
        OcrResult ocrResult = new OcrResult();
        if (contentValues != null) {
            ocrResult.hash = ContentValuesUtil.getAsString(contentValues, "hash", "");
            ocrResult.ocrText = ContentValuesUtil.getAsString(contentValues, "ocr_text", "");
            ocrResult.mediaId = ContentValuesUtil.getAsInteger(contentValues, "media_id", 0);
            // prob is given 1.0 as its default rather than the 0 used by the other readers, so a
            // missing probability comes out as 1.0.
            ocrResult.prob = ContentValuesUtil.getAsFloat(contentValues, "prob", 1.f);
            ocrResult.magicText = ContentValuesUtil.getAsString(contentValues, "magic_text", "");
            ocrResult.magicTextDesc = ContentValuesUtil.getAsString(contentValues, "magic_text_desc", "");
        }
        return ocrResult;
    }
}
