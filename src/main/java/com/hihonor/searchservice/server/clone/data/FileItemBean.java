/*
 * Describes a file or directory to clone by its path relative to ClonePhone.getFilesPath().
 * Directories are shipped as archives, and getPackPath gives the archive name that CloneItemCache
 * uses as both the map key and the URI part.
 */
package com.hihonor.searchservice.server.clone.data;

import java.io.File;

/**
 * 文件对象数据类
 */
public class FileItemBean extends ItemBean {
    private String relativePath;

    private boolean isDir;

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public FileItemBean(String relativePath, boolean isDir) {
        this.relativePath = relativePath;
        this.isDir = isDir;
    }

    public boolean isDir() {
        return isDir;
    }

    /**
     * 获取文件夹压缩包路径 a/b -> clone_pack/a_b.zip，非文件夹返回空串
     *
     * @return String
     */
    public String getPackPath() {
        if (!isDir) {
            return "";
        }
        return CloneConstant.PACK_FILE_DIR
            + File.separator
            + relativePath.replace(File.separator, "_")
            + CloneConstant.PACK_SUFFIX;
    }
}
