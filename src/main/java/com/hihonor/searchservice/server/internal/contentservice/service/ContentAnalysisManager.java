/*
 * Routes a batch of file paths to analysis and returns the combined result, either as a JSON
 * string or written into a shared memory region for larger replies. parse splits the paths by
 * picture suffix, sends pictures to PhotoAnalysis and all other files to MultiFileParser, and
 * gives each branch its own converted copy of the caller's entity. It then merges the two results.
 * The class keeps no state between calls.
 */
package com.hihonor.searchservice.server.internal.contentservice.service;

import android.os.SharedMemory;
import android.system.ErrnoException;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.FileType;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.InStatusMultiMediaEntity;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.MultiFileParser;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.ParseResult;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.ObjectUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.internal.contentservice.StatusMultiMediaEntity;
import com.hihonor.searchservice.server.internal.contentservice.photo.PhotoAnalysis;
import com.hihonor.searchservice.tools.SharedMemoryTool;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ContentAnalysisManager {

    private static final String TAG = "ContentAnalysisManager";

    private static final String PARSER_MEMORY_NAME = "parserMemoryName";

    // 20M 内存预留
    private static final int LARGE_THRESHOLD = 20 * 1024 * 1024;

    /**
     * An empty inputs list serializes an empty ParseResult.
     */
    public String inputFile(List<String> inputs, StatusMultiMediaEntity entity) {
        ParseResult parseResult = parse(inputs, entity);
        return JsonUtil.beanToJson(parseResult);
    }

    public SharedMemory inputFileLarge(List<String> inputs, StatusMultiMediaEntity entity) {
        SharedMemory sharedMemory = null;
        try {
            // The region is created before parsing, so a creation failure skips the parse and
            // returns null. An overflow during the write returns the already-created region.
            sharedMemory = SharedMemory.create(PARSER_MEMORY_NAME, LARGE_THRESHOLD);
            ParseResult parseResult = parse(inputs, entity);
            String jsonStr = GsonEx.getGson().toJson(parseResult);
            SharedMemoryTool.writeIndexDataList(jsonStr, sharedMemory);
        } catch (ErrnoException e) {
            DSLog.et(TAG, "Failed to search, read reply memory error, errMsg: %s", e.getMessage());
        } catch (BufferOverflowException e) {
            DSLog.et(TAG, "Failed to search, the data is out of memory, errMsg: %s", e.getMessage());
        }
        return sharedMemory;
    }

    private ParseResult parse(List<String> filePaths, StatusMultiMediaEntity inputEntity) {
        List<String> picList = new ArrayList<>();
        List<String> fileList = new ArrayList<>();
        for (String filePath : filePaths) {
            // Any path without a picture suffix, including one with no extension, goes to the file
            // parser.
            if (isPicture(filePath)) {
                picList.add(filePath);
            } else {
                fileList.add(filePath);
            }
        }

        ParseResult photoResult = null;
        ParseResult fileResult = null;
        if (!picList.isEmpty()) {
            // coverEntity runs once per branch, so the photo and file parsers each receive a
            // separate entity object.
            photoResult = PhotoAnalysis.getInstance().parse(picList, coverEntity(inputEntity));
        }
        if (!fileList.isEmpty()) {
            fileResult = new MultiFileParser().parse(fileList, coverEntity(inputEntity));
        }
        // Both lists are empty only when filePaths was empty, and that case yields an empty
        // ParseResult.
        if (picList.isEmpty() && fileList.isEmpty()) {
            return new ParseResult();
        }

        return mergeResult(photoResult, fileResult);
    }

    private boolean isPicture(String filePath) {
        // The path is lowercased before the suffix comparison, so only suffix values that are
        // themselves lowercase can ever match.
        List<String> pictureList =
                Arrays.asList(FileType.JPG.getFileType(), FileType.PNP.getFileType(),
                        FileType.BMP.getFileType(), FileType.GIF.getFileType(),
                        FileType.WEBP.getFileType(), FileType.JPG_L.getFileType(),
                        FileType.PNP_L.getFileType(), FileType.JPEG.getFileType());
        for (String pictureType : pictureList) {
            if (filePath.toLowerCase(Locale.ROOT).endsWith(pictureType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When only one side exists, that result is returned unchanged. When both exist, took,
     * totalCount and successCount are summed, so 3 photos and 2 files give a totalCount of 5.
     */
    private ParseResult mergeResult(ParseResult photoResult, ParseResult fileResult) {
        ParseResult parseResult = new ParseResult();
        if (photoResult == null && fileResult != null) {
            return fileResult;
        } else if (photoResult != null && fileResult == null) {
            return photoResult;
        } else if (photoResult != null && fileResult != null) {
            parseResult.setTook(photoResult.getTook() + fileResult.getTook());
            parseResult.setTotalCount(photoResult.getTotalCount() + fileResult.getTotalCount());
            parseResult.setSuccessCount(photoResult.getSuccessCount() + fileResult.getSuccessCount());
            // Photo items come first: fileResult's items are appended onto photoResult's own list,
            // and that list becomes the merged list.
            List<ParseResult.ParseResultItem> results = photoResult.getResults();
            results.addAll(fileResult.getResults());
            parseResult.setResults(results);
        }
        return parseResult;
    }

    /**
     * A null input yields a default-constructed entity, so parsers never receive null from this
     * conversion.
     */
    private InStatusMultiMediaEntity coverEntity(StatusMultiMediaEntity statusMultiMediaEntity) {
        InStatusMultiMediaEntity inputEntity = new InStatusMultiMediaEntity();
        if (ObjectUtil.isNull(statusMultiMediaEntity)) {
            return inputEntity;
        }

        inputEntity.setData(statusMultiMediaEntity.getData());
        inputEntity.setHash(statusMultiMediaEntity.getHash());
        inputEntity.setOrientation(statusMultiMediaEntity.getOrientation());
        inputEntity.setMimeType(statusMultiMediaEntity.getMimeType());
        inputEntity.setWidth(statusMultiMediaEntity.getWidth());
        inputEntity.setHash(statusMultiMediaEntity.getHash());
        inputEntity.setDateTaken(statusMultiMediaEntity.getDateTaken());
        inputEntity.setCallingPkg(statusMultiMediaEntity.getCallingPkg());
        inputEntity.setCallingFilePath(statusMultiMediaEntity.getCallingFilePath());
        inputEntity.setFileId(statusMultiMediaEntity.getFileId());
        inputEntity.setTitle(statusMultiMediaEntity.getTitle());
        inputEntity.setDocumentId(statusMultiMediaEntity.getDocumentId());

        return inputEntity;
    }

    public int stopService(String stopReason) {
        return 0;
    }
}
