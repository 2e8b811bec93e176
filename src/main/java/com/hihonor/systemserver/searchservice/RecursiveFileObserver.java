/*
 * Watches a directory tree by keeping one SingleFileObserver per watched folder in a path-keyed
 * map; each of these forwards its events here with the full path. startWatching reloads the
 * per-user blacklists and walks the tree breadth-first from mPath. The walk skips hidden entries
 * and blacklisted or invalid folders, and stops adding once 5000 folders are cached. onEvent
 * splits events into folder and file handling. New or moved-in folders extend the walk, deleted or
 * moved-out folders drop the observers for that subtree, and file events passing the hidden and
 * file-type filters become FileEventHandler messages.
 */
package com.hihonor.systemserver.searchservice;

import android.content.Context;
import android.os.FileObserver;

import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.model.FileOperationEvent;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.systemserver.searchservice.bean.FileTypeBlacklist;
import com.hihonor.systemserver.searchservice.util.LoadBlackWhitelistUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A recursive FileObserver
 *
 */
public class RecursiveFileObserver extends FileObserver {
    private static final String TAG = "FileObserver";

    /**
     * Bit OR'd into the FOLDER_ codes below. onEvent sends an event equal to one of those codes to
     * the folder handlers, and a plain CREATE, DELETE, MOVED_FROM, MOVED_TO or MODIFY to the file
     * handlers.
     */
    private static final int ACTION_FILTER = 1_073_741_824;

    private static final String EMULATED_PATH = "/storage/emulated";

    // Event 384: create and moved-to events
    private static final int ADD_EVENTS = FileObserver.CREATE | FileObserver.MOVED_TO;
    private static final int REMOVE_EVENTS = FileObserver.DELETE | FileObserver.MOVED_FROM;
    /**
     * Mask given to the parent observer and to every SingleFileObserver; it includes ACTION_FILTER
     * as well as the add, remove and modify events.
     */
    private static final int OBSERVER_EVENTS =
            ACTION_FILTER | ADD_EVENTS | REMOVE_EVENTS | FileObserver.MODIFY;
    private static final int FOLDER_CREATE = CREATE | ACTION_FILTER;
    private static final int FOLDER_DELETE =
            ACTION_FILTER | FileObserver.DELETE;
    private static final int FOLDER_MOVED_FROM = ACTION_FILTER | FileObserver.MOVED_FROM;
    private static final int FOLDER_MOVED_TO = ACTION_FILTER | FileObserver.MOVED_TO;
    /**
     * Upper bound on folder observers kept in mFileObserverCache; walks stop adding once it is
     * reached.
     */
    private static final int MAX_CACHED_OBSERVERS = 5000;
    private Context mContext;
    private String mPath;
    private int mMask;
    private FileEventHandler mHandler;
    // fileobserver cache
    private Map<String, SingleFileObserver> mFileObserverCache;
    // blacklists
    private Set<String> folderBlacklist;
    /**
     * Used by allowBuildIndex to drop files of blacklisted types; null until loadBlackWhitelist
     * runs.
     */
    private List<FileTypeBlacklist> fileTypeBlacklist;
    private String userId;
    private String rootPath;

    /**
     * The user id selects which blacklists loadBlackWhitelist reads. mHandler is the shared
     * FileEventHandler that receives every indexing message.
     */
    RecursiveFileObserver(Context context, String path, String userId) {
        this(context, path, OBSERVER_EVENTS);
        this.userId = userId;
        this.mHandler = FileEventHandler.getInstance();
        this.rootPath = EMULATED_PATH + File.separator + userId;
    }

    private RecursiveFileObserver(Context context, String path, int mask) {
        super(path, mask);
        this.mContext = context;
        this.mPath = path;
        this.mMask = mask;
        this.mFileObserverCache = new ConcurrentHashMap<>();
    }

    @Override
    public void startWatching() {
        // Restarting clears the cache so the full tree is walked again and blacklists are
        // reloaded; observers already running are stopped first.
        for (SingleFileObserver observer : mFileObserverCache.values()) {
            observer.stopWatching();
        }
        mFileObserverCache.clear();
        // 递归遍历该目录下的所有子文件夹，遍历并开始监听这些目录
        loadBlackWhitelist();
        // With needBuildIndex false, the initial walk only registers observers and sends no create
        // messages for folders and files that already exist.
        this.startWatchingRecursively(mPath, false);
    }

    @Override
    public void stopWatching() {
        // Stops the parent observer, then stops and removes every cached observer at or below
        // mPath.
        super.stopWatching();
        stopWatchingRecursively(mPath);
    }

    private void loadBlackWhitelist() {
        folderBlacklist = LoadBlackWhitelistUtil.loadBlacklist(userId);
        fileTypeBlacklist = LoadBlackWhitelistUtil.loadFileTypeBlacklist(userId);
    }

