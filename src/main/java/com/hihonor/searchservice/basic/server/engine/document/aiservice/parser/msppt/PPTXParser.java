/*
 * Extracts text from a presentation package by gathering its slide entries from zipFile into a map
 * keyed by number and parsing each slide's XML for text, appending each slide's text followed by a
 * space and then cutting content to 100000 characters.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msppt;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.OfficeXmlParser;
import com.hihonor.searchservice.common.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;
import java.util.Map;
import java.util.zip.ZipEntry;

import org.xmlpull.v1.XmlPullParserException;

/**
 * pptx parser
 *
 */
public class PPTXParser extends OfficeXmlParser {

    /** string of regex type. */
    public static final String STRING_XML = "[.]xml";
    private static final String SLIDE_PREFIX = "ppt/slides/slide";
    private static final String[] START_TAGS = {"a:t"};
    private static final String[] END_TAGS = {"a:br", "a:p"};
    private static final String SLIDE_PREFIX_REGEX = "^ppt/slides/slide\\d+\\.xml$";
    private final int MAX_CHAR_LENGTH = 100000;

    @Override
    public void doParse(String filePath) throws IOException, XmlPullParserException, RuntimeException {
        // TreeMap keeps the Integer keys sorted, which gives the ascending order the loop relies
        // on.
        Map<Integer, ZipEntry> entryMap = new TreeMap<>();
        parserMultiZipEntry(SLIDE_PREFIX, SLIDE_PREFIX_REGEX, entryMap);
        // Slides are read in ascending slide number order. If the numbering has a gap, the missing
        // numbers are skipped.
        for (ZipEntry entry : entryMap.values()) {
            parserZipEntry(entry);
        }
        if (content.length() > MAX_CHAR_LENGTH) {
            content = new StringBuilder(content.substring(0, MAX_CHAR_LENGTH));
        }
    }

    @Override
    protected void closeParse() {
        FileUtils.closeQuietly(zipFile);
    }

    private void parserZipEntry(ZipEntry zipEntry) throws IOException, RuntimeException, XmlPullParserException {
        InputStream zipIs = null;
        try {
            // The stream is closed in finally, so it is released even when XML parsing throws.
            zipIs = zipFile.getInputStream(zipEntry);
            // parserXml receives the a:t start tag and the a:br and a:p end tags; the trailing
            // space keeps adjacent slides from running together.
            String xmlContent = parserXml(zipIs, START_TAGS, END_TAGS);
            content.append(xmlContent).append(" ");
        } finally {
            FileUtils.closeQuietly(zipIs);
        }
    }

}
