/*
 * Base for both sides of a phone clone. Static helpers resolve the calling user's index directory
 * and its clone_pack staging area. Subclasses implement the start, query, file open and bulk
 * insert steps that the provider forwards to them. Paths come from Binder.getCallingUid(), so they
 * follow the user behind the current binder call.
 */
package com.hihonor.searchservice.server.clone;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.hihonor.searchservice.basic.server.framework.component.ComponentContainer;
import com.hihonor.searchservice.server.clone.data.CloneItemCache;
import com.hihonor.searchservice.server.clone.util.FileUtil;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Optional;

import org.apache.lucene.util.Version;

public abstract class ClonePhone {
    private static final String TAG = "SearchServiceClonePhone";

    protected CloneItemCache dataCache;

    public static int getUserId() {
        return UserUtils.getBinderUserId(Binder.getCallingUid());
    }

    public static String getFilesPath() {
        // Resolves the index directory for the user of the calling uid and appends a separator, so
        // callers can append relative names directly.
        String path = FileUtils.getIndexDirectoryPath(UserUtils.getBinderUserId(Binder.getCallingUid()));
        return path + File.separator;
    }

    public static String getClonePath() {
        return getFilesPath() + "clone_pack" + File.separator;
    }

    public static String getFileCloneIndexPath() {
        return getClonePath() + "index/com.hihonor.searchservice.file";
    }

    public static String getFileCloneModelPath() {
        return getClonePath() + "model";
    }

    /**
     * Removes the whole clone_pack staging directory, including the file index and model paths
     * below it.
     */
    public static void deleteClonePath() {
        File file = new File(ClonePhone.getClonePath());
        FileUtil.deleteFile(file);
    }

    /**
     * Empties the cache before dropping the reference, so a subclass that builds it lazily starts
     * again from a fresh one.
     */
    protected void clear() {
        if (dataCache != null) {
            dataCache.clear();
            dataCache = null;
        }
    }

    protected Context getContext() {
        return EnvUtil.getInstance().getContext();
    }

    /**
     * Packs the Lucene major and minor numbers into one int: a major of 9 and a minor of 2 give
     * 92. OldPhone compares this value with the one the new phone reports.
     */
    protected int getLuceneVersion() {
        Version version = Version.LATEST;
        return version.major * 10 + version.minor;
    }

    /**
     * Drops the first character of the URI path, so "/index.zip" gives "index.zip"; a null or
     * empty path gives an empty string.
     */
    protected String getInnerUri(Uri uri) {
        return Optional.ofNullable(uri.getPath())
                .filter(text -> !TextUtils.isEmpty(text))
                // 替换字符串首部的 /
                .map(text -> text.substring(1))
                .orElse("");
    }

    protected <T> T getComponent(Class<T> componentTypeClz) {
        return ComponentContainer.getCurrent().getComponent(componentTypeClz);
    }

    protected boolean isZipFile(String filePath) {
        return filePath.endsWith(".zip");
    }

    public abstract int bulkInsert(Uri uri, ContentValues[] values);

    public abstract Bundle cloneStart(Bundle bundle);

    public abstract Bundle cloneQuery(String method);

    public abstract boolean isSupportClone(String method);

    public abstract ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException;
}
