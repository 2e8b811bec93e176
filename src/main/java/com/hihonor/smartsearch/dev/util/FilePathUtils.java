package com.hihonor.smartsearch.dev.util;

import java.io.File;

/**
 * File name parts of a path.
 */
public final class FilePathUtils {
    private FilePathUtils() {
    }

    /**
     * The file name without directory, e.g. "/a/b/report.pdf" gives "report.pdf". It keeps the
     * extension: a received file is saved under IFile's unique name, and its parser is chosen by
     * that extension.
     *
     * @param filePath path
     * @return title, "" for null
     */
    public static String getFileTitle(String filePath) {
        if (filePath == null) {
            return "";
        }
        // File.getName splits on the platform separator, so on Unix a path written with
        // backslashes stays whole.
        return new File(filePath).getName();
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
        // Only the last dot counts: "a.tar.gz" gives "gz", "notes." gives "" and ".profile" gives
        // "profile".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }
}
