/*
 * Watches one folder and passes each event to the parent observer with the folder path joined to
 * the event's name. For example, name f in /a/b arrives as /a/b/f, so the parent always sees full
 * paths.
 */
package com.hihonor.systemserver.searchservice;

import android.os.FileObserver;

import java.io.File;

public class SingleFileObserver extends FileObserver {
    /**
     * 监听的文件路径，由于递归创建多个SingleFileObserver，每一个SingleFileObserver只监听自己对应文件夹下的文件
     */
    private String mPath;
    private FileObserver mObserver;

    public SingleFileObserver(FileObserver observer, String path, int mask) {
        super(path, mask);
        this.mPath = path;
        this.mObserver = observer;
    }

    @Override
    public void onEvent(int event, String path) {
        mObserver.onEvent(event, mPath + File.separator + path);
    }

    public String getPath() {
        return mPath;
    }

}
