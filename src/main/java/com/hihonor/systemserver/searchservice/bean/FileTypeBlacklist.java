package com.hihonor.systemserver.searchservice.bean;

import java.util.List;

/**
 * One file-type blacklist rule, read with Gson from the "blackList_fileType" config value:
 * the suffixes in fileType are not indexed under path (below it too when hasChild is set).
 */
public class FileTypeBlacklist {
    private String path;
    private List<String> fileType;
    private boolean hasChild;

    /**
     * The list is kept as passed, so later changes made by the caller show through getFileType.
     */
    public FileTypeBlacklist(String path, List<String> fileType, boolean hasChild) {
        this.path = path;
        this.fileType = fileType;
        this.hasChild = hasChild;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<String> getFileType() {
        return fileType;
    }

    public boolean isHasChild() {
        return hasChild;
    }
}
