/*
 * Runs one labeling job as a Callable: it gets the shared label processor from ProcessorFactory,
 * runs it on the entity, and returns the ImageCollection. When the fail reason holds the success
 * prefix, it writes the label result, the media metadata and a label-done status into the content
 * database in one transaction. When no label processor is available, it returns a failure result
 * and writes nothing.
 */
package com.hihonor.searchservice.server.internal.contentservice.photo;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.InStatusMultiMediaEntity;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.internal.contentservice.database.manager.ContentParseDbManager;
import com.hihonor.searchservice.server.internal.contentservice.database.po.CvStatus;
import com.hihonor.searchservice.server.internal.contentservice.database.po.ImageCollection;
import com.hihonor.searchservice.server.internal.contentservice.database.po.meta.MultiMedia;
import com.hihonor.searchservice.server.internal.contentservice.photo.output.PhotoAnalysisResult;
import com.hihonor.searchservice.tools.EnvUtil;

import java.util.Optional;

/**
 * 标签任务
 *
 */
public class LabelTask extends CvTask {
    private static final String TAG = "LabelTask";

    /**
     * Ties the task to one media entity and marks it as a label task for callers that read
     * getTaskType.
     */
    public LabelTask(InStatusMultiMediaEntity mediaEntity) {
        this.dataInfo = mediaEntity;
        this.taskType = TYPE_LABEL;
    }

    @Override
    public PhotoAnalysisResult call() {
        Optional<LabelProcessor> opt = getProcessor();
        // The factory returned nothing usable, so the result gets the failure marker and nothing
        // is saved.
        if (!opt.isPresent()) {
            DSLog.e(TAG, "obtain label-processor null");
            ImageCollection lbResult = new ImageCollection();
            lbResult.setFailReason(EXEC_RESULT_FAILURE);
            return lbResult;
        }
        LabelProcessor processor = opt.get();
        ImageCollection result = processor.processLabel(dataInfo);
        // A null reason or one without the success prefix skips every database write.
        if (result.getFailReason() != null && result.getFailReason().contains(ContentParserConstant.PARSER_SUCCESS)) {
            DSLog.it(TAG, "label success, need save database");
            ContentParseDbManager dbManager = ContentParseDbManager.getInstance(
                    EnvUtil.getInstance().getContext());
            SupportSQLiteDatabase db = dbManager.getOpenHelper().getWritableDatabase();
            // The three writes commit together; if one throws, endTransaction runs without
            // setTransactionSuccessful, so SQLite rolls all of them back.
            db.beginTransaction();
            try {
                dbManager.getImageCollectionDao().insertIcInfo(result);

                // 需要保存photo信息
                MultiMedia multiMedia = new MultiMedia();
                // Copies the entity's identifying fields so the photo row can be joined to its
                // labels by hash.
                multiMedia.data = dataInfo.getData();
                multiMedia.hash = dataInfo.getHash();
                multiMedia.title = dataInfo.getTitle();
                multiMedia.datetaken = dataInfo.getDateTaken();
                multiMedia.fileId = dataInfo.getFileId();
                multiMedia.callingPkg = dataInfo.getCallingPkg();
                multiMedia.filePath = dataInfo.getCallingFilePath();
                multiMedia.itemId = dataInfo.getDocumentId();
                dbManager.getMultiMediaDao().insert(multiMedia);

                CvStatus cvStatus = new CvStatus();
                cvStatus.hash = dataInfo.getHash();
                // 1 marks labeling as done for this hash.
                cvStatus.labelStatus = 1;
                // Runs inside the open transaction, so the status change rolls back along with the
                // inserts.
                insertOrUpdate(cvStatus);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * instanceof is false for null, so a null from the factory also gives an empty Optional.
     */
    private Optional<LabelProcessor> getProcessor() {
        BaseProcessor processor = ProcessorFactory.obtainProcessor(TYPE_LABEL);
        if (processor instanceof LabelProcessor) {
            return Optional.ofNullable((LabelProcessor) processor);
        }
        return Optional.empty();
    }

    /**
     * Inserts a new status row if the hash is unknown; otherwise it updates only labelStatus, so
     * the other status fields of that row stay as they are.
     */
    private synchronized void insertOrUpdate(CvStatus cvStatus) {
        ContentParseDbManager contentParseDbManager = ContentParseDbManager.getInstance(
                EnvUtil.getInstance().getContext());
        CvStatus info = contentParseDbManager.getCvStatusDao().queryByHash(cvStatus.hash);
        if (info == null) {
            DSLog.it(TAG, "no photo, need insert");
            contentParseDbManager.getCvStatusDao().insertCvStatus(cvStatus);
        } else {
            DSLog.it(TAG, "photo exits, need update");
            contentParseDbManager.getCvStatusDao()
                    .updateLabelStatus(cvStatus.labelStatus, cvStatus.hash);
        }
    }
}
