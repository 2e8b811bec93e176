/*
 * Leaves the handling of a received file to subclasses while providing helpers that write a byte
 * array or stream to a path, replacing any old file, and that delete a file. Both write paths
 * return true only after the whole stream has been copied, and log and return false on any
 * failure.
 */
package com.hihonor.searchservice.basic.server.controller.service;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.index.IFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 写文件接口
 *
 */
public abstract class FileReceiver {
    private static final String TAG = "FileReceiver";

    /**
     * 处理文件内容
     *
     * @param route 文件路由（以业务信息为参数用于区分索引）
     * @param file 文件
     * @return 文件绝对路径
     */
    public abstract String handleFile(String route, IFile file);

    /**
     * 写文件
     *
     * @param savePath 保存文件路径
     * @param fileData 文件内容
     * @return 保存成功或失败
     */
    public boolean writeFile(String savePath, byte[] fileData) {
        // Wraps the bytes in an in-memory stream so both overloads share one copy loop.
        return writeFile(savePath, new ByteArrayInputStream(fileData));
    }

    /**
     * 写文件
     *
     * @param savePath 保存文件路径
     * @param fileStream 文件内容
     * @return 保存成功或失败
     */
    public boolean writeFile(String savePath, InputStream fileStream) {
        File file = new File(savePath);
        // Any previous file at the path is removed first; the result is not checked, so a missing
        // file is fine.
        file.delete();
        File parentDir = file.getParentFile();
        // A bare name such as a.txt has no parent, and the write is refused.
        if (parentDir == null) {
            DSLog.et(TAG, "parent file is null");
            return false;
        }
        // The mkdirs result is not checked; a failure shows up when createNewFile throws.
        parentDir.mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e2) {
            DSLog.et(TAG, "createNewFile fail!" + e2.getMessage());
            return false;
        }

        try (FileOutputStream outFile = new FileOutputStream(file)) {
            // Copies in 1024-byte chunks until read returns -1; the input stream is left open for
            // the caller to close.
            byte[] buffer = new byte[1024];
            while(true) {
                int readNum = fileStream.read(buffer);
                if (readNum == -1) {
                    break;
                }
                outFile.write(buffer, 0, readNum);
            }
            outFile.close();
            DSLog.dt(TAG, "save path " + savePath);
            return true;
        } catch (IOException e) {
            DSLog.et(TAG, "save path " + savePath + " error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 删除文件
     *
     * @param deletePath 待删除文件目录
     * @return 删除成功或失败
     */
    public boolean deleteFile(String deletePath) {
        // File.delete returns false for a missing path or a non-empty directory, and only success
        // is logged.
        boolean isSuccess = new File(deletePath).delete();
        if (isSuccess) {
            DSLog.dt(TAG, "delete file " + deletePath);
        }
        return isSuccess;
    }
}
