/*
 * Carries the outcome of one batch parse: total elapsed time, counts of inputs and successes, and
 * one ParseResultItem per input. MultiFileParser builds it, filling took, totalCount, successCount
 * and results, and for each item success, took, errCode, errMessage, content, subMediaType,
 * filePath and fileType. ParseResultItem can also hold an InStatusMultiMediaEntity and a
 * PhotoResult, which that path leaves null. PhotoResult is a plain holder with separate failure
 * reasons and codes for its label and OCR fields.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser;

import java.util.List;

/**
 * ParseResult
 *
 */
public class ParseResult {
    /**
     * Batch elapsed milliseconds, stored as a long although MultiFileParser passes a value already
     * narrowed to int.
     */
    private long took;
    /**
     * totalCount counts every input path, while successCount counts only items whose success flag
     * is true, so their difference is the number of failures.
     */
    private int totalCount;
    private int successCount;
    private List<ParseResultItem> results;

    public long getTook() {
        return took;
    }

    public void setTook(long took) {
        this.took = took;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public List<ParseResultItem> getResults() {
        return results;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getResults.
     */
    public void setResults(List<ParseResultItem> results) {
        this.results = results;
    }

    /**
     * ParseResultItem
     */
    public static class ParseResultItem {
        /**
         * As filled by MultiFileParser, errCode and errMessage stay null on success; on failure,
         * errCode holds a DocumentErrorCode value rendered as a decimal string.
         */
        private boolean success;
        private String errCode;
        private String errMessage;
        /**
         * Per-item milliseconds as an int, measured separately from the batch took.
         */
        private int took;
        private String content; //解析出的实际文本内容，如果解析失败默认为空
        private String subMediaType; //多媒体文件的子类型

        public InStatusMultiMediaEntity getEntity() {
            return entity;
        }

        public void setEntity(InStatusMultiMediaEntity entity) {
            this.entity = entity;
        }

        private InStatusMultiMediaEntity entity; //多媒体的实体
        private String filePath; //input的文件路径
        private String fileType; //input的文件类型

        private PhotoResult photoResult;

        public int getTook() {
            return took;
        }

        public void setTook(int took) {
            this.took = took;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        /**
         * errMessage is the exception's message, which may itself be null.
         */
        public String getErrMessage() {
            return errMessage;
        }

        public void setErrMessage(String errMessage) {
            this.errMessage = errMessage;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public PhotoResult getPhotoResult() {
            return photoResult;
        }

        public void setPhotoResult(PhotoResult photoResult) {
            this.photoResult = photoResult;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSubMediaType() {
            return subMediaType;
        }

        public void setSubMediaType(String subMediaType) {
            this.subMediaType = subMediaType;
        }

        public String getErrCode() {
            return errCode;
        }

        public void setErrCode(String errCode) {
            this.errCode = errCode;
        }
    }

    /**
     * PhotoResult
     */
    public static class PhotoResult {
        /**
         * Each field is independent: no setter checks ranges or relations between fields, so a
         * fail code and a result value can be set together.
         */
        private String ocrText;
        private float categoryId;
        private String subLabel;
        private String subLabelId;
        private float prob;
        private float aestheticScore;
        private float confidenceProb;
        private String hash;
        private String filePath; //input的文件路径
        private String labelFailReason; //analyzer score failed reason
        private String ocrFailReason;//ocr failed reason
        private int labelFailCode;//analyzer score failed code
        private int ocrFailCode;//ocr failed code
        /**
         * This hash is separate from InStatusMultiMediaEntity's hash, and nothing in this class
         * links the two.
         */
        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getOcrText() {
            return ocrText;
        }

        public void setOcrText(String ocrText) {
            this.ocrText = ocrText;
        }

        public float getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(float categoryId) {
            this.categoryId = categoryId;
        }

        public String getSubLabel() {
            return subLabel;
        }

        public void setSubLabel(String subLabel) {
            this.subLabel = subLabel;
        }

        public String getSubLabelId() {
            return subLabelId;
        }

        public void setSubLabelId(String subLabelId) {
            this.subLabelId = subLabelId;
        }

        public float getProb() {
            return prob;
        }

        public void setProb(float prob) {
            this.prob = prob;
        }

        public float getAestheticScore() {
            return aestheticScore;
        }

        public void setAestheticScore(float aestheticScore) {
            this.aestheticScore = aestheticScore;
        }

        public float getConfidenceProb() {
            return confidenceProb;
        }

        public void setConfidenceProb(float confidenceProb) {
            this.confidenceProb = confidenceProb;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getLabelFailReason() {
            return labelFailReason;
        }

        public void setLabelFailReason(String labelFailReason) {
            this.labelFailReason = labelFailReason;
        }

        public String getOcrFailReason() {
            return ocrFailReason;
        }

        public void setOcrFailReason(String ocrFailReason) {
            this.ocrFailReason = ocrFailReason;
        }

        public int getLabelFailCode() {
            return labelFailCode;
        }

        public void setLabelFailCode(int labelFailCode) {
            this.labelFailCode = labelFailCode;
        }

        public int getOcrFailCode() {
            return ocrFailCode;
        }

        public void setOcrFailCode(int ocrFailCode) {
            this.ocrFailCode = ocrFailCode;
        }
    }



}
