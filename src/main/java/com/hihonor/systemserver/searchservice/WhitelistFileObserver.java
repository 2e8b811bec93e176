/*
 * Watches a user's storage tree for changes to whitelisted folders and turns file system events
 * into index messages sent to FileEventHandler. startWatching reloads the folder whitelist and the
 * file type blacklist for the user. For each whitelisted folder it then observes the folder's
 * ancestors and walks the folder breadth first, keeping one SingleFileObserver per watched
 * directory in a cache keyed by path. onEvent dispatches on the exact event mask: file events pass
 * the hidden, blacklist and whitelist-prefix checks before a message is sent, while folder events
 * extend or prune the set of observers. startWatching must run before events are handled, because
 * every path classification reads the loaded lists.
 */
package com.hihonor.systemserver.searchservice;

import android.content.Context;
import android.os.FileObserver;

import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.FileOperationEvent.EventType;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.systemserver.searchservice.bean.FileTypeBlacklist;
import com.hihonor.systemserver.searchservice.util.LoadBlackWhitelistUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 使用 FileObserver 监听白名单目录下的文件变化事件。
 */
public class WhitelistFileObserver extends FileObserver {
    private static final String TAG = "WhitelistFileObserver";

    // 文件系统根路径
    private static final String ROOT_PATH = "/";

    // 系统模拟路径
    private static final String EMULATED_PATH = "/storage/emulated";

    // 存储路径
    private static final String STORAGE_PATH = "/storage";

    // 目录事件标志 (IN_ISDIR)
    private static final int ACTION_FILTER = 0x40000000;

    // 设置子文件监听类型,表示设置监控对象Event类型,即监控事件类型
    private static final int OBSERVER_EVENTS =
            ACTION_FILTER
                    | FileObserver.CREATE
                    | FileObserver.DELETE
                    | FileObserver.MOVED_TO
                    | FileObserver.MOVED_FROM // 文件，文件夹移入，移出
                    | FileObserver.MODIFY;

    // 新增类事件：创建、移入
    private static final int ADD_EVENTS = FileObserver.CREATE | FileObserver.MOVED_TO;

    private static final int REMOVE_EVENTS = FileObserver.MOVED_FROM | FileObserver.DELETE;

    private static final int MODIFY_EVENTS = FileObserver.MODIFY;

    /**
     * onEvent compares the whole mask with ==, so a directory creation arrives as IN_ISDIR plus
     * CREATE (0x40000000 | 0x100 = 0x40000100) and matches only this constant; the other FOLDER_
     * constants work the same way.
     */
    private static final int FOLDER_CREATE = ACTION_FILTER | FileObserver.CREATE;

    private static final int FOLDER_DELETE = ACTION_FILTER | FileObserver.DELETE;

    private static final int FOLDER_MOVED_TO = ACTION_FILTER | FileObserver.MOVED_TO;

    private static final int FOLDER_MOVED_FROM = ACTION_FILTER | FileObserver.MOVED_FROM;

    private Context mContext;

    private FileEventHandler mHandler;

    private int mMask;

    /**
     * The per-user emulated root built in the constructor, for example /storage/emulated/0 for
     * user id "0"; watchingSingle never observes it.
     */
    private String rootPath;

    private String userId;

    /**
     * Keys are whitelisted folder paths. A true value makes every subfolder at any depth a
     * backward path with its own observer. With false, subfolders only match isDirectChildFolder,
     * so they get folder messages but no observer.
     */
    private Map<String, Boolean> folderWhitelist; // folders need to build index

    private List<FileTypeBlacklist> fileTypeBlacklist; // file types not to build index

    /**
     * Holds the ancestors of every whitelisted folder; entries added here stay across reloads,
     * because nothing in this class removes them.
     */
    private Set<String> bridgeStepList = new HashSet<>(); // forward folders

    /**
     * Key presence is what stops watchingSingle from registering a path twice;
     * stopWatchingRecursively removes entries by path prefix.
     */
    private Map<String, SingleFileObserver> mFileObserverCache;

    /**
     * Tested once before a walk starts, not for each directory the walk registers.
     */
    private static final int MAX_CACHED_OBSERVERS = 5000;

    /**
     * The mask is also passed to the FileObserver superclass, so this instance itself observes
     * dicPath with that mask.
     */
    private WhitelistFileObserver(Context context, String dicPath, int mask) {
        super(dicPath, mask);
        this.mContext = context;
        this.mMask = mask;
        this.mFileObserverCache = new ConcurrentHashMap<>();
    }