    /**
     * 开始递归监听所有的文件夹和文件，若文件夹符合加入监听的条件，将其以SingleFileObserver
     * 的形式加入mFileObserverCache
     *
     * @param rootPath 根目录
     */
    private synchronized void startWatchingRecursively(String rootPath, Boolean needBuildIndex) {
        // The check on entry blocks the walk only when more than 5000 observers are cached. The
        // inner check stops adding at exactly 5000, so at that size the walk adds nothing.
        if (mFileObserverCache.size() > MAX_CACHED_OBSERVERS) {
            DSLog.et(TAG, "over max cached items");
            return;
        }

        // Breadth-first queue of folder paths; handleSubFile adds a folder only when canBeWatched
        // accepts it.
        Queue<String> queue = new LinkedBlockingQueue<>();
        queue.add(rootPath);
        while (!queue.isEmpty()) {
            String path = queue.poll();
            if (TextUtils.isEmpty(path)) {
                break;
            }
            //避免重复开启
            if (mFileObserverCache.size() < MAX_CACHED_OBSERVERS && !mFileObserverCache.containsKey(path)) {
                // The new observer forwards events to this object's onEvent; caching it under its
                // path lets stopWatchingRecursively find and stop it later.
                SingleFileObserver observer = new SingleFileObserver(this, path, mMask);
                mFileObserverCache.put(path, observer);
                observer.startWatching();
                DSLog.it(TAG, "%s observed, sum: %s", FileUtils.encodeFolderPath(path),
                        mFileObserverCache.size());
                File root = new File(path);
                // listFiles gives null for an unreadable or non-directory path; such a folder
                // stays observed, but its children are not walked.
                File[] files = root.listFiles();
                if (files == null) {
                    continue;
                }

                for (File file : files) {
                    // Hidden children, both files and folders, are neither queued nor reported.
                    if (file.isHidden()) {
                        continue;
                    }
                    this.handleSubFile(queue, file, needBuildIndex);
                }
            }
        }
        DSLog.it(TAG, "observed dirs: %s", mFileObserverCache.size());
    }

    /**
     * With needBuildIndex, a folder gets CREATE_FOLDER even when canBeWatched rejects it and it is
     * not queued. A file gets CREATE_FILE only if it passes allowBuildIndex. Example: a new folder
     * a holding x.txt and b reports b as a folder and x.txt as a file, then walks b in turn.
     */
    private void handleSubFile(Queue<String> queue, File file, Boolean needBuildIndex) {
        String subPath = file.getPath();
        if (file.isDirectory()) {
            if (canBeWatched(subPath)) {
                queue.add(subPath);
            }
            if (needBuildIndex) {
                mHandler.sendMessage(FileOperationEvent.EventType.CREATE_FOLDER, subPath);
            }
        } else if (needBuildIndex && allowBuildIndex(subPath)) {
            mHandler.sendMessage(FileOperationEvent.EventType.CREATE_FILE, subPath);
        }
    }

