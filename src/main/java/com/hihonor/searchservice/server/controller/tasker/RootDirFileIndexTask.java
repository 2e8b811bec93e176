/*
 * Indexes the first-level, non-hidden directories under each storage volume root as document
 * entries in the file domain. run lists the volume paths, filters each root to visible
 * directories, turns each canonical path into a DocumentItem via buildIndexData, and hands the
 * whole batch to searchServiceCore.index in one call. It reports SUCCEED whether or not anything
 * was found or indexed.
 */
package com.hihonor.searchservice.server.controller.tasker;

import android.webkit.MimeTypeMap;

import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.transport.DocumentItem;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.StorageVolumeUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.index.IndexData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootDirFileIndexTask extends IndexTask<String> {
    private static final String TAG = "RootDirFileIndexTask";

    /**
     * Captured once at construction for the user current at that moment; run recomputes it only if
     * this is null.
     */
    private final ClientInfo clientInfo;

    public RootDirFileIndexTask() {
        super("com.hihonor.searchservice.file", "root_dir_file_type", 1);
        clientInfo = IndexTaskUtils.getClientInfo("com.hihonor.searchservice",
                UserUtils.getCurrentUserId());
    }

    @Override
    public IndexTaskStatus run() {
        List<IndexData> list = new ArrayList<>();
        List<String> storageVolumePaths = StorageVolumeUtils.getStorageVolumePaths(
                EnvUtil.getInstance().getContext(), null);
        for (String path : storageVolumePaths) {
            DSLog.it(TAG, "root dir scan:%s", path);
            File file = new File(path);
            // Plain files at the root are not indexed; listFiles returns null when the path is not
            // a directory or cannot be read, which the next check handles.
            File[] files = file.listFiles((item) -> item.isDirectory() && !item.isHidden());
            if (files != null && files.length > 0) {
                Arrays.stream(files).forEach((item) -> {
                    try {
                        // getCanonicalPath resolves symbolic links and relative segments, so the
                        // same folder always gets the same identifier; an IOException skips only
                        // that entry.
                        list.add(buildIndexData(item.getCanonicalPath()));
                    } catch (IOException e) {
                        DSLog.et(TAG, "error occurs when get canonical path");
                    }
                });
            }
        }
        // index is called only for a non-empty batch, yet the task returns SUCCEED either way.
        if (list.size() > 0) {
            searchServiceCore.index((clientInfo != null) ? clientInfo : IndexTaskUtils.getClientInfo(
                            "com.hihonor.searchservice", UserUtils.getCurrentUserId()),
                    "com.hihonor.searchservice.file", list, true);
        }
        return IndexTaskStatus.SUCCEED;
    }

    /**
     * Builds one document from a path: the MIME type comes from the lowercased extension, and
     * size, modify date and folder flag come from the file when getFile returns one.
     */
    static DocumentItem buildIndexData(String filePath) {
        String type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(FileUtils.getFileType(filePath).toLowerCase());

        // These defaults (0, false, 0) remain when getFile returns null, so the entry is still
        // built with empty metadata.
        long lastModifyDate = 0;
        boolean isFolder = false;
        long size = 0;
        File file = FileUtils.getFile(filePath);
        if (file != null) {
            lastModifyDate = file.lastModified();
            isFolder = file.isDirectory();
            size = file.length();
        }

        // Identifier and path are both the full path, so re-indexing an unchanged folder yields
        // the same identifier.
        DocumentItem indexData = new DocumentItem();
        indexData.setIdentifier(filePath).setPath(filePath)
                .setTitle(FileUtils.getFileTitle(filePath))
                .setDomain("com.hihonor.searchservice.file")
                .setContentType(IndexSchemaType.DOCUMENT.getSchemaType()).setMineType(type)
                .setFileMediaType(String.valueOf(FileUtils.resolveMediaType(type)))
                .setModifyDate(lastModifyDate).setSize(size).setIsFolder(isFolder)
                .setParentPath(FileUtils.getParentPath(filePath))
                .setSuffix(FileUtils.getFileType(filePath))
                .setContentType(IndexSchemaType.DOCUMENT.getSchemaType());
        DSLog.dt(TAG, "build file_name index: %s", filePath);
        return indexData;
    }

    @Override
    public boolean canRun() {
        return true;
    }

    @Override
    public void stop() {

    }
}
