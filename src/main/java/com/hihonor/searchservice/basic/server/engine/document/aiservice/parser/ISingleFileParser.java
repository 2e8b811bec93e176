package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * file parser for a single readable file
 *
 */
public interface ISingleFileParser {
    /**
     * parse single file
     *
     * @param file file
     * @return String
     * @throws IOException             IOException
     * @throws XmlPullParserException  XmlPullParserException
     * @throws ZipEntryNullException   ZipEntryNullException
     * @throws FileSizeExceedException FileSizeExceedException
     */
    String parse(String file) throws IOException, XmlPullParserException,
            AbstractFileParser.FileSizeExceedException, OfficeXmlParser.ZipEntryNullException;

    /**
     * get sub media type
     *
     * @return String submedia type
     */
    String getSubMediaType();
}
