/*
 * Labels a photo with whichever image-label engine the device offers and packs the outcome into an
 * ImageCollection. prepare tries the newer ImageLabelDetector first and falls back to the older
 * LabelDetector, recording the choice in isSupportNewLabel, which then routes both processLabel
 * and release to the same engine. Each run decodes the image, calls the engine, recycles the
 * bitmap, reports time and status, and then fills label ids, label names and a fail reason that
 * starts with the success or fail prefix. Engine codes become CvErrorCode values through
 * covertErr. prepare must run before processLabel, or the null-engine checks return a run-error
 * result.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo;

import android.graphics.Bitmap;
import android.net.Uri;

import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.object.LabelDetector;
import com.hihonor.aipluginengine.vision.visionkit.object.Label;
import com.hihonor.aipluginengine.vision.visionkit.object.LabelContent;
import com.hihonor.aipluginengine.vision.visionkit.object.config.LabelConfiguration;
import com.hihonor.mcs.intelligence.vision.imagelabel.ImageLabeler;
import com.hihonor.mcs.intelligence.visionkit.api.ImageLabelDetector;
import com.hihonor.aipluginengine.vision.common.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelDetectInfo;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.InStatusMultiMediaEntity;
import com.hihonor.searchservice.common.errorcode.docund.CvErrorCode;
import com.hihonor.searchservice.common.util.ObjectUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.clone.util.FileUtil;
import com.hihonor.searchservice.server.internal.contentservice.database.po.ImageCollection;
import com.hihonor.searchservice.server.internal.contentservice.photo.codec.BitmapDecoder;
import com.hihonor.searchservice.server.internal.contentservice.photo.codec.BitmapUtils;
import com.hihonor.searchservice.server.internal.contentservice.photo.util.ClassifyTypeMappingUtil;
import com.hihonor.searchservice.server.internal.contentservice.util.ReportUtil;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class LabelProcessor extends BaseProcessor {
    private static final String TAG = "LabelProcessor";

    /**
     * Older engine, created only when the new ability is missing and the old availability check
     * returns 0.
     */
    private LabelDetector labelDetector;

    /**
     * Newer engine client, created only when the new ability reports SUPPORT.
     */
    private ImageLabelDetector imageLabeler;

    /**
     * Set once in prepare; it picks the engine for every later processLabel and release call, so
     * both always use the same engine.
     */
    private boolean isSupportNewLabel = false;

    /**
     * Id-to-name table, loaded from oldLabel.json on the first handleSubLabel call and reused
     * after that.
     */
    private Map<String, String> labelNameMap;

    private static final String FAIL_REASON = "failReason";

    /**
     * 引擎定义的error code参考
     */
    private static final int ENGINE_CODE_1 = -1; // 获取配置文件或引擎的时候出现错误

    private static final int ENGINE_CODE_200 = 200; // context service获取出现错误

    private static final int ENGINE_CODE_500 = 500; // asInterface 出现错误

    private static final int ENGINE_CODE_521 = 521; // pluginManager 是空的

    private static final int ENGINE_CODE_601 = 601; // binder 或 model 为空或者服务端模型异常

    private static final int ENGINE_CODE_700 = 700; // 反射引擎时 NoSuchFieldException 或 IllegalAccessException或
    // IllegalArgumentException

    private static final int ENGINE_CODE_101 = 101; // 输入图像在引擎中出现错误

    private static final int ENGINE_CODE_102 = 102; // 输入图像在引擎中超时

    private static final int ENGINE_CODE_0 = 0; // 成功

    private static final int DEFAULT_UN_SUPPORT_LABEL_1300_CODE = -10000;

    /**
     * Success code of the new engine; it equals ENGINE_CODE_0, so labelReport also counts a
     * new-engine success as success.
     */
    private static final int SUPPORT_LABEL_1300_CODE = 0;

    /**
     * Only one engine is ever built here; if neither check passes, both engine fields stay null.
     */
    @Override
    protected void prepare() {
        // 初始化1300标签能力
        FeatureAbility imageLabelDetectorAvailability = ImageLabelDetector.getAvailability(EnvUtil.getInstance().getContext());
        if (imageLabelDetectorAvailability == FeatureAbility.SUPPORT) {
            isSupportNewLabel = true;
            DSLog.it(TAG, "use new label ability.");
            initNewLabel();
        } else {
            isSupportNewLabel = false;
            // 初始化老标签能力
            int imageLabelerAvailability = ImageLabeler.getAvailability(EnvUtil.getInstance().getContext());
            // Any other availability code leaves labelDetector null, and doOldLabel then answers
            // with LABEL_CODE_RUN_ERR instead of calling the engine.
            if (imageLabelerAvailability == ENGINE_CODE_0) {
                DSLog.it(TAG, "use old label ability.");
                initOldLabel();
            }
        }
        DSLog.it(TAG, "LabelProcessor prepare");
    }

    @Override
    protected void release() {
        // Closes only the engine that prepare chose, which the null checks guard in case that
        // engine was never created.
        if (isSupportNewLabel) {
            if (imageLabeler != null) {
                imageLabeler.close();
            }
        } else {
            if (labelDetector != null) {
                labelDetector.release();
            }
        }
    }

    /**
     * If this leaves imageLabeler null, doNewLabel returns a run-error result instead of
     * detecting.
     */
    private void initNewLabel() {
        imageLabeler = ImageLabelDetector
                .getClient(EnvUtil.getInstance().getContext(), 60, "SearchService", new HashMap<>());
    }

    private void initOldLabel() {
        DSLog.it(TAG, "start init old label");
        // The processing mode and detect type are passed to the engine as given.
        LabelConfiguration configuration = new LabelConfiguration.Builder().setProcessMode(0)
                .setDetectType(262145).build();
        labelDetector = new LabelDetector();
        labelDetector.setConfiguration(configuration);
    }

    /**
     * Synchronized so that only one engine call at a time runs on this shared processor; the
     * branch follows the choice made in prepare.
     */
    public synchronized ImageCollection processLabel(InStatusMultiMediaEntity dataInfo) {
        if (isSupportNewLabel) {
            return doNewLabel(dataInfo);
        } else {
            return doOldLabel(dataInfo);
        }
    }

    /**
     * Builds the image, detects, then turns a zero code with labels into a comma-joined id list
     * plus mapped names; any other code becomes a fail-prefixed reason and error code.
     */
    private ImageCollection doNewLabel(InStatusMultiMediaEntity dataInfo) {
        VisionResult result;
        long startLabelTime = System.currentTimeMillis();
        ImageCollection imageCollection = new ImageCollection();
        imageCollection.hash = dataInfo.getHash();
        // 构建VisionImage
        VisionImage visionImage = generatorVisionImage(dataInfo);
        // 调用
        if (imageLabeler == null) {
            DSLog.et(TAG, "imageLabeler is null");
            imageCollection.setFailReason(ContentParserConstant.PARSER_FAIL + "imageLabeler is null");
            imageCollection.setErrCode(CvErrorCode.LABEL_CODE_RUN_ERR.getCode());
            return imageCollection;
        }
        // The result code is read from the VisionResult, and only code 0 leads on to reading the
        // LabelResult.
        result = imageLabeler.detect(visionImage, false);
        int ret = result.getResultCode();
        long endLabelTime = System.currentTimeMillis();
        long recognizeTime = endLabelTime - startLabelTime;
        DSLog.it(TAG, "initLabelResult: cost " + recognizeTime + "ms,code:" + ret);
        // The decoded bitmap is recycled as soon as detection returns, so no later step may touch
        // the image's bitmap.
        BitmapUtils.recycle(visionImage.getBitmap(), "new label");
        // The report is sent before the label list is checked, so a code-0 run that comes back
        // with no labels is still reported as success.
        labelReport(startLabelTime, endLabelTime, ret);
        if (ret == SUPPORT_LABEL_1300_CODE) { // 标签分类成功
            LabelResult targetResult = (LabelResult) result.getResult();
            if (targetResult != null) {
                List<LabelDetectInfo> labelContents = targetResult.getLabelContent();
                // 如果从引擎获取到的labelContents的值是null或者labelContents.size() = 0的话，也要认为是识别失败了
                if (labelContents == null || labelContents.isEmpty()) {
                    // An empty or null label list counts as failure and uses the
                    // binder-or-model-null code, the same as the old path does.
                    ret = CvErrorCode.LABEL_CODE_IBINDER_OR_MODEL_NULL.getCode();
                    DSLog.it(TAG, "labelContents is null, detectLabel failed,code:" + ret);
                    imageCollection.setFailReason(ContentParserConstant.PARSER_FAIL + "labelContents is null");
                    imageCollection.setErrCode(ret);
                    return imageCollection;
                }
                DSLog.it(TAG, "new labelContents.size:" + labelContents.size());
                StringBuilder sb = new StringBuilder();
                // Joins ids without a trailing comma: ids 12 and 34 give "12,34".
                for (int i = 0; i < labelContents.size(); i++) {
                    if (i == labelContents.size() - 1) {
                        sb.append(labelContents.get(i).getIdentification());
                    } else {
                        sb.append(labelContents.get(i).getIdentification()).append(",");
                    }
                }
                imageCollection.hash = dataInfo.getHash();
                // Names come from the joined id string, while the raw ids are kept in subLabelId;
                // the success reason becomes "SUCCESS-0".
                imageCollection.subLabel = ClassifyTypeMappingUtil.getSubLabelNameById(sb.toString());
                imageCollection.subLabelId = sb.toString();
                imageCollection.setFailReason(ContentParserConstant.PARSER_SUCCESS + ret);
                DSLog.it(TAG, "detectLabel success");
            }
        } else {
            // Maps the engine code: for example, 102 gives LABEL_CODE_TIME_OUT and an unlisted
            // code gives LABEL_CODE_OTHER.
            CvErrorCode cvErrorCode = covertErr(ret);
            DSLog.it(TAG, "detectLabel failed,code:" + cvErrorCode.getCode());
            imageCollection.setFailReason(ContentParserConstant.PARSER_FAIL + cvErrorCode.getMessage());
            imageCollection.setErrCode(cvErrorCode.getCode());
        }
        return imageCollection;
    }

    /**
     * Checks for the engine before decoding, so a missing engine costs no image decode; on success
     * the category goes through handleSubLabel to get readable names.
     */
    private ImageCollection doOldLabel(InStatusMultiMediaEntity dataInfo) {
        Label label = new Label();
        long startLabelTime = System.currentTimeMillis();
        ImageCollection imageCollection = new ImageCollection();
        imageCollection.hash = dataInfo.getHash();
        if (labelDetector == null) {
            DSLog.et(TAG, "labelDetector is null");
            imageCollection.setFailReason(ContentParserConstant.PARSER_FAIL + "labelDetector is null");
            imageCollection.setErrCode(CvErrorCode.LABEL_CODE_RUN_ERR.getCode());
            return imageCollection;
        }
        // 构建InputImage
        InputImage inputImage = generatorInputImage(dataInfo);
        // 调用
        int ret = this.labelDetector.detect(inputImage, label, null);
        // The elapsed time covers image building and detection together.
        long endLabelTime = System.currentTimeMillis();
        long recognizeTime = endLabelTime - startLabelTime;
        DSLog.it(TAG, "initLabelResult: cost " + recognizeTime + "ms,code:" + ret);
        BitmapUtils.recycle(inputImage.getBitmap(), "old label");
        // Reported as success only when ret is 0, whatever the label contents turn out to be.
        labelReport(startLabelTime, endLabelTime, ret);
        // Needs both code 0 and a non-empty Label; code 0 with an empty Label falls to the else
        // branch, where covertErr(0) finds no case and gives LABEL_CODE_OTHER.
        if (ret == ENGINE_CODE_0 && ObjectUtil.isNotEmpty(label)) {
            // 标签分类成功
            List<LabelContent> labelContents = label.getLabelContent();
            // 如果从引擎获取到的labelContents的值是null或者labelContents.size() = 0的话，也要认为是识别失败了
            if (labelContents == null || labelContents.isEmpty()) {
                // An empty list is recorded as the binder-or-model-null failure, with its code
                // replacing ret.
                ret = CvErrorCode.LABEL_CODE_IBINDER_OR_MODEL_NULL.getCode();
                DSLog.it(TAG, "labelContents == null || labelContents.isEmpty():" + ret);
                imageCollection.setFailReason(ContentParserConstant.PARSER_FAIL + "labelContents is null");
                imageCollection.setErrCode(ret);
                return imageCollection;
            }
            DSLog.it(TAG, "labelContents.size:" + labelContents.size());
            StringBuilder sb = new StringBuilder();
            // Builds the same comma-joined id list as the new path, e.g. "5,7".
            for (int i = 0; i < labelContents.size(); i++) {
                if (i == labelContents.size() - 1) {
                    sb.append(labelContents.get(i).getLabelId());
                } else {
                    sb.append(labelContents.get(i).getLabelId()).append(",");
                }
            }
            imageCollection.hash = dataInfo.getHash();
            // handleSubLabel reads categoryId and subLabelId, so both must be set before it is
            // called.
            imageCollection.categoryId = label.getCategory();
            imageCollection.subLabelId = sb.toString();
            handleSubLabel(imageCollection);
            imageCollection.setFailReason(ContentParserConstant.PARSER_SUCCESS + ret);
            DSLog.it(TAG, "detectLabel success");
        } else {
            CvErrorCode cvErrorCode = covertErr(ret);
            DSLog.it(TAG, "detectLabel failed,code:" + cvErrorCode.getCode());
            imageCollection.setFailReason(ContentParserConstant.PARSER_FAIL + cvErrorCode.getMessage());
            imageCollection.setErrCode(cvErrorCode.getCode());
        }
        return imageCollection;
    }

    /**
     * Decodes the file at the entity's data path into a bitmap; if decoding yields nothing, the
     * image is built from a file URI of the same path.
     */
    private VisionImage generatorVisionImage(InStatusMultiMediaEntity dataInfo) {
        VisionImage visionImage;
        Optional<Bitmap> bitmapOptional = BitmapDecoder.getInstance().decodeBitmap(dataInfo.getData());
        if (bitmapOptional.isPresent()) {
            visionImage = VisionImage.fromBitmap(bitmapOptional.get());
        } else {
            visionImage = VisionImage.fromFilePath(EnvUtil.getInstance().getContext(),
                    Uri.fromFile(new File(dataInfo.getData())));
        }
        return visionImage;
    }

    /**
     * Same decode-then-file-URI fallback as generatorVisionImage, but producing the old engine's
     * InputImage type.
     */
    private InputImage generatorInputImage(InStatusMultiMediaEntity dataInfo) {
        InputImage inputImage;
        Optional<Bitmap> bitmapOptional = BitmapDecoder.getInstance().decodeBitmap(dataInfo.getData());
        if (bitmapOptional.isPresent()) {
            inputImage = InputImage.fromBitmap(bitmapOptional.get());
        } else {
            inputImage = InputImage.fromFilePath(EnvUtil.getInstance().getContext(),
                    Uri.fromFile(new File(dataInfo.getData())));
        }
        return inputImage;
    }

    /**
     * Builds a name string from the category and each sub-label id, skipping keys that have no
     * name, with a comma after every name.
     */
    private void handleSubLabel(ImageCollection imageCollection) {
        if (labelNameMap == null) {
            // Reached only through the synchronized processLabel, so this lazy load is not run by
            // two threads at once.
            labelNameMap = FileUtil.readProperties("oldLabel.json");
        }
        StringBuilder sb = new StringBuilder();
        // The float category is cast to int for the key, so 3.0 becomes "tag_one_3".
        float categoryId = imageCollection.categoryId;
        String tag_one_categoryId = labelNameMap.get(String.format("tag_one_%s", (int) categoryId));

        if (!TextUtils.isEmpty(tag_one_categoryId)) {
            sb.append(tag_one_categoryId).append(",");
        }

        String subLabelId = imageCollection.subLabelId;
        // With ids "5,7", where only "tag_two_5" has a name, the result is "<category name>,<name
        // of 5>," and keeps its trailing comma.
        String[] subLabelIds = subLabelId.split(",");
        for (int i = 0; i < subLabelIds.length; i++) {
            String tag_two_label = labelNameMap.get(String.format("tag_two_%s", subLabelIds[i]));
            if (!TextUtils.isEmpty(tag_two_label)) {
                sb.append(tag_two_label).append(",");
            }
        }

        DSLog.it(TAG, "st b is " + sb);
        // When no key matches, subLabel becomes an empty string, not null.
        imageCollection.subLabel = sb.toString();
    }

    /**
     * Sends one analysis event per run; the LinkedHashMap keeps the fields in insertion order for
     * the report.
     */
    private void labelReport(long startLabelTime, long endLabelTime, int ret) {
        LinkedHashMap<String, Object> eventMap = new LinkedHashMap<>();
        eventMap.put("analysisScene", "background");
        eventMap.put("analysisType", "label");
        eventMap.put("timestamp", String.valueOf(startLabelTime));
        // Only code 0 counts as success here; any other code puts the covertErr message in
        // failReason.
        if (ret == ENGINE_CODE_0) {
            eventMap.put("status", "success");
            eventMap.put(FAIL_REASON, null);
        } else {
            eventMap.put("status", "fail");
            eventMap.put(FAIL_REASON, covertErr(ret).getMessage());
        }
        // costTime is the same span that the caller logs, measured from before the image build to
        // after detection.
        long duration = endLabelTime - startLabelTime;
        eventMap.put("costTime", String.valueOf(duration));
        ReportUtil.report(EnvUtil.getInstance().getContext(), ReportUtil.AI_ANALYSIS_REPORT, eventMap);
    }

    /**
     * Turns the listed engine codes into label error codes; every other value, 0 included, maps to
     * LABEL_CODE_OTHER.
     */
    private CvErrorCode covertErr(int ret) {
        switch (ret) {
            case ENGINE_CODE_1:
                return CvErrorCode.LABEL_CODE_CONF_OR_ENGINE_NULL;
            case ENGINE_CODE_200:
                return CvErrorCode.LABEL_CODE_CONTEXT_SERVICE_NULL;
            case ENGINE_CODE_500:
                return CvErrorCode.LABEL_CODE_ASINTERFACE_NULL;
            case ENGINE_CODE_521:
                return CvErrorCode.LABEL_CODE_PLUGINSERVICE_NULL;
            case ENGINE_CODE_601:
                return CvErrorCode.LABEL_CODE_IBINDER_OR_MODEL_NULL;
            case ENGINE_CODE_700:
                return CvErrorCode.LABEL_CODE_REFLECT_NULL;
            case ENGINE_CODE_101:
                return CvErrorCode.LABEL_CODE_RUN_ERR;
            case ENGINE_CODE_102:
                return CvErrorCode.LABEL_CODE_TIME_OUT;
            default:
                return CvErrorCode.LABEL_CODE_OTHER;
        }
    }
}