    /**
     * 递归移除监听的目录，将该目录以及其子目录都移出监听列表
     *
     * @param rootPath 根目录
     */
    public synchronized void stopWatchingRecursively(String rootPath) {
        Iterator<Map.Entry<String, SingleFileObserver>> iterator =
                mFileObserverCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SingleFileObserver> entry = iterator.next();
            if (entry.getKey().startsWith(rootPath + File.separator) || entry.getKey().equals(rootPath)) {
                SingleFileObserver observer = entry.getValue();
                observer.stopWatching();
                iterator.remove();
            }
        }
        DSLog.it(TAG, "after stop operation, observed dirs: %s", mFileObserverCache.size());
    }

    /**
     * 判断该文件夹路径是否可以加入监听
     * 1. 在黑名单中，返回false
     * 2. 不存在、不是文件夹或为隐藏文件夹，返回false
     * 3. 符合条件，返回true
     *
     * @param folderPath 文件夹路径
     */
    private boolean canBeWatched(String folderPath) {
        // 若在禁止目录列表（Blacklist), 直接返回false
        if (containInBlacklist(folderBlacklist, folderPath)) {
            return false;
        }

        // 若folderPath不存在、不是文件夹或为隐藏文件夹，返回false
        File folder = new File(folderPath);
        if (!folder.exists() || !folder.isDirectory() || folder.isHidden()) {
            DSLog.it(TAG, "path %s not valid, cannot be watched", FileUtils.encodeFolderPath(folderPath));
            return false;
        }

        return true;
    }

    /**
     * 检测该文件夹在或以内黑名单内
     *
     * @param blacklist 指定的黑名单
     * @param folder    指定的文件夹
     */
    private boolean containInBlacklist(Set<String> blacklist, String folder) {
        // Uses the same prefix rule as stopWatchingRecursively: an entry /x blocks /x and /x/y but
        // not /xy. The set is filled by loadBlackWhitelist, so startWatching must run before any
        // folder check.
        for (String folderItem : blacklist) {
            if (folder.startsWith(folderItem + File.separator) || folder.equals(folderItem)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 过滤不满足的build条件
     * 1、属性不满足（隐藏文件）
     * 2、文件类型黑名单过滤不满足
     *
     **/
    private boolean allowBuildIndex(String subPath) {
        return !FileUtils.isHidden(subPath) && FileUtils.isValidFile(subPath, fileTypeBlacklist);
    }

    /**
     * 监听操作的具体实现，当event属于规定的事件，则将其发送到Handler处理
     *
     * @param event event 事件类型
     * @param path  文件路径
     */
    @Override
    public void onEvent(int event, String path) {
        // Every handler receives the path in the form FileUtils.resetPath returns.
        path = FileUtils.resetPath(path);
        // Each case matches the exact event value; values matching no case fall to default and are
        // dropped.
        switch (event) {
            case FOLDER_MOVED_TO:
                DSLog.it(TAG, "move to folder: %s", FileUtils.encodeFolderPath(path));
                onFolderMoveto(path);
                break;
            case FOLDER_CREATE:
                DSLog.it(TAG, "create folder: %s", FileUtils.encodeFolderPath(path));
                onFolderCreate(path);
                break;
            // A folder moved out of the tree is treated the same as a deleted one.
            case FOLDER_MOVED_FROM:
            case FOLDER_DELETE:
                DSLog.it(TAG, "delete folder: %s", FileUtils.encodeFolderPath(path));
                onFolderDelete(path);
                break;
            case MODIFY:
                onFileModify(path);
                break;
            case MOVED_FROM:
            case DELETE:
                DSLog.it(TAG, "delete file: %s", FileUtils.encodeFilePath(path));
                onFileDelete(path);
                break;
            case CREATE:
            case MOVED_TO:
                DSLog.it(TAG, "create file: %s", FileUtils.encodeFilePath(path));
                onFileCreate(path);
                break;
            default:
                break;
        }
    }

    /**
     * 具体的文件oberver变更的处理
     * 包含两个点：删除文件夹（DEL_FOLDER）、删除文件夹下的文件（DEL_FILE）
     * 前者 key值带/后缀/storage/emulated/0/xx/xx/（xx），后者key值不带/后缀
     *
     * @param path 文件
     */
    private void onFolderDelete(String path) {
        mHandler.sendMessage(FileOperationEvent.EventType.DELETE_FOLDER, path + File.separator);
        mHandler.sendMessage(FileOperationEvent.EventType.DELETE_FILE, path);
        // Observers for the folder and everything below it are dropped after both messages are
        // queued.
        stopWatchingRecursively(path);
    }

    private void onFolderMoveto(String path) {
        // A moved-in folder's contents are walked without per-item index messages, and one
        // MOVETO_FOLDER message is sent. Nothing happens when the folder cannot be watched.
        if (canBeWatched(path)) {
            startWatchingRecursively(path, false);
            mHandler.sendMessage(FileOperationEvent.EventType.MOVETO_FOLDER, path);
        }
    }

    private void onFolderCreate(String path) {
        // A cached path is already watched, so a repeated create is ignored; hidden folders get no
        // message at all.
        if (new File(path).isHidden() || mFileObserverCache.containsKey(path)) {
            return;
        }
        mHandler.sendMessage(FileOperationEvent.EventType.CREATE_FOLDER, path);
        // 文件夹若为可递归开启监听observer的目录，则进行递归遍历它的子目录
        if (canBeWatched(path)) {
            // needBuildIndex true also reports the new folder's existing children, which its
            // observer, started only now, would otherwise not report.
            startWatchingRecursively(path, true);
        }
    }

    private void onFileModify(String path) {
        // 仅处理支持内容解析的文件
        if (!FileUtils.isSupportParseContent(path)) {
            return;
        }
        // 过滤隐藏文件及文件类型
        if (!allowBuildIndex(path)) {
            return;
        }
        DSLog.it(TAG, "modify file: %s", FileUtils.encodeFilePath(path));
        mHandler.sendMessage(FileOperationEvent.EventType.MODIFY_FILE, path);
    }

    private void onFileDelete(String path) {
        // 过滤隐藏文件及文件类型
        if (!allowBuildIndex(path)) {
            return;
        }
        mHandler.sendMessage(FileOperationEvent.EventType.DELETE_FILE, path);
    }

    private void onFileCreate(String path) {
        // 过滤隐藏文件及文件类型
        if (!allowBuildIndex(path)) {
            return;
        }

        mHandler.sendMessage(FileOperationEvent.EventType.CREATE_FILE, path);
    }
}
