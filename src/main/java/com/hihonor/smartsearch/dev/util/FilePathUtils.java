package com.hihonor.smartsearch.dev.util;

import java.io.File;

/**
 * File name parts of a path.
 */
public final class FilePathUtils {
    private FilePathUtils() {
    }

    /**
     * The file name without directory and extension, e.g. "/a/b/report.pdf" gives "report".
     *
     * @param filePath path
     * @return title, "" for null
     */
    public static String getFileTitle(String filePath) {
        if (filePath == null) {
            return "";
        }
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension as written, without the dot, e.g. "/a/b/report.pdf" gives "pdf".
     *
     * @param filePath path
     * @return extension, "" when there is none
     */
    public static String getFileType(String filePath) {
        if (filePath == null) {
            return "";
        }
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }
}
