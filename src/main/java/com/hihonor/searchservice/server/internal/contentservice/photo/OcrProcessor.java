/*
 * Runs OCR on a photo through MagicTextAgent and packs the text and its description into an
 * OcrResult. prepare creates and initializes the agent and release frees it, so prepare must run
 * before process. Unlike the label code, ENGINE_CODE_1 means success and ENGINE_CODE_0 means
 * failure; that flag picks the status in ocrReport. Each call reports status, time and text length
 * whether it succeeds or fails.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo;

import android.graphics.Bitmap;

import com.hihonor.magictext.MagicTextAgent;
import com.hihonor.magictext.data.MagicTextContent;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.searchservice.common.errorcode.docund.CvErrorCode;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.internal.contentservice.database.po.OcrResult;
import com.hihonor.searchservice.server.internal.contentservice.photo.codec.BitmapUtils;
import com.hihonor.searchservice.server.internal.contentservice.util.ReportUtil;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.LinkedHashMap;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrProcessor extends BaseProcessor {
    private static final String TAG = "OcrProcessor";

    /**
     * Failure flag in this class, set when detection yields nothing or the text cannot be parsed.
     */
    private static final int ENGINE_CODE_0 = 0;

    /**
     * Success flag in this class, and the suffix of the success reason "SUCCESS-1".
     */
    private static final int ENGINE_CODE_1 = 1;

    /**
     * Length reported when no text was read.
     */
    private static final int DEFAULT_OCR_LEN = 0;

    private static final float DEFAULT_PROB = 1.0f;

    private static final int DEFAULT_MEDIA_ID = 0;

    /**
     * Created in prepare; release and process use it without a null check.
     */
    private MagicTextAgent magicTextAgent;

    @Override
    protected void prepare() {
        DSLog.it(TAG, "OcrProcessor prepare");
        magicTextAgent = new MagicTextAgent(EnvUtil.getInstance().getContext());
        magicTextAgent.init(EnvUtil.getInstance().getContext());
    }

    @Override
    protected void release() {
        magicTextAgent.release();
    }

    /**
     * Synchronized so that one detection at a time runs on the shared agent.
     */
    public synchronized OcrResult process(String hash, int rotate, VisionImage photoImage) {
        OcrResult ocrResult = new OcrResult();
        ocrResult.hash = hash;
        long startOcrTime = System.currentTimeMillis();
        // Starts as success and is switched to failure on either failure branch.
        int ret = ENGINE_CODE_1;
        // The bitmap is rotated by rotate, and the same angle is also passed to detect.
        Bitmap bitmap = BitmapUtils.rotateBitmap(photoImage.getBitmap(), rotate, false);
        int ocrLength = DEFAULT_OCR_LEN;
        Optional<MagicTextContent> textContents = magicTextAgent.detect(bitmap,
                EnvUtil.getInstance().getContext(), rotate);
        long endOcrTime = System.currentTimeMillis();
        long recognizeTime = endOcrTime - startOcrTime;
        DSLog.it(TAG, "OCR process cost:%s ms",recognizeTime);
        // An empty Optional from the agent counts as OCR failure and is recorded with
        // OCR_CODE_MAGICTEXT_FAILED.
        if (textContents.isPresent()) {
            MagicTextContent textContent = textContents.get();
            ocrResult.magicText = textContent.getMagicTextData();
            JSONObject desc = textContent.getMagicTextDesc();
            // A missing description is stored as an empty string, not null.
            ocrResult.magicTextDesc = desc == null ? "" : desc.toString();
            ocrResult.hash = hash;
            ocrResult.mediaId = DEFAULT_MEDIA_ID;
            ocrResult.prob = DEFAULT_PROB;
            try {
                // A null description gives empty text and still counts as success; a description
                // without "ocr_value" throws JSONException and leads to the parse-error branch.
                String ocrStr = desc == null ? "" : desc.getString("ocr_value");
                ocrResult.ocrText = ocrStr;
                ocrLength = ocrStr.length();
                ocrResult.setFailReason(ContentParserConstant.PARSER_SUCCESS + ENGINE_CODE_1);
            } catch (JSONException e) {
                // ocrLength stays 0 here because the exception comes before it is set.
                ret = ENGINE_CODE_0;
                DSLog.it(TAG, "ocr_value get err");
                ocrResult.setErrCode(CvErrorCode.OCR_CODE_PARSE_EXCEPTION.getCode());
                ocrResult.setFailReason(ContentParserConstant.PARSER_FAIL
                        + CvErrorCode.OCR_CODE_PARSE_EXCEPTION.getMessage());
            }
            DSLog.it(TAG, "detectOcr success");

        } else {
            ret = ENGINE_CODE_0;
            DSLog.it(TAG, "detectOcr failed,hash:%s", hash);
            ocrResult.setErrCode(CvErrorCode.OCR_CODE_MAGICTEXT_FAILED.getCode());
            ocrResult.setFailReason(ContentParserConstant.PARSER_FAIL
                    + CvErrorCode.OCR_CODE_MAGICTEXT_FAILED.getMessage());
        }
        //上报ocr结果
        ocrReport(startOcrTime, endOcrTime, ret, ocrLength);
        // The result carries either the success reason or an error code with a fail reason, never
        // both.
        return ocrResult;
    }

    /**
     * Sends one OCR event per call, with the same fields as the label report plus ocrLength.
     */
    private void ocrReport(long startOcrTime, long endOcrTime, int ret, int ocrLength) {
        LinkedHashMap<String, Object> eventMap = new LinkedHashMap<>();
        eventMap.put("analysisScene", "background");
        eventMap.put("analysisType", "ocr");
        eventMap.put("timestamp", String.valueOf(startOcrTime));
        if (ret == ENGINE_CODE_1) {
            eventMap.put("status", "success");
            eventMap.put("failReason", null);
        } else {
            eventMap.put("status", "fail");
            // On failure the message is looked up in CvErrorCode using the failure flag ret.
            eventMap.put("failReason", CvErrorCode.getCvErrorCode(ret).getMessage());
        }
        long duration = endOcrTime - startOcrTime;
        eventMap.put("costTime", String.valueOf(duration));
        // Stored as a number, while timestamp and costTime are stored as strings.
        eventMap.put("ocrLength", ocrLength);
        ReportUtil.report(EnvUtil.getInstance().getContext(), ReportUtil.AI_ANALYSIS_REPORT, eventMap);
    }

}
