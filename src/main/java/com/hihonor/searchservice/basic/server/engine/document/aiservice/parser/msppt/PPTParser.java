/*
 * Extracts text from a legacy binary presentation by opening it with HSLF and walking every
 * slide's text paragraph groups, then each paragraph's runs. analyzeTextRuns, analyzeParagraphs
 * and analyzeRichTextRuns nest in that order, the first two ending each item from the level below
 * with a space, and doParse appends each slide's text plus a space to content before cutting it to
 * 100000 characters.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msppt;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.AbstractFileParser;
import com.hihonor.searchservice.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFSlideShowImpl;
import org.apache.poi.hslf.usermodel.HSLFTextParagraph;
import org.apache.poi.hslf.usermodel.HSLFTextRun;

/**
 * ppt parser
 *
 */
public class PPTParser extends AbstractFileParser {

    /**
     * Kept as a field so closeParse can close the slide show.
     */
    private HSLFSlideShow ppt = null;
    private final int MAX_CHAR_LENGTH = 100000;

    @Override
    public void doParse(String filePath) throws IOException, RuntimeException {
        String fileName;
        Optional<File> fileOptional = FileUtils.getFile(filePath);
        // A path that does not resolve to a file, or a show with no slides, leaves content
        // unchanged.
        if (!fileOptional.isPresent()) {
            return;
        }
        fileName = file.getPath();
        ppt = new HSLFSlideShow(new HSLFSlideShowImpl(fileName));
        List<HSLFSlide> slides = ppt.getSlides();
        if (slides == null || slides.size() == 0) {
            return;
        }
        for (HSLFSlide slide : slides) {
            // Null slides are skipped and add no separator.
            if (slide == null) {
                continue;
            }
            List<List<HSLFTextParagraph>> tpList = slide.getTextParagraphs();
            content.append(analyzeTextRuns(tpList));
            content.append(" ");
        }
        // The cap is applied once after all slides, so a long deck is read in full before being
        // cut.
        if (content.length() > MAX_CHAR_LENGTH) {
            content = new StringBuilder(content.substring(0, MAX_CHAR_LENGTH));
        }

    }

    @Override
    protected void closeParse() {
        FileUtils.closeQuietly(ppt);
    }


    /**
     * Ends each paragraph group's text with a space; for one group holding paragraphs 'Hi' and
     * 'Yo' the result is 'Hi Yo  '.
     */
    private String analyzeTextRuns(List<List<HSLFTextParagraph>> textRuns) throws RuntimeException {
        StringBuilder stringBuilder = new StringBuilder();
        if (textRuns == null || textRuns.size() == 0) {
            return "";
        }
        int textRunSize = textRuns.size();
        for (int i = 0; i < textRunSize; i++) {
            stringBuilder.append(analyzeParagraphs(textRuns.get(i)));
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }


    private String analyzeParagraphs(List<HSLFTextParagraph> paragraphs) throws RuntimeException {
        StringBuilder paragraphStrBuilder = new StringBuilder();
        if (paragraphs == null || paragraphs.size() == 0) {
            return paragraphStrBuilder.toString();
        }
        int paragraphSize = paragraphs.size();
        for (int i = 0; i < paragraphSize; i++) {
            // Null paragraphs are dropped without a separator, unlike present paragraphs with no
            // text, which still add a space.
            if (paragraphs.get(i) == null) {
                continue;
            }
            paragraphStrBuilder.append(analyzeRichTextRuns(paragraphs.get(i).getTextRuns()));
            paragraphStrBuilder.append(" ");
        }
        return paragraphStrBuilder.toString();
    }


    private String analyzeRichTextRuns(List<HSLFTextRun> textRuns) throws RuntimeException {
        StringBuilder richTextRunStrBuilder = new StringBuilder();
        if (textRuns == null || textRuns.size() == 0) {
            return "";
        }
        int richTextRunSize = textRuns.size();
        for (int i = 0; i < richTextRunSize; i++) {
            HSLFTextRun richTextRun = textRuns.get(i);
            if (richTextRun == null) {
                continue;
            }
            // Runs are concatenated with no separator, so runs 'H' and 'i' form 'Hi'; null or
            // empty raw text is skipped.
            String richStr = richTextRun.getRawText();
            if (null == richStr || richStr.length() == 0) {
                continue;
            }
            richTextRunStrBuilder.append(richStr);
        }
        return richTextRunStrBuilder.toString();
    }

}
