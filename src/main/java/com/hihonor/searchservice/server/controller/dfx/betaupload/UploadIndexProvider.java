/*
 * Serves search index data to readers through openFile, which returns a placeholder zip at once
 * and rebuilds an encrypted archive on a background thread. For each read request it works out the
 * caller's per-user index directory. It then rewrites index.zip to hold only an empty
 * EXCEEDS_LIMIT.txt and queues a task. That task copies the folders of the listed packages into a
 * temp directory, zips them, encrypts the zip with AesUtil to a fixed external-storage path and
 * deletes the intermediate zip. The query, insert, update and delete methods do nothing and return
 * null or 0.
 */
package com.hihonor.searchservice.server.controller.dfx.betaupload;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.clone.util.FileUtil;
import com.hihonor.searchservice.server.clone.util.ZipUtil;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.UserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 上传索引数据，加密文件，每次上传前都重新生成加密文件
 */
public class UploadIndexProvider extends ContentProvider {
    /**
     * Used when the request URI has no "key" query parameter.
     */
    private static final String DEFAULT_KEY = "YOUR_AES_KEY_PLACEHOLDER_32BYTES";

    /**
     * Folder names under the index directory. Their sizes are summed by exceedSize, and each
     * folder is copied into the temp directory before zipping.
     */
    private static final List<String> ZIP_PACKAGE_LIST = new ArrayList<String>() {
        {
            add("com.hihonor.android.launcher");
            add("com.hihonor.android.recovery_apps");
            add("com.hihonor.searchservice.appservice");
            add("com.hihonor.photos");
            add("com.android.settings");
            add("com.hihonor.videoeditor");
        }
    };

    private static final String TAG = "UploadIndexProvider";

    private String indexPath;

    private String zipPath;

    private String filesPath;

    private String tempPath;

    private Uri uri;

    private String outPath;

    private static final String OUT_FILE_NAME = "index.zip";

    private static final float COMPRESS_PERCENT = 1.7f;

    /**
     * 500 * 1024 * 1024 = 524288000, computed as an int (below Integer.MAX_VALUE) and then widened
     * to long.
     */
    private static final long ZIP_SIZE_THRESHOLD = 500 * 1024 * 1024;

