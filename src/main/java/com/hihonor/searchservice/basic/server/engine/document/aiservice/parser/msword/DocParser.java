/*
 * Extracts plain text from a legacy Word .doc file with Apache POI's WordExtractor and appends at
 * most 100000 characters of it to the inherited content buffer. doParse opens the stream and the
 * extractor and keeps them in fields, so closeParse can release both after parsing.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msword;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.AbstractFileParser;
import com.hihonor.searchservice.common.util.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hwpf.extractor.WordExtractor;

/**
 * 该类用于解析doc文件，输出内容长度约束为100000个字符
 */
public class DocParser extends AbstractFileParser {
    private InputStream is = null;

    private WordExtractor extractor = null;

    private final int MAX_CHAR_LENGTH = 100000;

    @Override
    public void doParse(String filePath) throws IOException, RuntimeException {

        is = new FileInputStream(file);
        extractor = new WordExtractor(is);
        String text = extractor.getText();
        if (text != null) {
            if (text.length() > MAX_CHAR_LENGTH) {
                // Keeps only the first 100000 characters, e.g. 150000 extracted characters become
                // the first 100000.
                text = text.substring(0, MAX_CHAR_LENGTH);
            }
            content.append(text);
        }
    }

    @Override
    protected void closeParse() {
        FileUtils.closeQuietly(extractor);
        FileUtils.closeQuietly(is);
    }
}
