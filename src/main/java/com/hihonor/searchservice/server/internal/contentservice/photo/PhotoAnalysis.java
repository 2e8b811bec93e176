/*
 * Drives photo analysis for a list of files and merges each file's OCR and label results into a
 * ParseResult. parse() marks TaskMonitor running, then startCvAnalysis checks each file and hashes
 * it with MD5. It either rebuilds the result from stored rows when OCR and label are both done, or
 * connects the vision engine if needed and calls dispatchTask. That method builds tasks,
 * processors and pools, runs them through TaskManager and merges the returned objects. After a
 * successful connect, a main-looper handler checks every five minutes and releases everything once
 * nothing is running.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hihonor.aipluginengine.vision.common.ConnectionCallback;
import com.hihonor.aipluginengine.vision.internal.VisionClient;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.IFileParser;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.InStatusMultiMediaEntity;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.ParseResult;
import com.hihonor.searchservice.common.errorcode.docund.CvErrorCode;
import com.hihonor.searchservice.common.util.HashUtil;
import com.hihonor.searchservice.common.util.ObjectUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.internal.contentservice.database.manager.ContentParseDbManager;
import com.hihonor.searchservice.server.internal.contentservice.database.po.CvStatus;
import com.hihonor.searchservice.server.internal.contentservice.database.po.ImageCollection;
import com.hihonor.searchservice.server.internal.contentservice.database.po.OcrResult;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * photo analysis which controls the business pipeline, including initialization and parallel task
 * calling mechanism
 */
