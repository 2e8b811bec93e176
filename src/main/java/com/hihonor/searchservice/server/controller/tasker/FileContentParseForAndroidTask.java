/*
 * Parses file content through a remote content service and writes the results into the search
 * index. run connects the shared ContentServiceConnectManager, then handleContentParse walks the
 * task items. A file whose md5 matches an already parsed photo reuses that document, and a file
 * whose md5 cannot be computed is queued for deletion by identifier. Every other file is sent to
 * the service one path at a time, and its result comes back through shared memory.
 * afterHandleParse decodes each JSON result into photo and document lists plus analysis
 * statistics, the index managers turn those lists into IndexData, and buildIndexDataAndIndex
 * updates the index. The static canRun flag is checked before and during parsing, and items
 * reached after it turns false are rescheduled as a plain FileContentParseTask.
 */
package com.hihonor.searchservice.server.controller.tasker;

import android.os.RemoteException;
import android.os.SharedMemory;
import android.system.ErrnoException;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.FileContentParseTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.InStatusMultiMediaEntity;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.ParseResult;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.ParseResult.ParseResultItem;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.ParseResult.PhotoResult;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.common.util.HashUtil;
import com.hihonor.searchservice.common.util.ObjectUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.contentserviceconnection.ContentServiceConnectManager;
import com.hihonor.searchservice.server.controller.dfx.ContentAnalysisData;
import com.hihonor.searchservice.server.controller.dfx.ContentAnalysisData.ContentAnaDataBean;
import com.hihonor.searchservice.server.controller.dfx.util.DataReportUtil;
import com.hihonor.searchservice.server.controller.tasker.index.DocumentIndexManager;
import com.hihonor.searchservice.server.controller.tasker.index.PhotoIndexManager;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.internal.contentservice.IContentServiceCall;
import com.hihonor.searchservice.server.internal.contentservice.StatusMultiMediaEntity;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.searchservice.tools.SharedMemoryTool;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.HitDoc;
import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.dev.response.UpdateResponse;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class FileContentParseForAndroidTask extends FileContentParseTask {
    private static final String TAG = "FileContentParseForAndroidTask";

    /**
     * Read once, when the class loads, from the product locale region property. Only an exact "CN"
     * counts as the China version; any other value, including an empty one, turns on the notepad
     * skip in needSkipInOversea.
     */
    public static final boolean IS_CHINA_VERSION =
            "CN".equals(SystemPropertiesEx.get("ro.product.locale.region"));

    /**
     * Marker searched for with contains() inside the label and OCR fail reasons of a photo result.
     * It is not compared with equals.
     */
    private static final String PHOTO_SUCCESS_CODE = "SUCCESS";

    /**
     * Threshold for the list size checks in run: a list is acted on only when its size is above
     * zero.
     */
    private static final int LIST_DEFAULT_LEN = 0;

    /**
     * Static, so it is shared by every instance. run checks it once at entry, and
     * handleContentParse checks it again before each item, so clearing it while a task is running
     * stops further parsing.
     */
    public static boolean canRun = false;

    /**
     * Static and set on each run from the singleton getInstance. stop, stopService and
     * stopServiceIfNotCanRun all read it, and each guards against it still being null before any
     * run.
     */
    private static ContentServiceConnectManager connectManager;

    /**
     * True only while handleContentParse is executing, so stopService will not disconnect the
     * content service in the middle of a parse.
     */
    public static boolean isRunning = false;

    /**
     * Index documents rebuilt from earlier parse results found by md5. They are cleared at the
     * start of each run and indexed together with the new results.
     */
    private List<IndexData> haveParserFiles = new ArrayList<>();

    /**
     * Items skipped because canRun went false during parsing. Cleared at the start of
     * handleContentParse; run resubmits them as a FileContentParseTask.
     */
    List<Item> noNeedParserItem = new ArrayList<>();

    /**
     * Identifier-only IndexData entries for files whose md5 came back empty. run deletes them from
     * the index after parsing.
     */
    List<IndexData> deleteIndexDataList = new ArrayList<>();

    public FileContentParseForAndroidTask(String pkgName, int op) {
        super(pkgName, op);
    }

    public FileContentParseForAndroidTask(String pkgName, List<Item> items) {
        super(pkgName, items);
    }

    public FileContentParseForAndroidTask() {
    }

    /**
     * Reports the static flag, so the answer is the same for every instance of this task.
     */
    @Override
    public boolean canRun() {
        return canRun;
    }

    @Override
    public IndexTaskStatus run() {
        // When the task is not allowed to run, it also disconnects any connected content service
        // before reporting failure.
        if (!canRun) {
            DSLog.it(TAG, "not allowed to run");
            stop();
            return IndexTaskStatus.FAILED;
        } else {
            // Per-run lists are reset here because the same instance could run more than once.
            // noNeedParserItem is reset later, inside handleContentParse.
            haveParserFiles.clear();
            deleteIndexDataList.clear();
            isRunning = false;
            connectManager = ContentServiceConnectManager.getInstance(EnvUtil.getInstance().getContext());
            // The connection is checked right after this call. If it is not connected at that
            // point, the task fails without parsing anything.
            connectManager.connectRemoteContentService();
            if (!connectManager.isContentServiceConnected()) {
                DSLog.it(TAG, "connect content service fail");
                return IndexTaskStatus.FAILED;
            } else {
                IContentServiceCall contentServiceCall = connectManager.getContentServiceCall();
                isRunning = true;
                DSLog.it(TAG, "canRun is " + canRun);
                List<Item> newItems = handleContentParse(contentServiceCall);
                // isRunning is cleared before the canRun check, so a stopService call that arrives
                // after this point can disconnect the service.
                isRunning = false;
                stopServiceIfNotCanRun();
                List indexTasks = new ArrayList<>();
                // These items were never parsed because canRun turned false. They go back to the
                // scheduler as a base FileContentParseTask, not as this Android subclass.
                if (noNeedParserItem != null && noNeedParserItem.size() > LIST_DEFAULT_LEN) {
                    DSLog.it(TAG, "noNeedParserItem.size() > 0, need rebuild tasks");
                    indexTasks.add(new FileContentParseTask(pkgName, noNeedParserItem));
                    searchServiceCore.getTaskScheduler().addTasks(indexTasks);
                }
                // Deletion runs under the search service's own client info for the current user
                // and uses pkgName as the target.
                if (deleteIndexDataList != null
                        && deleteIndexDataList.size() > LIST_DEFAULT_LEN) {
                    DSLog.it(TAG, "deleteIndexDataList.size() > 0, need delete by docId");
                    ClientInfo clientInfo = IndexTaskUtils.getClientInfo("com.hihonor.searchservice",
                            UserUtils.getCurrentUserId());
                    searchServiceCore.delete(clientInfo, pkgName, deleteIndexDataList);
                }
                DSLog.it(TAG, "newItems size is " + newItems.size() + " haveParserFile size is " + haveParserFiles.size());
                Response indexResponse;
                // Failure is reported only when there is nothing to index at all. Deletions and
                // rescheduling above have already happened by this point.
                if (newItems.size() == 0 && haveParserFiles.size() == 0) {
                    DSLog.et(TAG, "new Item size and have parser file is 0, need not run");
                    return IndexTaskStatus.FAILED;
                }
                // Every file was either a known md5 match or produced no parse request, so only
                // the reused documents are indexed.
                if (newItems.size() == 0) {
                    DSLog.et(TAG, "new Item size is 0 and have parser file not is 0, need build index");
                    indexResponse = buildIndexDataAndIndex(haveParserFiles, searchServiceCore);
                    return IndexTaskUtils.responseResults(indexResponse);
                }
                // The two result lists are reused for every item, and afterHandleParse clears them
                // each time. That keeps each index manager call limited to the current item's
                // results.
                List<ParseResultItem> parseResultSucPhotoItems = new ArrayList<>();
                List<ParseResultItem> parseResultSucDocItems = new ArrayList<>();
                List<IndexData> updatePhotosIndex = new ArrayList<>();
                List<IndexData> updateDocumentsIndex = new ArrayList<>();
                ContentAnaDataBean contentAnalysisData = new ContentAnaDataBean();
                for (Item newItem : newItems) {
                    List<String> outputsOri = newItem.getFilePath();
                    List<String> outputs = newItem.getOutput();
                    // An item whose remote calls all failed has no output to decode, so no index
                    // update is produced for it.
                    if (outputs.size() == 0) {
                        continue;
                    }
                    DSLog.et(TAG, "outputs size " + outputs.size());
                    // Failed result paths are appended to newItem's file path list, which is passed
                    // here as outputsOri.
                    afterHandleParse(parseResultSucPhotoItems, parseResultSucDocItems, outputsOri, outputs, contentAnalysisData);
                    // Both managers receive the item's original path, docId and current user. Only
                    // the photo manager also receives pkgName.
                    List<IndexData> updatePhotoIndexTemp = PhotoIndexManager.updateIndex(parseResultSucPhotoItems,
                            newItem.getOriginalPath(), UserUtils.getCurrentUserId(), newItem.getDocId(), pkgName);
                    updatePhotosIndex.addAll(updatePhotoIndexTemp);
                    List<IndexData> updateDocumentsIndexTemp = DocumentIndexManager.updateIndex(parseResultSucDocItems,
                            newItem.getOriginalPath(), UserUtils.getCurrentUserId(), newItem.getDocId());
                    updateDocumentsIndex.addAll(updateDocumentsIndexTemp);
                }
                // Photo, document and reused documents are merged into one list so that the index
                // is updated in a single call.
                updatePhotosIndex.addAll(updateDocumentsIndex);
                updatePhotosIndex.addAll(haveParserFiles);
                indexResponse = buildIndexDataAndIndex(updatePhotosIndex, searchServiceCore);
                DataReportUtil.contentAnalysisDataSave(contentAnalysisData, contentAnalysisData.getCostTime(), pkgName);
                // Reported content type joins the document and photo schema names with an
                // underscore, in that order.
                String contentType =
                        IndexSchemaType.DOCUMENT.getSchemaType() + "_"
                                + IndexSchemaType.PHOTO.getSchemaType();
                // The per-item index report is sent only when something was indexed. The analysis
                // data above is saved either way.
                if (!updatePhotosIndex.isEmpty()) {
                    String reportType = "updatePart";
                    DataReportUtil.itemIndexReport(reportType, contentType, pkgName, updatePhotosIndex, indexResponse);
                }
                return IndexTaskUtils.responseResults(indexResponse);
            }
        }
    }

    /**
     * Runs after parsing: if canRun was cleared during the parse, the content service is
     * disconnected here and not left connected.
     */
    private void stopServiceIfNotCanRun() {
        if (!canRun) {
            DSLog.it(TAG, "after parse, not can run");
            if (connectManager != null) {
                connectManager.disconnected();
            }
        }
    }

    private List<Item> handleContentParse(IContentServiceCall contentServiceCall) {
        if (noNeedParserItem != null) {
            noNeedParserItem.clear();
        }
        List<Item> newItems = new ArrayList<>();
        // With no task items, an empty list is returned, so run then depends only on the per-run
        // lists.
        if (ObjectUtil.isEmpty(taskItems)) {
            DSLog.et(TAG, "taskItems is null");
            return newItems;
        }
        DSLog.it(TAG, "task items is " + taskItems.size());
        // Keyed by docId and holding the last path list seen for it. A later item with the same
        // docId and the same set of paths is skipped as a duplicate.
        Map<String, List<String>> dirtyListMap = new HashMap<>();
        for (Item item : taskItems) {
            // Once canRun is false, this and every remaining item are set aside for rescheduling,
            // not dropped.
            if (!canRun) {
                noNeedParserItem.add(item);
                continue;
            }
            List<String> output = new ArrayList<>();
            List<String> failPathsOri = new ArrayList<>();
            List<String> paths = item.getFilePath();
            if (paths.size() == 0) {
                DSLog.it(TAG, "no path, next item");
                continue;
            }
            // Items skipped here for the oversea notepad rule are not rescheduled or indexed.
            if (needSkipInOversea(paths, item)) {
                continue;
            }
            DSLog.it(TAG, "paths is " + paths.size());
            if (dirtyListMap.containsKey(item.getDocId())
                    && pathEquals(dirtyListMap.get(item.getDocId()), paths)) {
                DSLog.it(TAG, "duplicated file,skip");
                continue;
            }
            // The map entry is replaced even when the docId was already present with different
            // paths, so only the most recent path list is compared.
            dirtyListMap.put(item.getDocId(), paths);
            for (String path : paths) {
                // An empty md5, such as for a file that could not be read, marks the document for
                // deletion by identifier and skips parsing.
                String md5 = HashUtil.getMd5(new File(path));
                if (ObjectUtil.isEmpty(md5)) {
                    IndexData indexData = new IndexData();
                    indexData.put("identifier", item.getDocId());
                    deleteIndexDataList.add(indexData);
                    DSLog.et(TAG, "md5 is null ");
                    continue;
                }
                // A match means another document already holds this photo's parse result, so it is
                // copied under this item's identifier without calling the service.
                Optional<IndexData> indexDataHasParser = searchByMd5(md5);
                if (indexDataHasParser.isPresent()) {
                    DSLog.it(TAG, "path has parser");
                    IndexData indexData = indexDataHasParser.get();
                    IndexData haveParserIndexData = setHaveParserIndexData(indexData, item, path);
                    haveParserFiles.add(haveParserIndexData);
                } else {
                    String out;
                    SharedMemory sharedMemory = null;
                    List<String> pathList = new ArrayList<>();
                    pathList.add(path);
                    try {
                        DSLog.it(TAG, "start anaylisis");
                        // The service receives a one-path list and the item's entity converted to
                        // the service's entity type. A null SharedMemory, a RemoteException or an
                        // ErrnoException each record the path as failed.
                        sharedMemory = contentServiceCall.inputFileLarge(pathList, coverEntity(item.getEntity()));
                        if (sharedMemory != null) {
                            out = SharedMemoryTool.readIndexDataList(sharedMemory);
                            DSLog.et(TAG, "stop anaylisis ");
                            output.add(out);
                        } else {
                            DSLog.et(TAG, "share memory is null");
                            failPathsOri.add(path);
                        }
                    } catch (RemoteException e) {
                        DSLog.et(TAG, "RemoteException in connect" + e.getMessage());
                        failPathsOri.add(path);
                    } catch (ErrnoException e) {
                        DSLog.et(TAG, "ErrnoException in connect" + e.getMessage());
                        failPathsOri.add(path);
                    } finally {
                        // Runs on success and on failure, so the shared memory is released even
                        // when reading it throws an ErrnoException.
                        SharedMemoryTool.releaseMemory(sharedMemory);
                    }
                    // The result item carries the decoded outputs and the failed paths.
                    // afterHandleParse later appends further failed paths to that same file path
                    // list.
                    Item resultItem = new Item();
                    resultItem.setOutput(output);
                    resultItem.setFilePath(failPathsOri);
                    resultItem.setFileFieldName(item.getFileFieldName());
                    resultItem.setDocId(item.getDocId());
                    resultItem.setOriginalPath(item.getOriginalPath());
                    newItems.add(resultItem);
                }
            }
        }
        return newItems;
    }

    /**
     * Applies only to items whose entity names the notepad as calling package on a non-China
     * build. Each path's parsed photo is deleted, and the item is skipped.
     */
    private boolean needSkipInOversea(List<String> paths, Item item) {
        InStatusMultiMediaEntity entity = item.getEntity();
        if (entity != null
                && entity.getCallingPkg() != null
                && entity.getCallingPkg().equals("com.hihonor.notepad")
                && !IS_CHINA_VERSION) {
            DSLog.it(TAG, "not china, need delete photo, continue");
            paths.forEach(PhotoIndexManager::deleteHasParserPhoto);
            return true;
        }
        return false;
    }

    /**
     * Compares the lists by size and membership, ignoring order. For example, [a, b] and [b, a]
     * match, but [a, b] and [a, c] do not.
     */
    private boolean pathEquals(List<String> existList, List<String> comparedList) {
        if (existList.size() != comparedList.size()) {
            return false;
        }
        for (String str : comparedList) {
            if (!existList.contains(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rewrites the hit document's identity fields so it belongs to this item and path, and adds
     * noteId and document_id when the item has an entity.
     */
    private IndexData setHaveParserIndexData(IndexData indexData, Item item, String path) {

        indexData.put("identifier", item.getDocId());
        indexData.put("path", path);
        indexData.put("file_path", path);
        indexData.put("_localFilePath", path);
        InStatusMultiMediaEntity entity = item.getEntity();
        if (ObjectUtil.isNotEmpty(entity)) {
            String objectId = entity.getDocumentId();
            indexData.put("noteId", objectId);
            indexData.put("document_id", objectId);
        }
        // Builds a new IndexData holding the same keys and the same Object[] value arrays. The
        // arrays themselves are not cloned.
        Map<String, Object[]> indexValues = indexData.getValues();
        IndexData copiedIndexData = new IndexData();
        Iterator<Map.Entry<String, Object[]>> it = indexValues.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object[]> entry = it.next();
            copiedIndexData.getValues().put(entry.getKey(), entry.getValue());
        }
        return copiedIndexData;
    }

    private void afterHandleParse(List<ParseResultItem> parseResultSucPhotoItems
            , List<ParseResultItem> parseResultSucDocItems, List<String> failPathsOri
            , List<String> outputs, ContentAnalysisData.ContentAnaDataBean contentAnalysisData) {
        // Both result lists are cleared so they hold only this call's results. failPathsOri is not
        // cleared, because it is appended to.
        parseResultSucPhotoItems.clear();
        parseResultSucDocItems.clear();
        DSLog.it(TAG, "outputs size is " + outputs.size() + " before failPathsOri size is " + failPathsOri.size());
        // With no outputs, no analysis statistics are updated either.
        if (outputs.size() == 0) {
            DSLog.it(TAG, "output size is 0");
            return;
        }
        Map<String, List<Long>> contentTypeSize = new HashMap<>();
        for (String data : outputs) {
            // Each output string is one JSON ParseResult that can hold several per-file results.
            // gson is inherited from the base task.
            ParseResult resultData = gson.fromJson(data, ParseResult.class);
            List<ParseResultItem> outputParseItems = resultData.getResults();
            DSLog.it(TAG, "outputParseItems " + outputParseItems.size());
            for (ParseResultItem outputParseItem : outputParseItems) {
                // Successful results are split by file type: "photo" goes to the photo list, and
                // any other type, including null, goes to the document list.
                if (outputParseItem.isSuccess()) {
                    DSLog.it(TAG, "outputParseItem is suc");
                    if ("photo".equals(outputParseItem.getFileType())) {
                        DSLog.it(TAG, "photo type");
                        parseResultSucPhotoItems.add(outputParseItem);
                        contentAnalysisData.updateData(contentAnalysisData.getContentType(), "photo");
                    } else {
                        DSLog.it(TAG, "non-photo type");
                        parseResultSucDocItems.add(outputParseItem);
                        contentAnalysisData.updateData(contentAnalysisData.getContentType(), "non-photo");
                        contentAnalysisData.updateContentCostTime(outputParseItem.getFileType(), outputParseItem.getTook());
                    }
                } else {
                    if ("photo".equals(outputParseItem.getFileType())) {
                        DSLog.it(TAG, "photo fail, need handle ocr or label");
                        // A failed photo is still indexed when its label or OCR part reports
                        // success. Its path is also added to failPathsOri below.
                        if (needAddPhotoItems(outputParseItem)) {
                            parseResultSucPhotoItems.add(outputParseItem);
                            contentAnalysisData.updateData(contentAnalysisData.getContentType(), "photo");
                        }
                    } else {
                        DSLog.it(TAG, "non-photo fail, need update ContentType");
                        contentAnalysisData.updateData(contentAnalysisData.getContentType(), "non-photo");
                        contentAnalysisData.updateContentCostTime(outputParseItem.getFileType(), outputParseItem.getTook());
                    }
                    DSLog.it(TAG, "outputParseItem is failed");
                    // Every failed result adds its path, including failed photos that were kept
                    // because of a partial label or OCR success.
                    failPathsOri.add(outputParseItem.getFilePath());
                }
                // Count, size, status, fail reason and error code are recorded for every result,
                // whether it succeeded or failed.
                contentAnalysisData.updateData(contentAnalysisData.getContentCount(), outputParseItem.getFileType());
                updateContentSize(contentTypeSize, outputParseItem);
                contentAnalysisData.updateStatus(contentAnalysisData.getStatus(), outputParseItem.isSuccess());
                contentAnalysisData.updateData(contentAnalysisData.getFailReason(),
                        getFailMessage(outputParseItem.getErrMessage(), outputParseItem.getFilePath(), outputParseItem.getFileType()));
                contentAnalysisData.updateData(contentAnalysisData.getErrorCode(), outputParseItem.getErrCode());
            }
            // Total cost sums each ParseResult's took. For example, two outputs taking 120 and 80
            // add 200.
            contentAnalysisData.setCostTime(contentAnalysisData.getCostTime() + resultData.getTook());
            int fileFirstRetIndex = 0;
            // Photo cost time uses the whole result's took, chosen by the first item's type.
            // Document cost time was already added per item above.
            if (outputParseItems.size() > fileFirstRetIndex) {
                String contentType = outputParseItems.get(fileFirstRetIndex).getFileType();
                if ("photo".equals(contentType)) {
                    contentAnalysisData.updateContentCostTime(contentType, resultData.getTook());
                }
            }
        }
        // Average size per content type is computed from the content lengths gathered in
        // contentTypeSize across all outputs.
        contentAnalysisData.updateContentAveSize(contentTypeSize);
        DSLog.it(TAG, "parseResultSucPhotoItems size is " + parseResultSucPhotoItems.size()
                + ",parseResultSucDocItems size is " + parseResultSucDocItems.size() + ",after failPathsOri is " + failPathsOri.size());
    }

    /**
     * Replaces the file path inside a failure message with the file type.
     *
     * @param message failure message
     * @param path file path to hide
     * @param fileType file type used instead of the path
     * @return result
     */
    private String getFailMessage(String message, String path, String fileType) {
        // Null or empty messages are returned as given.
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        // For example, "cannot open /sdcard/a.jpg" with type "photo" becomes "cannot open photo".
        // With a null type, the path is simply removed.
        if (message.contains(path)) {
            return message.replace(path, fileType == null ? "" : fileType);
        }
        return message;
    }

    private void updateContentSize(Map<String, List<Long>> contentTypeSize, ParseResultItem outputParseItem) {
        if (outputParseItem == null) {
            DSLog.et(TAG, "parseResultItem is null");
            return;
        }
        // Size is the length of the parsed content string, or 0 when there is no content. For
        // example, photo results with content lengths 10 and none give {"photo": [10, 0]}.
        long fileLength = Optional.ofNullable(outputParseItem.getContent())
                .map(s -> s.length()).orElse(0);
        // Appends to the list for this file type, or creates a one-element list for the type the
        // first time it appears.
        if (contentTypeSize.containsKey(outputParseItem.getFileType())) {
            Objects.requireNonNull(contentTypeSize.get(outputParseItem.getFileType())).add(fileLength);
        } else {
            contentTypeSize.put(outputParseItem.getFileType(), new ArrayList<Long>() {
                private static final long serialVersionUID = -2791821225259440820L;

                {
                    add(fileLength);
                }
            });
        }
    }

    /**
     * Checks the label fail reason before the OCR reason. Either one containing the success marker
     * is enough to keep the photo.
     */
    private boolean needAddPhotoItems(ParseResultItem outputParseItem) {
        PhotoResult photoResult = outputParseItem.getPhotoResult();
        if (photoResult == null) {
            DSLog.et(TAG, "photoResult == null");
            return false;
        } else if (photoResult.getLabelFailReason() != null
                && photoResult.getLabelFailReason().contains(PHOTO_SUCCESS_CODE)) {
            DSLog.it(TAG, "label success, need add");
            return true;
        } else if (photoResult.getOcrFailReason() != null
                && photoResult.getOcrFailReason().contains(PHOTO_SUCCESS_CODE)) {
            DSLog.it(TAG, "cor success, need add");
            return true;
        } else {
            DSLog.et(TAG, "hit nothing");
            return false;
        }
    }

    private Response buildIndexDataAndIndex(List<IndexData> updateIndexData, SearchServiceCore searchServiceCore) {
        UpdateResponse response;
        DSLog.it(TAG, "index data list is " + updateIndexData.size());
        // An empty list never reaches the search core. An unsuccessful UpdateResponse carrying an
        // explanatory message is returned.
        if (updateIndexData.size() == 0) {
            return UpdateResponse
                    .of(e -> e.successful(false).message("indexDataList.size() is 0, no need build index data"));
        }
        // Updates the index under the search service's client info for the current user, using
        // pkgName as the target.
        response = searchServiceCore
                .update(
                        IndexTaskUtils.getClientInfo("com.hihonor.searchservice", UserUtils.getCurrentUserId())
                        , pkgName, updateIndexData, true);
        IndexTaskStatus status = IndexTaskUtils.responseResults(response);
        // Cached photo parse data is removed for every indexed path unless the status is REMAIN.
        if (response != null && status != IndexTaskStatus.REMAIN) {
            DSLog.it(TAG, "need delete photo");
            deleteParserPhoto(updateIndexData);
        }
        return response;
    }

    private void deleteParserPhoto(List<IndexData> indexDataList) {
        if (indexDataList == null || indexDataList.size() == 0) {
            return;
        }
        for (IndexData indexData : indexDataList) {
            // Only entries with a _localFilePath are handled. Reused documents have it set by
            // setHaveParserIndexData.
            String filePath = indexData.getAsString("_localFilePath");
            if (filePath == null) {
                DSLog.et(TAG, "file path is null");
                continue;
            }
            PhotoIndexManager.deleteHasParserPhoto(filePath);
        }
    }

    /**
     * Returns at once on an empty list. Otherwise it overwrites this task's taskItems with the
     * failed items and schedules a new FileContentParseForAndroidTask built from pkgName and op.
     */
    private void addFailedIndexTask(List<Item> failListItems, SearchServiceCore searchServiceCore) {
        if (failListItems.size() == 0) {
            return;
        }
        DSLog.it(TAG, "hava fail path, need run again");
        taskItems = failListItems;
        searchServiceCore.getTaskScheduler().addTasks(new FileContentParseForAndroidTask(pkgName, op));
    }

    /**
     * Searches the photo and note indexes for an already parsed photo with the given md5.
     *
     * @param md5 md5 of the file
     * @return the first hit, or empty
     */
    public Optional<IndexData> searchByMd5(String md5) {
        List<String> appNames = new ArrayList<>();
        appNames.add("com.hihonor.photo");
        appNames.add("com.hihonor.notepad");
        // The query requires contentType to equal the photo schema type and md5 to equal the given
        // value, across the photo and notepad indexes.
        SearchRequest request = SearchRequest.of(s -> s
                .index(appNames).query(o -> o
                        .bool(b -> b.must(a -> a.bool(f ->
                                f.should(v -> v
                                        .term(t -> t
                                                .field("contentType")
                                                .value(IndexSchemaType.PHOTO.getSchemaType())))))
                                .must(y -> y.term(u -> u.field("md5").value(md5))))));
        ClientInfo clientInfo = IndexTaskUtils.getClientInfo("com.hihonor.searchservice", UserUtils.getCurrentUserId());
        SearchResponse searchResponse = searchServiceCore.search(clientInfo, request);
        // A failed search or a search with no hits both give an empty result, so the caller sends
        // the file for parsing.
        if (searchResponse.successful()) {
            DSLog.it(TAG, "search by md5 is successful");
            List<HitDoc> hits = searchResponse.hits();
            int firstHitIndex = 0;
            if (hits.size() > firstHitIndex) {
                DSLog.it(TAG, "hits.size > 0");
                return Optional.ofNullable(hits.get(firstHitIndex).doc());
            }
            DSLog.it(TAG, "does not hit results");
        }
        return Optional.empty();
    }

    @Override
    public void stop() {
        DSLog.it(TAG, "need stop");
        if (connectManager != null && connectManager.isContentServiceConnected()) {
            connectManager.disconnected();
        }
    }

    /**
     * Static entry point that disconnects only when no parse is running and the service is
     * connected.
     */
    public static void stopService() {
        DSLog.it(TAG, "need stopService");
        if (!isRunning && connectManager != null && connectManager.isContentServiceConnected()) {
            connectManager.disconnected();
        }
    }

    /**
     * Converts the item's entity into the service's entity type field by field. A null entity
     * gives an empty StatusMultiMediaEntity, not null.
     */
    private StatusMultiMediaEntity coverEntity(InStatusMultiMediaEntity entity) {
        StatusMultiMediaEntity multiMediaEntity = new StatusMultiMediaEntity();
        if (ObjectUtil.isNull(entity)) {
            return multiMediaEntity;
        }
        multiMediaEntity.setData(entity.getData());
        multiMediaEntity.setHash(entity.getHash());
        multiMediaEntity.setOrientation(entity.getOrientation());
        multiMediaEntity.setMimeType(entity.getMimeType());
        multiMediaEntity.setWidth(entity.getWidth());
        multiMediaEntity.setHash(entity.getHash());
        multiMediaEntity.setDateTaken(entity.getDateTaken());
        multiMediaEntity.setCallingPkg(entity.getCallingPkg());
        multiMediaEntity.setCallingFilePath(entity.getCallingFilePath());
        multiMediaEntity.setFileId(entity.getFileId());
        multiMediaEntity.setTitle(entity.getTitle());
        multiMediaEntity.setDocumentId(entity.getDocumentId());
        return multiMediaEntity;
    }
}