    /**
     * With userId "0" the emulated root becomes /storage/emulated/0.
     */
    WhitelistFileObserver(Context context, String dicPath, String userId) {
        this(context, dicPath, OBSERVER_EVENTS);
        this.userId = userId;
        this.mHandler = FileEventHandler.getInstance();
        rootPath = EMULATED_PATH + File.separator + userId;
    }

    @Override
    public void startWatching() {
        // Observers are cached by path, so they are stopped and cleared first, letting every path
        // be registered afresh; the lists are reloaded before the walk because every path check
        // reads them.
        for (SingleFileObserver observer : mFileObserverCache.values()) {
            observer.stopWatching();
        }
        mFileObserverCache.clear();
        loadBlackWhitelist();
        folderWhitelist.forEach((folderPath, isNeedToBuildIndex) -> startWatchingByPath(folderPath));
    }

    /**
     * Replaces both lists on each call.
     */
    private void loadBlackWhitelist() {
        folderWhitelist = LoadBlackWhitelistUtil.loadWhitelist(userId);
        fileTypeBlacklist = LoadBlackWhitelistUtil.loadFileTypeBlacklist(userId);
    }

    /**
     * Breadth-first walk: onFolderCreate classifies each dequeued folder and registers it if
     * needed. A visible subdirectory is queued only when it is forward, target or backward. For
     * example, under a whitelist entry flagged false, the walk stops at the entry itself unless a
     * child is the ancestor of another entry. needToBuildIndex decides whether CREATE_FOLDER
     * messages are sent.
     */
    private synchronized void startWatchingRecursivelyBackward(
            String mRootPath, boolean needToBuildIndex) {
        // 限制注册的文件监听数量
        if (mFileObserverCache.size() > MAX_CACHED_OBSERVERS) {
            DSLog.et(TAG, "over max cached items");
            return;
        }
        Queue<String> queue = new LinkedBlockingQueue<>();
        queue.add(mRootPath);
        while (!queue.isEmpty()) {
            String currRoot = queue.poll();
            // An empty entry ends the whole walk, not only that entry.
            if (TextUtils.isEmpty(currRoot)) {
                break;
            }
            onFolderCreate(currRoot, needToBuildIndex);
            File[] files = new File(currRoot).listFiles(); // File.listFiles 的调用不能保证按特定顺序排序
            // listFiles returns null when the directory cannot be read, so that folder contributes
            // no children.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isHidden()) {
                    continue;
                }
                String path = file.getPath();
                if (file.isDirectory() && canBeWatched(path)) {
                    if (isPathForward(path) || isPathTarget(path) || isPathBackward(path)) {
                        queue.add(path);
                    }
                } // end if
            } // end for each file
        } // end while
    } // end startWatchingRecursivelyBackward()

    /**
     * Observes the ancestors returned by FileUtils.getParentPaths, then walks the folder if it
     * exists. Passing false means folders that already exist send no CREATE_FOLDER message.
     */
    private void startWatchingByPath(String path) {
        DSLog.it(TAG, "start watching path: %s", FileUtils.encodeFolderPath(path));

        Set<String> parentPaths = FileUtils.getParentPaths(path);
        bridgeStepList.addAll(parentPaths);
        DSLog.dt(TAG, "bridgeStepList: %s", bridgeStepList);
        // 文件系统根目录和路径中每个部分的一层，都需要进行监听，才能完成路径为监听目录的传递
        watchingForward(parentPaths);
        File file = new File(path);
        if (file.exists()) { // 如果路径存在，开始递归地监听白名单内的目录
            startWatchingRecursivelyBackward(path, false);
        }
    }

    /**
     * Iterates only the set passed in, which holds this folder's ancestors and not the whole
     * accumulated field. Paths that do not exist are skipped.
     */
    private void watchingForward(Set<String> bridgeStepList) {
        bridgeStepList.forEach(
                path -> {
                    File file = FileUtils.getFile(path);
                    if (file != null && file.exists()) {
                        watchingSingle(path);
                    }
                });
    }

    /**
     * Synchronized on the same monitor as the walk and stopWatchingRecursively, which also call
     * it; the lock is reentrant.
     */
    private synchronized void watchingSingle(String path) {
        if (mFileObserverCache.get(path) != null) {
            return;
        }

        // 监听特殊目录是无意义的，例如 ROOT_PATH /，/storage，/storage/emulated
        if (ROOT_PATH.equals(path)
                || STORAGE_PATH.equals(path)
                || EMULATED_PATH.equals(path)
                || rootPath.equals(path)) {
            return;
        }
        // The observer gets the path rewritten by FileUtils.resetInnerPath and this instance, but
        // the cache keys on the original path, so lookups and prefix removal use the original
        // form.
        SingleFileObserver fileMonitor = new SingleFileObserver(this, FileUtils.resetInnerPath(path), OBSERVER_EVENTS);
        fileMonitor.startWatching();
        mFileObserverCache.put(path, fileMonitor);
        DSLog.it(TAG, "%s observed, sum:%s", FileUtils.encodeFolderPath(path), mFileObserverCache.size());
    }

    /**
     * 删除 map 中此目录下的所有子文件（夹）监听者，并将其从 map 中删除。
     *
     * @param rootPath 根路径
     */
    public synchronized void stopWatchingRecursively(String rootPath) {
        // iterator.remove drops entries while iterating, with no copy of the key set.
        Iterator<Map.Entry<String, SingleFileObserver>> iterator =
                mFileObserverCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SingleFileObserver> entry = iterator.next();
            // 表示该目录下的所有子目录
            if (entry.getKey().startsWith(rootPath + File.separator)) {
                entry.getValue().stopWatching();
                iterator.remove();
            }
            // 表示需要删除自身
            else if (entry.getKey().equals(rootPath)) {
                entry.getValue().stopWatching();
                iterator.remove();
            }
        }
        DSLog.it(
                TAG,
                "after stop watching, observed dirs: %s",
                mFileObserverCache.size());
    }

    /**
     * Repeats the hidden check because event paths reach here without passing the walk's own
     * check.
     */
    private boolean canBeWatched(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory() && !file.isHidden()) {
            return true;
        }
        DSLog.it(TAG, "path %s not valid, cannot be watched", FileUtils.encodeFolderPath(path));
        return false;
    }

    // 如果文件被隐藏,或者在黑名单中,就不能创建索引
    private boolean allowBuildIndex(String path) {
        // Both checks must pass: a visible file whose type is not in fileTypeBlacklist.
        return !FileUtils.isHidden(path) && FileUtils.isValidFile(path, fileTypeBlacklist);
    }

    @Override
    public void onEvent(int event, String path) {
        String filePath = FileUtils.resetPath(path);
        // Folder events carry the IN_ISDIR bit, so they reach the FOLDER_ cases and never the
        // plain file cases.
        switch (event) {
            case FileObserver.MODIFY:
                onFileModify(filePath);
                break;
            case FileObserver.DELETE:
            case FileObserver.MOVED_FROM:
                DSLog.it(TAG, "delete file: %s", FileUtils.encodeFilePath(filePath));
                onFileDelete(filePath);
                break;
            case FileObserver.CREATE:
            case FileObserver.MOVED_TO:
                DSLog.it(TAG, "create file: %s", FileUtils.encodeFilePath(filePath));
                onFileCreate(filePath);
                break;
            case FOLDER_DELETE:
            case FOLDER_MOVED_FROM:
                DSLog.it(TAG, "delete folder: %s", FileUtils.encodeFolderPath(filePath));
                onFolderDelete(filePath);
                break;
            case FOLDER_MOVED_TO:
                DSLog.it(TAG, "move to folder: %s", FileUtils.encodeFolderPath(filePath));
                onFolderMoveto(filePath);
                break;
            case FOLDER_CREATE:
                DSLog.it(TAG, "create folder: %s", FileUtils.encodeFolderPath(filePath));
                // Passing true makes the new folder and each qualifying subfolder found by the
                // walk send CREATE_FOLDER.
                if (canBeWatched(filePath)) {
                    startWatchingRecursivelyBackward(filePath, true);
                }
                break;
            default:
                break;
        }
    } // end onEvent

    /**
     * Observers under the path are stopped whether or not the folder was whitelisted. Messages go
     * out only for target, backward or descendant paths.
     */
    private void onFolderDelete(String path) {
        // path is in whitelist
        if (isPathTarget(path) || isPathBackward(path) || isDirectChildFolder(path)) {
            // The folder delete carries a trailing separator, for example
            // /storage/emulated/0/Download/x/, and the same path is also sent bare as a file
            // delete.
            mHandler.sendMessage(EventType.DELETE_FOLDER, path + File.separator);
            mHandler.sendMessage(EventType.DELETE_FILE, path);
        }
        stopWatchingRecursively(path);
    }

    /**
     * The walk runs with false, so subfolders send no CREATE_FOLDER; a single MOVETO_FOLDER is
     * sent for the moved folder alone.
     */
    private void onFolderMoveto(String path) {
        if (canBeWatched(path)) {
            startWatchingRecursivelyBackward(path, false);
            // path is in whitelist
            if (isPathTarget(path) || isPathBackward(path) || isDirectChildFolder(path)) {
                mHandler.sendMessage(EventType.MOVETO_FOLDER, path);
            }
        } // if folder can be watched
    } // end onFolderMoveto

    /**
     * Only file types that FileUtils.isSupportParseContent accepts produce modify messages;
     * creations and deletions are not filtered this way.
     */
    private void onFileModify(String path) {
        if (!FileUtils.isSupportParseContent(path)) {
            return;
        }
        if (allowBuildIndex(path) && containInWhitelist(path)) {
            DSLog.it(TAG, "modify file: %s", FileUtils.encodeFilePath(path));
            mHandler.sendMessage(EventType.MODIFY_FILE, path);
        }
    }

    private void onFileDelete(String path) {
        if (allowBuildIndex(path) && containInWhitelist(path)) {
            mHandler.sendMessage(EventType.DELETE_FILE, path);
        }
    }

    private void onFileCreate(String path) {
        if (allowBuildIndex(path) && containInWhitelist(path)) {
            mHandler.sendMessage(EventType.CREATE_FILE, path);
        }
    }

    /**
     * Branch order decides the outcome: a forward path is observed but never indexed. Target and
     * backward paths are observed and may be indexed. A descendant matched only by
     * isDirectChildFolder is indexed but gets no observer.
     */
    private void onFolderCreate(String filePath, boolean needToBuildIndex) {
        if (isPathForward(filePath)) { // if path is in bridgeStep, watch it
            DSLog.dt(TAG, "is path forward");
            watchingSingle(filePath);
        } else if (isPathTarget(filePath)) { // if path is in whitelist
            DSLog.dt(TAG, "is path target");
            watchingSingle(filePath);
            if (needToBuildIndex && allowBuildIndex(filePath)) {
                mHandler.sendMessage(EventType.CREATE_FOLDER, filePath);
            }
        } else if (isPathBackward(filePath)) { // if path is under a whitelist path whose children are watched
            DSLog.dt(TAG, "is path backward");
            watchingSingle(filePath);
            if (needToBuildIndex && allowBuildIndex(filePath)) {
                mHandler.sendMessage(EventType.CREATE_FOLDER, filePath);
            }
        } else if (isDirectChildFolder(filePath)) { // if path is under a whitelist path
            DSLog.dt(TAG, "is child folder");
            if (needToBuildIndex && allowBuildIndex(filePath)) {
                mHandler.sendMessage(EventType.CREATE_FOLDER, filePath);
            }
        }
    }

    /**
     * Needs a separator after the key: /storage/emulated/0/Download/a.pdf matches key
     * /storage/emulated/0/Download, but /storage/emulated/0/Downloads/a.pdf does not.
     */
    private boolean containInWhitelist(String path) {
        for (Map.Entry<String, Boolean> entry : folderWhitelist.entrySet()) {
            if (path.startsWith(entry.getKey() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches any descendant of any key, at any depth, whatever the key's flag.
     */
    private boolean isDirectChildFolder(String path) {
        for (Map.Entry<String, Boolean> entry : folderWhitelist.entrySet()) {
            if (path.startsWith(entry.getKey() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like isDirectChildFolder, but only below keys whose value is true.
     */
    private boolean isPathBackward(String path) {
        for (Map.Entry<String, Boolean> entry : folderWhitelist.entrySet()) {
            if (path.startsWith(entry.getKey() + File.separator) && entry.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact key match; a trailing separator makes the path not match.
     */
    private boolean isPathTarget(String path) {
        return folderWhitelist.keySet().contains(path);
    }

    private boolean isPathForward(String path) {
        return bridgeStepList.contains(path);
    }
}
