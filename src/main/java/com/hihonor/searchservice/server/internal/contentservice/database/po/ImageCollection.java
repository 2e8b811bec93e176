/*
 * Holds one image_collection row, a classification result for a source file keyed by its hash, and
 * builds it from ContentValues. It extends PhotoAnalysisResult, so it can be passed where analysis
 * results are expected, and getHash exposes the key.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.po;

import android.content.ContentValues;

import com.hihonor.searchservice.server.internal.contentservice.photo.output.PhotoAnalysisResult;
import com.hihonor.searchservice.server.util.ContentValuesUtil;

/**
 * 图像标签表
 */
public class ImageCollection extends PhotoAnalysisResult {

    /**
     * 源文件的hash
     */
    public String hash;

    /**
     * 分类ID
     */
    public float categoryId;

    /**
     * 子标签
     */
    public String subLabel;

    /**
     * 子标签ID
     */
    public String subLabelId;

    /**
     * 子分类概率
     */
    public float prob;

    /**
     * 美观度打分
     */
    public float aestheticScore;

    /**
     * 置信概率
     */
    public float confidenceProb;

    public String filePath;

    public String getHash() {
        return hash;
    }

    /**
     * Reads hash, category_id, sub_label, prob, aesthetic_score and confidence_prob through
     * ContentValuesUtil, passing "" or 0 as the defaults. A null argument returns an instance
     * whose strings are null and whose floats are 0.
     */
    public static ImageCollection fromContentValues(ContentValues contentValues) {
        ImageCollection imageCollection = new ImageCollection();
        if (contentValues != null) {
            imageCollection.hash = ContentValuesUtil.getAsString(contentValues, "hash", "");
            imageCollection.categoryId = ContentValuesUtil.getAsFloat(contentValues,
                    "category_id", 0);
            imageCollection.subLabel = ContentValuesUtil.getAsString(contentValues,
                    "sub_label", "");
            imageCollection.prob = ContentValuesUtil.getAsFloat(contentValues, "prob", 0);
            imageCollection.aestheticScore = ContentValuesUtil.getAsFloat(contentValues,
                    "aesthetic_score", 0);
            imageCollection.confidenceProb = ContentValuesUtil.getAsFloat(contentValues,
                    "confidence_prob", 0);
        }
        return imageCollection;
    }
}