    /**
     * One worker with a queue of one. If a request arrives while one task runs and another waits,
     * DiscardOldestPolicy drops the waiting task, so only the newest pending request survives a
     * burst.
     */
    private static final ThreadPoolExecutor BACKGROUND_THREAD = new ThreadPoolExecutor(1,
        1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(1),
        new ThreadPoolExecutor.DiscardOldestPolicy());

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Synchronized so that two callers cannot interleave the field writes and the rebuild of the
     * placeholder.
     */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // 先返回占位文件，加密文件在后台线程中生成
        DSLog.it(TAG, "index file preparing");
        // Only read mode ("r", in any letter case) is served; any other mode gets null.
        if (TextUtils.isEmpty(mode) || !mode.equalsIgnoreCase("r")) {
            return null;
        }
        // The path is derived from the caller's user, so each user reads and rebuilds their own
        // index directory.
        int uid = Binder.getCallingUid();
        int callerUserId = UserUtils.getBinderUserId(uid);
        filesPath = FileUtils.getIndexDirectoryPath(callerUserId);
        indexPath = filesPath + File.separator + "index";
        tempPath = indexPath + File.separator + "temp";
        zipPath = indexPath + File.separator + "temp.zip";
        outPath = indexPath + File.separator + OUT_FILE_NAME;
        if (uri == null) {
            DSLog.et(TAG, "uri is null.");
            return null;
        }
        this.uri = uri;
        // Must run after outPath and indexPath are set, because getFailFile reads both fields.
        getFailFile();
        // Removes copies left over from an earlier run before the background task copies folders
        // in again.
        FileUtil.deleteFile(new File(tempPath));
        // The path fields are overwritten by the next openFile call, so the task captures the
        // current values as final locals.
        final String taskFilesPath = filesPath;
        final String taskIndexPath = indexPath;
        final String taskTempPath = tempPath;
        final String taskZipPath = zipPath;
        BACKGROUND_THREAD.submit(() -> {
            backgroundProcessFile(uri, taskFilesPath, taskIndexPath, taskTempPath, taskZipPath);
        });
        // The descriptor points to the placeholder zip, not to the encrypted file, which is
        // written elsewhere.
        return ParcelFileDescriptor.open(new File(outPath), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Steps run in order: size check, zip, encrypt, delete zip. If either early return is taken,
     * the placeholder index.zip is the only output left.
     */
    private void backgroundProcessFile(Uri uri, String filesPath, String indexPath, String tempPath, String zipPath) {
        if (exceedSize(indexPath)) {
            return;
        } else if (!getIndexZip(filesPath, indexPath, tempPath, zipPath)) {
            return;
        }
        // aes加密
        AesUtil aesUtil;
        String key = uri.getQueryParameter("key");
        if (TextUtils.isEmpty(key)) {
            aesUtil = new AesUtil(DEFAULT_KEY, zipPath,
                "/storage/emulated/0/Honor/BetaClub/Temp/attach/.nomedia/SmartSearch.zip");
        } else {
            aesUtil = new AesUtil(key, zipPath,
                "/storage/emulated/0/Honor/BetaClub/Temp/attach/.nomedia/SmartSearch.zip");
        }
        // Failures inside encryptFile are only logged, so the zip is still deleted and the finish
        // message is still written.
        aesUtil.encryptFile();
        // 压缩文件删除
        File zipFile = new File(zipPath);
        if (zipFile.exists()) {
            FileUtil.deleteFile(zipFile);
        }
        DSLog.it(TAG, "Background Process Finish");
    }

    /**
     * Returns true when the listed package folders together exceed 850 MiB, that is 850 * 1024 *
     * 1024 = 891289600 bytes, compared as a float.
     */
    private boolean exceedSize(String indexPath) {
        int totalSize = 0;
        for (String eachRpkName : ZIP_PACKAGE_LIST) {
            String eachRpkPath = indexPath + File.separator + eachRpkName;
            File file = new File(eachRpkPath);
            totalSize = (int) (totalSize + FileUtils.getFolderSize(file));
        }
        // 850M
        if (totalSize > (850 * 1024f * 1024f)) {
            DSLog.wt(TAG, "index size > %sM", (float) 850);
            return true;
        }
        return false;
    }

    /**
     * Returns false only when the zip is still over 500 MiB after the photos folder is removed. In
     * that case the temp directory stays until the next openFile call deletes it.
     */
    private boolean getIndexZip(String filesPath, String indexPath, String tempPath, String zipPath) {
        // 拷贝rpk关联文件
        File sourceFile = new File(filesPath + File.separator + "__index_form");
        File targetFile = new File(tempPath + File.separator + "__index_form");
        FileUtil.copyFileOrDir(sourceFile, targetFile);
        // 拷贝每个rpk涉及的文件
        for (String eachRpkName : ZIP_PACKAGE_LIST) {
            sourceFile = new File(indexPath + File.separator + eachRpkName);
            targetFile = new File(tempPath + File.separator + eachRpkName);
            FileUtil.copyFileOrDir(sourceFile, targetFile);
        }
        // 压缩文件删除
        File zipFile = new File(zipPath);
        if (zipFile.exists()) {
            FileUtil.deleteFile(zipFile);
        }
        // A failed zip is only logged. A missing zip has length 0, so it passes the size checks
        // below.
        boolean isZipSuccess = ZipUtil.zip(tempPath, zipPath);
        DSLog.it(TAG, "Zip file: %b", isZipSuccess);
        zipFile = new File(zipPath);
        // Example: a 600 MiB zip goes over the threshold, so the photos copy is removed and the
        // rest is zipped again. If that second zip is 300 MiB, the method goes on and returns
        // true.
        if (zipFile.length() > ZIP_SIZE_THRESHOLD) {
            long zipThreshold = 500L;
            DSLog.it(TAG, "Zip bigger than %dM", zipThreshold);
            // 删除相册数据后再压缩
            FileUtil.deleteFile(new File(tempPath + File.separator + "com.hihonor.photos"));
            FileUtil.deleteFile(zipFile);
            // 相册索引文件太大, zip大于500m, 删除相册索引文件后再上传
            isZipSuccess = ZipUtil.zip(tempPath, zipPath);
            DSLog.it(TAG, "Zip file: %b", isZipSuccess);
            if (new File(zipPath).length() > ZIP_SIZE_THRESHOLD) {
                DSLog.it(TAG, "Zip bigger than %dM again", zipThreshold);
                return false;
            }
        }
        FileUtil.deleteFile(new File(tempPath));
        return true;
    }

    /**
     * Replaces index.zip with a zip holding only an empty EXCEEDS_LIMIT.txt, then deletes the text
     * file. This zip is what openFile hands back.
     */
    private void getFailFile() {
        FileUtil.deleteFile(new File(outPath));
        File failFile = new File(indexPath + File.separator + "EXCEEDS_LIMIT.txt");
        FileUtil.createFile(failFile);
        ZipUtil.zip(failFile.getPath(), outPath);
        FileUtil.deleteFile(failFile);
    }
}
