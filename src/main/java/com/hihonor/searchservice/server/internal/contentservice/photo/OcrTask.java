/*
 * Runs OCR on one photo as a callable task and stores the result when it reports success. call()
 * fetches the shared OCR processor from ProcessorFactory and feeds it a VisionImage, built from a
 * decoded bitmap or, failing that, from the file path. It then recycles the bitmap. A successful
 * result is written in one database transaction together with a media row and the hash's cv
 * status, whose ocr flag is set to 1 through insertOrUpdate. The result object is returned in
 * every case so the caller can merge it.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.InStatusMultiMediaEntity;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.internal.contentservice.database.manager.ContentParseDbManager;
import com.hihonor.searchservice.server.internal.contentservice.database.po.CvStatus;
import com.hihonor.searchservice.server.internal.contentservice.database.po.OcrResult;
import com.hihonor.searchservice.server.internal.contentservice.database.po.meta.MultiMedia;
import com.hihonor.searchservice.server.internal.contentservice.photo.codec.BitmapDecoder;
import com.hihonor.searchservice.server.internal.contentservice.photo.codec.BitmapUtils;
import com.hihonor.searchservice.server.internal.contentservice.photo.output.PhotoAnalysisResult;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.File;
import java.util.Optional;

/**
 * ocr task
 */
public class OcrTask extends CvTask {
    private static final String TAG = "OcrTask";

    /**
     * Keeps the entity by reference, so its data path, hash and orientation are read when call()
     * runs, not when the task is built.
     */
    public OcrTask(InStatusMultiMediaEntity data) {
        this.dataInfo = data;
        this.taskType = ProcessorFactory.OCR_TYPE;
    }

    /**
     * Falls back to loading from the file path only when decoding gave no bitmap; the path is
     * wrapped as a file URI.
     */
    private VisionImage generatorInputImage(Optional<Bitmap> bitmap) {
        if (bitmap.isPresent()) {
            return VisionImage.fromBitmap(bitmap.get());
        } else {
            return VisionImage.fromFilePath(
                EnvUtil.getInstance().getContext(), Uri.fromFile(new File(dataInfo.getData())));
        }
    }

    /**
     * execute ocr task
     *
     * @return ocr result record
     */
    @Override
    public PhotoAnalysisResult call() {
        Optional<OcrProcessor> ocrProcessor = getProcessor();
        if (!ocrProcessor.isPresent()) {
            DSLog.e(TAG, "obtain ocr-processor null");
            // With no processor, the failure is returned as an OcrResult carrying only a fail
            // reason. Nothing is decoded and nothing is written.
            PhotoAnalysisResult returnError = new OcrResult();
            returnError.setFailReason("0");
            return returnError;
        }
        OcrProcessor processor = ocrProcessor.get();
        Optional<Bitmap> bitmapOptional =
            BitmapDecoder.getInstance().decodeBitmap(dataInfo.getData());
        OcrResult ocrResult =
            processor.process(
                dataInfo.getHash(),
                dataInfo.getOrientation(),
                generatorInputImage(bitmapOptional));
        // The bitmap is recycled as soon as process returns, so nothing after this line may use
        // it.
        bitmapOptional.ifPresent(bitmap -> BitmapUtils.recycle(bitmap, "ocr"));
        DSLog.it(TAG, "ocrResult here");
        // Only a fail reason containing "SUCCESS-" counts as success; a null or any other value
        // skips all writes.
        if (ocrResult.getFailReason() != null && ocrResult.getFailReason().contains("SUCCESS-")) {
            DSLog.it(TAG, "ocr analysis is success, need save database");
            ContentParseDbManager manager =
                ContentParseDbManager.getInstance(EnvUtil.getInstance().getContext());
            SupportSQLiteDatabase database = manager.getOpenHelper().getWritableDatabase();
            // The three writes share one transaction. If any of them throws before
            // setTransactionSuccessful, endTransaction in the finally block rolls all of them back
            // and the exception propagates.
            database.beginTransaction();
            try {
                manager.getOcrResultDao().insertOcrInfo(ocrResult);
                MultiMedia multiMedia = new MultiMedia();
                multiMedia.data = dataInfo.getData();
                multiMedia.hash = dataInfo.getHash();
                multiMedia.title = dataInfo.getTitle();
                multiMedia.datetaken = dataInfo.getDateTaken();
                multiMedia.fileId = dataInfo.getFileId();
                multiMedia.callingPkg = dataInfo.getCallingPkg();
                multiMedia.filePath = dataInfo.getCallingFilePath();
                multiMedia.itemId = dataInfo.getDocumentId();
                manager.getMultiMediaDao().insert(multiMedia);
                CvStatus cvStatus = new CvStatus();
                cvStatus.hash = dataInfo.getHash();
                cvStatus.ocrStatus = 1;
                insertOrUpdate(cvStatus);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        return ocrResult;
    }

    /**
     * The instanceof test also rejects null, so the result is empty both when the factory has no
     * processor for the type and when it returns another kind.
     */
    private Optional<OcrProcessor> getProcessor() {
        BaseProcessor processor = ProcessorFactory.obtainProcessor(ProcessorFactory.OCR_TYPE);
        if (processor instanceof OcrProcessor) {
            return Optional.ofNullable((OcrProcessor) processor);
        }
        return Optional.empty();
    }

    /**
     * Reads the row for the hash. With none, it inserts the given object, whose fields other than
     * hash and ocr status keep their defaults; otherwise it passes only the ocr status and hash to
     * the update call.
     */
    private synchronized void insertOrUpdate(CvStatus cvStatus) {
        ContentParseDbManager manager =
            ContentParseDbManager.getInstance(EnvUtil.getInstance().getContext());
        CvStatus queryResult = manager.getCvStatusDao().queryByHash(cvStatus.hash);
        if (queryResult == null) {
            DSLog.it(TAG, "no photo, need insert");
            manager.getCvStatusDao().insertCvStatus(cvStatus);
        } else {
            DSLog.it(TAG, "photo exits, need update");
            manager.getCvStatusDao().updateOcrStatus(cvStatus.ocrStatus, cvStatus.hash);
        }
    }
}
