/*
 * Stores and locates files received for indexing under a per-package folder inside the current
 * user's index directory, using an empty string to signal failure. handleFile returns an already
 * accessible path as is; otherwise it computes the save path and returns it if an AndroidFile
 * already exists there, or after writing inline bytes to it. receiveFile copies a descriptor's
 * stream to the same location, and rollbackFile deletes files by unique name. Every path comes
 * from getFileSavePath, which rejects names that escape the root or package folder once resolved.
 */
package com.hihonor.searchservice.server.controller.service;

import android.os.ParcelFileDescriptor;

import com.hihonor.searchservice.basic.server.controller.service.FileReceiver;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.transport.AndroidFile;
import com.hihonor.smartsearch.dev.index.IFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AndroidFileReceiver extends FileReceiver {
    private static final String DEFAULT_FILE = "local_file";

    @Override
    public String handleFile(String pkg, IFile content) {
        if (content.isAccess()) {
            return content.getFilePath();
        }
        String uniqueFilePath = getFileSavePath(pkg, content.getUniqueFileName());
        if (uniqueFilePath.isEmpty()) {
            return "";
        }
        // An AndroidFile is not written here; it only succeeds if a file is already present at the
        // save path.
        if (content instanceof AndroidFile) {
            if ((new File(uniqueFilePath)).exists()) {
                return uniqueFilePath;
            }
        } else {
            // Null or zero-length content writes nothing and falls through to the empty result.
            if ((content.getFileContent() != null) && (content.getFileContent().length > 0)) {
                if (writeFile(uniqueFilePath, content.getFileContent())) {
                    return uniqueFilePath;
                }
            }
        }
        return "";
    }

    public void receiveFile(ParcelFileDescriptor fileDescriptor, String fileUniqueName,
            String pkgName) throws IOException {
        try (ParcelFileDescriptor.AutoCloseInputStream fileInputStream =
                new ParcelFileDescriptor.AutoCloseInputStream(fileDescriptor)) {
            String savePath = getFileSavePath(pkgName, fileUniqueName);
            // An unusable path and a failed write both become an IOException, so callers see a
            // single failure signal.
            if (savePath.isEmpty() || !writeFile(savePath, fileInputStream)) {
                throw new IOException(fileUniqueName + " write error");
            }
        }
    }

    public void rollbackFile(String domain, List<String> filePathList) {
        for (String fileUniquePath : filePathList) {
            String savePath = getFileSavePath(domain, fileUniquePath);
            // Names that would resolve outside the package folder are skipped rather than deleted.
            if (savePath.isEmpty()) {
                continue;
            }
            deleteFile(savePath);
        }
    }

    private String getFileSavePath(String pkg, String fileUniqueName) {
        String rootPath = FileUtils.getCurUserIndexDirectoryPath() + File.separator + DEFAULT_FILE;
        String pkgPath = rootPath + File.separator + pkg;
        String filePath = pkgPath + File.separator + fileUniqueName;
        // For example, pkg ".." resolves to the index directory itself, which is not inside
        // rootPath, so "" is returned.
        if (!isInsideDirectory(rootPath, pkgPath) || !isInsideDirectory(pkgPath, filePath)) {
            return "";
        }

        return filePath;
    }

    private static boolean isInsideDirectory(String dirPath, String filePath) {
        try {
            String dir = new File(dirPath).getCanonicalPath();
            String file = new File(filePath).getCanonicalPath();
            // The trailing separator stops a sibling such as "local_file2" from matching
            // "local_file", and rejects a path equal to the directory itself.
            return file.startsWith(dir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside.
            return false;
        }
    }
}
