/*
 * Extracts text from a legacy binary workbook file by opening it as a POIFS filesystem, running
 * XLS2CSV over it and appending at most 100000 characters of the result to the inherited content.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msexcel;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.AbstractFileParser;
import com.hihonor.searchservice.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * xls parser
 *
 */
public class XLSParser extends AbstractFileParser {

    /**
     * Kept as fields so closeParse can close both the filesystem and the stream.
     */
    private POIFSFileSystem poifsFileSystem = null;
    private InputStream inputStream = null;
    private final int MAX_CHAR_LENGTH = 100000;

    @Override
    public void doParse(String filePath) throws IOException, RuntimeException {
        String fileName;
        Optional<File> fileOptional = FileUtils.getFile(filePath);
        // A path that does not resolve to a file leaves content unchanged and raises no error.
        if (!fileOptional.isPresent()) {
            return;
        }
        fileName = file.getPath();
        inputStream = new FileInputStream(fileName);
        poifsFileSystem = new POIFSFileSystem(inputStream);
        XLS2CSV xlsService = new XLS2CSV(poifsFileSystem);
        xlsService.process();
        String xlsStr = xlsService.getParseResult();
        if (null != xlsStr) {
            // Longer results are cut to their first 100000 characters, so 150000 characters become
            // 100000.
            if (xlsStr.length() > MAX_CHAR_LENGTH) {
                xlsStr = xlsStr.substring(0, MAX_CHAR_LENGTH);
            }
            content.append(xlsStr);
        }

    }

    @Override
    protected void closeParse() {
        FileUtils.closeQuietly(poifsFileSystem);
        FileUtils.closeQuietly(inputStream);
    }
}
