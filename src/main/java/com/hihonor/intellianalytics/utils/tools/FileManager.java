package com.hihonor.intellianalytics.utils.tools;

import android.content.Context;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * 文件管理器
 */
public class FileManager {
    private static final String LOG_TAG = "FileManager";
    private Context mContext;

    public FileManager(Context context) {
        mContext = context;
    }

    /**
     * Reads a file.
     *
     * @param fileName the name of the file to read
     * @param handler  the object to handle the file input stream
     * @throws IOException If an I/O error occurs
     */
    public void read(String fileName, FileHandler handler) throws IOException {
        // The stream is closed after the handler returns, so the handler must not keep it for
        // later use.
        try (InputStream inputStream = mContext.getAssets().open(fileName)) {
            handler.handle(inputStream);
        }
    }

    /**
     * 从本地url白名单列表文件中读取数据
     *
     * @param filePath 主配置文件地址
     * @return 数据json字符串
     */
    public Optional<String> readUrlConfigFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return Optional.empty();
        }

        StringBuilder data = new StringBuilder();
        // Both streams are closed by try-with-resources, even when reading fails.
        try (FileInputStream inputStream = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line breaks, so the lines are joined with no separator
                // between them. This is fine for JSON but changes multi-line text.
                data.append(line);
            }
        } catch (IOException err) {
            // Read errors are only logged. Whatever was read before the failure is still returned.
            RunLog.e(LOG_TAG, "Error occurred while loadDataFromUrlConfigFile:" + err);
        }
        // Present whenever the file exists, even if empty or only partly read. Empty means the
        // file does not exist.
        return Optional.of(data.toString());
    }

    /**
     * Gets the list of files at a specified location.
     *
     * @param path the path to a file
     * @return the list of files
     * @throws IOException If an I/O error occurs
     */
    public String[] list(String path) throws IOException {
        String[] files = mContext.getAssets().list(path);
        // Returns an empty array in place of null, so callers can loop over the result without a
        // null check.
        if (files == null) {
            return new String[0];
        }
        return files;
    }

    /**
     * FileHandler
     */
    public interface FileHandler {
        /**
         * Passes the open file input stream to a subclass for processing.
         *
         * @param inputStream the input stream for the opened file
         * @throws IOException If an I/O error occurs
         */
        void handle(InputStream inputStream) throws IOException;
    }
}
