/*
 * Extracts text from a .docx file by reading its word/document.xml entry out of the inherited
 * zipFile, passing that stream to the inherited parserXml, and appending at most 100000 characters
 * of the result to content. The entry stream is kept in a field so closeParse can close it
 * together with the zip file after doParse has run.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msword;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.OfficeXmlParser;
import com.hihonor.searchservice.common.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 该类用于解析docx文件
 */
public class DocXParser extends OfficeXmlParser {

    private static final String DOCUMENT_XML = "word/document.xml";

    private static final String[] START_TAGS = new String[]{"w:t"};

    private static final String[] END_TAGS = new String[]{"w:p", "w:br"};

    private final int MAX_CHAR_LENGTH = 100000;
    
    private InputStream is = null;

    @Override
    public void doParse(String filePath)
            throws IOException, XmlPullParserException, RuntimeException, ZipEntryNullException {
        ZipEntry entry = zipFile.getEntry(DOCUMENT_XML);
        if (entry == null) {
            // A zip without the main document entry is rejected with this exception instead of
            // yielding empty content.
            throw new ZipEntryNullException("parse ZipEntry null");
        }
        is = zipFile.getInputStream(entry);
        // w:t is given as the only start tag, and w:p and w:br as the end tags.
        String text = parserXml(is, START_TAGS, END_TAGS);
        if (text != null) {
            if (text.length() > MAX_CHAR_LENGTH) {
                text = text.substring(0, MAX_CHAR_LENGTH);
            }
            content.append(text);
        }
    }

    @Override
    protected void closeParse() {
        FileUtils.closeQuietly(is);
        // The entry stream is closed before the zip file it was read from.
        FileUtils.closeQuietly(zipFile);
    }
}
