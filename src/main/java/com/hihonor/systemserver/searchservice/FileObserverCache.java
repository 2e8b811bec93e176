/*
 * Keeps one RecursiveFileObserver and one WhitelistFileObserver per path, creating each on first
 * request and reusing it afterwards. The start methods go through the peek helpers, which look up
 * the map, create and store an observer when none exists, and then call startWatching on it.
 * stopRecursiveFileObserver acts only on an observer already in the cache and leaves the entry in
 * place, so a later start reuses that object.
 */
package com.hihonor.systemserver.searchservice;

import android.content.Context;

import com.hihonor.searchservice.logger.DSLog;

import java.util.HashMap;

/**
 * file observer cache
 */
public class FileObserverCache {

    private static final String TAG = "FileObserverCache";

    // key: root path, value: RecursiveFileObserver
    private final HashMap<String, RecursiveFileObserver> mRecursiveFileObserverCache = new HashMap<>();

    // key: file path, value: WhitelistFileObserver
    private final HashMap<String, WhitelistFileObserver> mWhitelistFileObserverCache = new HashMap<>();

    private static FileObserverCache instance;

    /**
     * The context from the first getInstance call. Later calls return the same instance, and their
     * context is ignored.
     */
    private Context mContext;

    private FileObserverCache(Context context) {
        mContext = context;
    }

    /**
     * instance
     *
     * @param context context
     * @return FileObserverCache
     */
    public static FileObserverCache getInstance(Context context) {
        if (instance == null) {
            instance = new FileObserverCache(context);
        }
        return instance;
    }

    /**
     * Start recursive file observer
     *
     * @param path    file path
     * @param tagName user id
     */
    public void startRecursiveFileObserver(String path, String tagName) {
        // tagName is used only when the observer is created. A later call for the same path with
        // another tag reuses the first observer and its tag.
        RecursiveFileObserver recursiveFileObserver = peekRecursiveFileObserver(path, tagName);
        recursiveFileObserver.startWatching();
    }

    /**
     * Stop recursive file observer
     *
     * @param path file path
     */
    public void stopRecursiveFileObserver(String path) {
        RecursiveFileObserver recursiveFileObserver = mRecursiveFileObserverCache.get(path);
        if (recursiveFileObserver != null) {
            // An unknown path is ignored, and stopping does not remove the cache entry.
            recursiveFileObserver.stopWatchingRecursively(path);
        }
    }

    private RecursiveFileObserver peekRecursiveFileObserver(String path, String tagName) {
        RecursiveFileObserver recursiveFileObserver = mRecursiveFileObserverCache.get(path);
        if (recursiveFileObserver == null) {
            DSLog.dt(TAG, "recursiveFileObserver IS NULL, new create");
            recursiveFileObserver = new RecursiveFileObserver(mContext, path, tagName);
            mRecursiveFileObserverCache.put(path, recursiveFileObserver);
        }
        return recursiveFileObserver;
    }

    private WhitelistFileObserver peekWhitelistFileObserver(String path, String tagName) {
        WhitelistFileObserver whitelistFileObserver = mWhitelistFileObserverCache.get(path);
        if (whitelistFileObserver == null) {
            DSLog.dt(TAG, "WhitelistFileObserver IS NULL, new create");
            whitelistFileObserver = new WhitelistFileObserver(mContext, path, tagName);
            // The observer is stored before it is returned, so repeated starts for a path share
            // one instance.
            mWhitelistFileObserverCache.put(path, whitelistFileObserver);
        }
        return whitelistFileObserver;
    }

    /**
     * Start whitelist file observer
     *
     * @param path    file path
     * @param tagName user id
     */
    public void startWhitelistObserver(String path, String tagName) {
        WhitelistFileObserver whitelistFileObserver = peekWhitelistFileObserver(path, tagName);
        whitelistFileObserver.startWatching();
    }
}
