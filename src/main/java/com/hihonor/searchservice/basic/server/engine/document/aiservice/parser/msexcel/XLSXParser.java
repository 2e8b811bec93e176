/*
 * Extracts text from a spreadsheet package by reading its shared strings part, its worksheet parts
 * and its workbook part from the inherited zipFile, then appending the shared strings text to
 * content capped at 100000 characters. A missing shared strings part or workbook part ends the
 * parse with an exception, and the second case also clears content.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msexcel;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.OfficeXmlParser;
import com.hihonor.searchservice.common.util.FileUtils;
import com.hihonor.searchservice.logger.DSLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Optional;
import java.util.zip.ZipEntry;

import org.xmlpull.v1.XmlPullParserException;

/**
 * xlsx parser
 *
 */
public class XLSXParser extends OfficeXmlParser {

    private static final String TAG = "XLSXParser";
    private static final String WORK_BOOK = "xl/workbook.xml";
    private static final String WORK_SHEETS_REGEX = "^xl/worksheets/sheet\\d+\\.xml$";
    private static final String SHARED_STRINGS = "xl/sharedStrings.xml";
    private final int MAX_CHAR_LENGTH = 100000;

    @Override
    public void doParse(String filePath) throws IOException, XmlPullParserException,
            RuntimeException, ZipEntryNullException {
        // Shared strings are required; without that entry the parse fails before any worksheet is
        // touched.
        Optional<String> sharedStringOptional = parserZipEntry(SHARED_STRINGS);
        if (!sharedStringOptional.isPresent()) {
            throw new ZipEntryNullException("parse ZipEntry null");
        }
        String sharedStrings = sharedStringOptional.get();
        // Worksheet parts are matched by the numbered-sheet pattern, with no prefix and no entry
        // map passed.
        parserMultiZipEntry(null, WORK_SHEETS_REGEX, null);
        Optional<String> workbookOptional = parserZipEntry(WORK_BOOK);
        if (!workbookOptional.isPresent()) {
            // Clearing content keeps any text added by the worksheet pass from surviving a failed
            // parse.
            content.delete(0, content.length());
            DSLog.it(TAG, "parser file fail");
            throw new FileNotFoundException("xml file not exist");
        }
        if (sharedStrings != null) {
            content.append(sharedStrings);
            // The cap covers everything in content, not only the shared strings.
            if (content.length() > MAX_CHAR_LENGTH) {
                content = new StringBuilder(content.substring(0, MAX_CHAR_LENGTH));
            }
        }
    }

    @Override
    protected void closeParse() {
        FileUtils.closeQuietly(zipFile);
    }

    private Optional<String> parserZipEntry(String fileName) throws IOException, XmlPullParserException,
            RuntimeException {
        ZipEntry zipEntry = zipFile.getEntry(fileName);
        // An absent entry and a null parse result both give an empty Optional.
        if (zipEntry == null) {
            return Optional.empty();
        } else {
            String parserXml = parserXLSXZipEntry(zipEntry);
            return Optional.ofNullable(parserXml);
        }
    }

}