public class PhotoAnalysis implements IFileParser {
    private static final String TAG = "PhotoAnalysis";
    /**
     * 5 * 60 * 1000 = 300000 ms, the five-minute interval between the handler's idle checks.
     */
    private static final long DELAY_RESTORE = 5 * 60 * 1000L;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile PhotoAnalysis instance;
    /**
     * True only between a successful VisionClient.init and releaseRes; startCvAnalysis reconnects
     * whenever it is false.
     */
    private boolean connAiPluginFlag = false;
    private VisionClient visionClient;
    private final Handler handler =
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // While a parse is running, the check is rescheduled for five minutes later.
                // Otherwise the release runs off the main thread on the single executor, and no
                // further message is posted until the next successful connect.
                if (!TaskMonitor.isRunning()) {
                    ThreadPoolManager.SINGLE_EXECUTOR.execute(
                        () -> {
                            DSLog.it(TAG, "photo analysis not running");
                            PhotoAnalysis.getInstance().releaseRes();
                        });
                } else {
                    this.sendEmptyMessageDelayed(0, DELAY_RESTORE);
                }
            }
        };

    public static PhotoAnalysis getInstance() {
        if (instance == null) {
            synchronized (PhotoAnalysis.class) {
                if (instance == null) {
                    instance = new PhotoAnalysis();
                }
            }
        }
        return instance;
    }

    /** photo analysis component init */
    public void init() {
        connAiPluginEngine();
        DSLog.it(TAG, "PhotoAnalysis init");
    }

    /**
     * Each call makes a new VisionClient, the flag takes init's return value, and the callbacks
     * only log. Only a true result starts the idle-check cycle.
     */
    private void connAiPluginEngine() {
        visionClient = new VisionClient();
        connAiPluginFlag =
            visionClient.init(
                EnvUtil.getInstance().getContext(),
                new ConnectionCallback() {
                    @Override
                    public void onServiceConnect() {
                        DSLog.it(TAG, "Aipluginengine connected");
                    }

                    @Override
                    public void onServiceDisconnect() {
                        DSLog.it(TAG, "Aipluginengine disconnected");
                    }
                });
        if (connAiPluginFlag) {
            this.handler.sendEmptyMessageDelayed(0, DELAY_RESTORE);
            DSLog.it(TAG, "connect Aipluginengine return true");
        } else {
            DSLog.it(TAG, "connect Aipluginengine return false");
        }
    }

    /**
     * A missing file yields a failure item at once, without hashing or any database access.
     */
    private ParseResult.ParseResultItem startCvAnalysis(InStatusMultiMediaEntity data) {
        File dataFile = new File(data.getData());
        if (!dataFile.exists()) {
            ParseResult.ParseResultItem parseResultItemNotExits =
                new ParseResult.ParseResultItem();
            parseResultItemNotExits.setSuccess(false);
            parseResultItemNotExits.setErrMessage("file not exit");
            return parseResultItemNotExits;
        }
        String hash = HashUtil.getMd5(dataFile);
        ContentParseDbManager manager =
            ContentParseDbManager.getInstance(EnvUtil.getInstance().getContext());
        CvStatus cvStatus = manager.getCvStatusDao().queryByHash(hash);
        // The hash is stored on the shared entity before the status check, so tasks created later
        // read it.
        data.setHash(hash);
        if (cvStatus != null) {
            DSLog.it(TAG, "hash " + hash + " , cv status not null");
            int photoLabelStatus = cvStatus.labelStatus;
            int photoOcrStatus = cvStatus.ocrStatus;
            ParseResult.PhotoResult photoResult = new ParseResult.PhotoResult();
            // Stored rows are reused only when both statuses equal 1. If only one is done, or no
            // row exists, the photo goes through full dispatch.
            if (photoOcrStatus == 1 && photoLabelStatus == 1) {
                DSLog.it(TAG, "this photo has analyzed");
                ImageCollection imageCollection =
                    manager.getImageCollectionDao().queryByHash(hash);
                buildResultFromLabel(imageCollection, photoResult);
                OcrResult ocr = manager.getOcrResultDao().queryByHash(hash);
                buildResultFromOcr(ocr, photoResult);
                ParseResult.ParseResultItem item = buildItem(photoResult, data.getData());
                item.setSuccess(true);
                return item;
            }
        }
        // releaseRes clears the flag, so after an idle release the next file reconnects here
        // before dispatching.
        if (!connAiPluginFlag) {
            this.init();
        }
        return dispatchTask(data);
    }

    private ParseResult.ParseResultItem dispatchTask(InStatusMultiMediaEntity data) {
        // Orientation is reset to 0 for every dispatched file before tasks are built from the
        // entity.
        data.setOrientation(0);
        // Tasks from an earlier file are dropped first. Which tasks are created depends on the
        // entity's own ocr and label status fields, not on the cv status row read in
        // startCvAnalysis.
        TaskFactory.clearTasks();
        TaskFactory.createTask(data);
        ProcessorFactory.create();
        ThreadPoolManager.createPools();
        Map<String, ThreadPoolExecutor> map = ThreadPoolManager.getPools();
        DSLog.it(TAG, "map.size" + map.size());
        // The latch holds one count per pool, and execTasks counts down once for each pool entry
        // after its tasks finish, so await returns once every pool has been walked. If the wait is
        // interrupted, whatever results exist are still merged.
        CountDownLatch countDownLatch = new CountDownLatch(map.size());
        TaskManager.execTasks(countDownLatch, map);
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            DSLog.et(TAG, "count latch fail");
        }
        return handleAnalysisRes(data.getData());
    }

    private ParseResult.ParseResultItem handleAnalysisRes(String filePath) {
        // Flattens the per-pool lists: an ImageCollection fills the label fields and an OcrResult
        // fills the OCR fields. Both write hash and file path, so the later object wins for those
        // two. A task type that produced nothing leaves its fail reason null, which buildItem
        // treats as failure.
        List<List<Object>> listResults = TaskManager.getResultList();
        ParseResult.PhotoResult photoResult = new ParseResult.PhotoResult();
        for (List<Object> singleResult : listResults) {
            for (Object object : singleResult) {
                if (object instanceof ImageCollection) {
                    buildResultFromLabel(((ImageCollection) object), photoResult);
                } else if (object instanceof OcrResult) {
                    buildResultFromOcr(((OcrResult) object), photoResult);
                } else {
                    DSLog.et(TAG, "error in trans");
                }
            }
        }
        return buildItem(photoResult, filePath);
    }

    /** release res and close engine */
    public synchronized void releaseRes() {
        ProcessorFactory.releaseProcessors();
        if (connAiPluginFlag && visionClient != null) {
            DSLog.it(TAG, "connAiPluginFlag is true and visionClient is not null");
            visionClient.destroy();
        }
        TaskFactory.clearTasks();
        ThreadPoolManager.clear();
        ThreadPoolManager.shutdownNow();
        connAiPluginFlag = false;
        TaskMonitor.setTaskStatus(TaskMonitor.STATUS_DONE);
        DSLog.it(TAG, "End CV tasks");
    }

    private void buildResultFromLabel(
        ImageCollection imageCollection, ParseResult.PhotoResult photoResult) {
        // A missing row is reported as an "ENGINE-" prefixed reason with its code, so buildItem
        // includes it in the error message.
        if (imageCollection == null) {
            DSLog.et(TAG, "image collection is null");
            photoResult.setLabelFailReason(
                "ENGINE-" + CvErrorCode.LABEL_CODE_COLLECTION_NULL.getMessage());
            photoResult.setLabelFailCode(CvErrorCode.LABEL_CODE_COLLECTION_NULL.getCode());
            return;
        }
        photoResult.setHash(imageCollection.hash);
        photoResult.setFilePath(imageCollection.filePath);
        photoResult.setAestheticScore(imageCollection.aestheticScore);
        photoResult.setCategoryId(imageCollection.categoryId);
        photoResult.setProb(imageCollection.prob);
        photoResult.setSubLabel(imageCollection.subLabel);
        photoResult.setSubLabelId(imageCollection.subLabelId);
        photoResult.setConfidenceProb(imageCollection.confidenceProb);
        photoResult.setLabelFailReason(imageCollection.getFailReason());
        photoResult.setLabelFailCode(imageCollection.getErrCode());
    }

    private void buildResultFromOcr(OcrResult ocrResult, ParseResult.PhotoResult photoResult) {
        // Follows the same "ENGINE-" convention as the label path, using the OCR null code.
        if (ocrResult == null) {
            DSLog.et(TAG, "ocr result is null");
            photoResult.setOcrFailReason(
                "ENGINE-" + CvErrorCode.OCR_CODE_NULL.getMessage());
            photoResult.setOcrFailCode(CvErrorCode.OCR_CODE_NULL.getCode());
            return;
        }
        photoResult.setHash(ocrResult.hash);
        photoResult.setFilePath(ocrResult.filePath);
        photoResult.setOcrFailReason(ocrResult.getFailReason());
        photoResult.setOcrText(ocrResult.ocrText);
        photoResult.setOcrFailCode(ocrResult.getErrCode());
    }

    private ParseResult.ParseResultItem buildItem(
        ParseResult.PhotoResult photoResult, String filePath) {
        ParseResult.ParseResultItem item = new ParseResult.ParseResultItem();
        item.setPhotoResult(photoResult);
        item.setFileType("photo");
        // Success needs both fail reasons non-null and containing "SUCCESS"; every other
        // combination is a failure.
        if (photoResult.getLabelFailReason() != null
            && photoResult.getOcrFailReason() != null
            && photoResult.getLabelFailReason().contains("SUCCESS")
            && photoResult.getOcrFailReason().contains("SUCCESS")) {
            item.setSuccess(true);
        } else {
            item.setSuccess(false);
            // Collects only reasons containing "ENGINE", with the prefix removed, OCR first then
            // label, joined by a space; codes are joined the same way. For example, OCR "ENGINE-a"
            // with code 3 and label "ENGINE-b" with code 4 give message "a b" and code "3 4". If
            // neither matches, both stay empty.
            String errMessage = "";
            String errCode = "";
            if (photoResult.getOcrFailReason() != null
                && photoResult.getOcrFailReason().contains("ENGINE")) {
                errMessage = photoResult.getOcrFailReason().replace("ENGINE-", "");
                errCode = photoResult.getOcrFailCode() + "";
            }
            if (photoResult.getLabelFailReason() != null
                && photoResult.getLabelFailReason().contains("ENGINE")) {
                String msg =
                    photoResult.getLabelFailReason().replace("ENGINE-", "");
                if (TextUtils.isEmpty(errMessage)) {
                    errMessage = msg;
                } else {
                    errMessage = errMessage + " " + msg;
                }
                if (TextUtils.isEmpty(errCode)) {
                    errCode = photoResult.getLabelFailCode() + "";
                } else {
                    errCode = errCode + " " + photoResult.getLabelFailCode();
                }
            }
            item.setErrMessage(errMessage);
            item.setErrCode(errCode);
        }
        item.setFilePath(filePath);
        return item;
    }

    /**
     * photo analysis enter, it contains judging whether is already analyzed and dispatch task
     * mechanism
     *
     * @param filePaths files path list
     * @param entity common data info record
     * @return total cv result
     */
    @Override
    public ParseResult parse(
        List<String> filePaths, InStatusMultiMediaEntity entity) {
        List<ParseResult.ParseResultItem> resultList = new ArrayList<>();
        long start = System.currentTimeMillis();
        // A null entity is replaced by an empty one. The same entity object is reused for every
        // path, and each iteration overwrites its data path, hash and orientation.
        if (ObjectUtil.isNull(entity)) {
            entity = new InStatusMultiMediaEntity();
        }
        // The running status keeps the idle handler from releasing resources in the middle of a
        // batch; it is set to done after the loop.
        TaskMonitor.setTaskStatus(TaskMonitor.STATUS_RUNNING);
        int successCount = 0;
        for (String filePath : filePaths) {
            DSLog.it(TAG, "filePath start " + getSubString(filePath));
            entity.setData(filePath);
            // Calls go through the singleton, and each file waits until its tasks finish before
            // the next one starts.
            ParseResult.ParseResultItem parseResultItem = getInstance().startCvAnalysis(entity);
            if (parseResultItem.isSuccess()) {
                successCount++;
            }
            resultList.add(parseResultItem);
        }
        ParseResult parseResult = new ParseResult();
        parseResult.setResults(resultList);
        parseResult.setSuccessCount(successCount);
        parseResult.setTotalCount(resultList.size());
        // took is wall-clock milliseconds for the whole batch, files answered from stored rows
        // included.
        parseResult.setTook(System.currentTimeMillis() - start);
        TaskMonitor.setTaskStatus(TaskMonitor.STATUS_DONE);
        return parseResult;
    }

    /**
     * get substring
     *
     * @param origin origin string instance
     * @return substring
     */
    private String getSubString(String origin) {
        // Keeps the last 20 characters for logging: a 25-character path loses its first 5, a path
        // of 20 or fewer is returned whole, and null or empty gives "".
        if (origin == null || origin.isEmpty()) {
            return "";
        }
        if (origin.length() >= 20) {
            return origin.substring(origin.length() - 20);
        }
        return origin;
    }
}
