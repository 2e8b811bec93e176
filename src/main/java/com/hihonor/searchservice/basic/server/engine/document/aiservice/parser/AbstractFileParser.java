/*
 * Runs one file through a fixed sequence: beforeParse checks the path and resets state, the
 * subclass's doParse appends text to content, afterParse stamps the end time, and closeParse runs
 * last in every case to release whatever the subclass opened. The text gathered in content is the
 * return value. content, file and the timestamps are instance fields reset on each call, so one
 * instance parsing two files at once would mix their state.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser;

import com.hihonor.searchservice.common.util.FileUtils;
import com.hihonor.searchservice.common.util.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * abstract single file parser
 *
 */
public abstract class AbstractFileParser implements ISingleFileParser {
    private static final String TAG = "AbstractFileParser";

    /**
     * content of file
     */
    protected StringBuilder content = null;

    /**
     * file parsed
     */
    protected File file = null;
    private long start = 0;
    private long end = 0;

    @Override
    public String parse(String filePath) throws IOException, XmlPullParserException,
            FileSizeExceedException, OfficeXmlParser.ZipEntryNullException {
        try {
            beforeParse(filePath);
            doParse(filePath);
            afterParse(filePath);
        } finally {
            // closeParse also runs when beforeParse threw before the subclass opened anything, so
            // overrides must cope with fields that were never set.
            closeParse();
        }
        return this.content.toString();
    }

    protected abstract void closeParse();

    /**
     * do parse
     *
     * @param filePath filePath
     * @throws IOException             IOException
     * @throws RuntimeException        RuntimeException
     * @throws XmlPullParserException  XmlPullParserException
     * @throws ZipEntryNullException   ZipEntryNullException
     */
    public abstract void doParse(String filePath) throws IOException, RuntimeException,
            XmlPullParserException, OfficeXmlParser.ZipEntryNullException;

    protected void beforeParse(String filePath) throws IOException,
            XmlPullParserException, FileSizeExceedException {
        // An empty path is reported as FileNotFoundException, which MultiFileParser records under
        // error code CODE_0.
        if (TextUtils.isEmpty(filePath)) {
            throw new FileNotFoundException("filePath is empty.");
        }
        this.file = FileUtils.getFile(filePath).get();
        if (file == null || !file.exists()) {
            throw new FileNotFoundException("file not exists");
        }
        // A fresh builder per call keeps text from an earlier file out of this result.
        this.content = new StringBuilder();
        this.start = System.currentTimeMillis();
    }

    private void afterParse(String filePath) {
        this.end = System.currentTimeMillis();
    }

    /**
     * FileSizeExceedException
     */
    public class FileSizeExceedException extends Exception {
        public FileSizeExceedException(String message) {
            super(message);
        }
    }

    /**
     * Returns null unless a subclass overrides it; MultiFileParser copies this value straight into
     * the result item.
     */
    @Override
    public String getSubMediaType() {
        return null;
    }
}
