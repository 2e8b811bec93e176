/*
 * Extracts searchable content from a PDF and falls back to image recognition when the PDF has no
 * usable text layer. beforeParse limits the file to 100 MiB and initialises the PDF library with
 * the app context. doParse first strips text from up to the first 50 pages into the inherited
 * content buffer. Only if that text is blank does it render those pages to temporary JPEGs, run
 * them through PhotoAnalysis and append the labels and OCR text. subMediaType records which path
 * was taken and is exposed through getSubMediaType.
 */
package com.hihonor.searchservice.server.internal.contentservice.pdfparser;

import android.graphics.Bitmap;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.AbstractFileParser;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.InStatusMultiMediaEntity;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.ParseResult;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.internal.contentservice.photo.PhotoAnalysis;
import com.hihonor.searchservice.tools.EnvUtil;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AndroidPdfParser extends AbstractFileParser {
    private static final String TAG = "AndroidPdfParser";

    private static final int MAX_FILE_SIZE = 100 * 1024 * 1024;

    private static final int MAX_PARSE_LENGTH = 100000;

    private static final int PAGE_END = 50;

    private static final int PAGE_START = 1;

    private static final String IMAGE_PDF = "IMAGE_PDF";

    private static final String TEXT_PDF = "TEXT_PDF";

    /**
     * Stays null until doParse runs; after that it holds IMAGE_PDF when the text was blank and
     * TEXT_PDF otherwise.
     */
    private String subMediaType;

    @Override
    protected void beforeParse(String filePath) throws IOException, XmlPullParserException,
            FileSizeExceedException {
        super.beforeParse(filePath);
        File pdfFile = new File(filePath);
        // 100 * 1024 * 1024 = 104,857,600 bytes; anything larger is rejected with
        // FileSizeExceedException.
        if (pdfFile.length() > MAX_FILE_SIZE) {
            throw new FileSizeExceedException("size of file exceed threshold: 100M");
        }
        // The Android build of PDFBox needs its resources initialised with a Context before it
        // loads documents.
        PDFBoxResourceLoader.init(EnvUtil.getInstance().getContext());
    }

    @Override
    public void doParse(String filePath) throws IOException, RuntimeException {
        // parseText has already appended its text to content, so in the image branch the
        // recognition output follows whatever whitespace the text layer held.
        String text = parseText();
        if (isTextEmpty(text)) {
            subMediaType = IMAGE_PDF;
            List<String> tmpImages = parseImage();
            String labelsAndOcrText = getCvResult(tmpImages);
            content.append(labelsAndOcrText);
            // The temporary JPEGs are removed only after getCvResult has used their paths.
            deleteTmpImages();
        } else {
            subMediaType = TEXT_PDF;
        }
    }

    /**
     * Treats null and whitespace-only text as empty, so a scanned PDF whose stripper output is
     * just "\n\n" still takes the image path.
     */
    private boolean isTextEmpty(String text) {
        if (text == null) {
            return true;
        }
        return "".equals(text.trim());
    }

    private String getCvResult(List<String> tmpImages) {
        StringBuilder imgCvResult = new StringBuilder();
        // Each non-null photo result adds "subLabel|ocrText|": results ("receipt", "Total 12") and
        // ("doc", "A") give "receipt|Total 12|doc|A|".
        ParseResult parseResult = PhotoAnalysis.getInstance()
                .parse(tmpImages, new InStatusMultiMediaEntity());
        for (ParseResult.ParseResultItem parseResultItem : parseResult.getResults()) {
            ParseResult.PhotoResult photoResult = parseResultItem.getPhotoResult();
            if (photoResult != null) {
                imgCvResult.append(photoResult.getSubLabel() + "|" + photoResult.getOcrText())
                        .append("|");
            }
        }

        return imgCvResult.toString();
    }

    private String parseText() throws IOException {
        PDDocument document = null;
        String text;
        try {
            document = PDDocument.load(file);
            PDFTextStripper pdfTextStripper = new PDFTextStripper();
            // The stripper counts pages from 1 and includes the end page, so it covers pages 1 to
            // 50; these are the same pages that parseImage renders as indices 0 to 49.
            pdfTextStripper.setStartPage(PAGE_START);
            pdfTextStripper.setEndPage(PAGE_END);
            text = pdfTextStripper.getText(document);
        } catch (IOException e) {
            DSLog.et(TAG, "Exception thrown while stripping text", e);
            throw e;
        } finally {
            // The document is closed in finally whether stripping succeeded or threw, so nothing
            // stays open for closeParse.
            if (null != document) {
                try {
                    document.close();
                } catch (IOException e) {
                    DSLog.et(TAG, "Exception thrown while closing document", e);
                    throw e;
                }
            }
        }
        // Truncation happens before the append, so this method never adds more than
        // MAX_PARSE_LENGTH characters to content.
        text = preHandleResult(text);
        content.append(text);
        return text;
    }

    private String preHandleResult(String result) {
        // A 150,000-character result is cut to its first 100,000 characters; shorter text is
        // returned unchanged.
        if (result.length() > MAX_PARSE_LENGTH) {
            return result.substring(0, MAX_PARSE_LENGTH);
        }
        return result;
    }

    private List<String> parseImage() throws IOException, RuntimeException {
        PDDocument document = null;
        List<String> tmpImages = new ArrayList<>();
        try {
            // The document is buffered in temporary files instead of on the heap, and the resource
            // cache set next stores nothing, which keeps memory down while up to 50 large pages
            // are rendered.
            document = PDDocument.load(file, MemoryUsageSetting.setupTempFileOnly());
            document.setResourceCache(new PdfCustomDefaultResource());
            PDFRenderer pdfRenderer = new PDFRenderer(document);
            // Math.min stops at the last page of a short PDF: a 3-page file renders only indices 0
            // to 2.
            for (int page = 0; page < Math.min(PAGE_END, document.getNumberOfPages()); ++page) {
                // Scale 4.5 is relative to PDF's 72 units per inch, giving 324 DPI bitmaps; each
                // bitmap is recycled right after it is saved, so only one page's pixels are held
                // at a time.
                Bitmap bim = pdfRenderer.renderImage(page, 4.5f, ImageType.RGB);
                String pdfImagePath = saveImageToDisk(bim, page);
                tmpImages.add(pdfImagePath);
                if (bim != null && !bim.isRecycled()) {
                    bim.recycle();
                }
            }
        } catch (IOException e) {
            DSLog.et(TAG, "Exception thrown while rendering file", e);
            throw e;
        } catch (IndexOutOfBoundsException e) {
            DSLog.e(TAG, "current page index has out of bounds");
            throw e;
        } finally {
            if (null != document) {
                try {
                    document.close();
                } catch (IOException e) {
                    DSLog.et(TAG, "Exception thrown while closing document", e);
                    throw e;
                }
            }
        }
        return tmpImages;
    }

    private String saveImageToDisk(Bitmap bim, int page) throws IOException {
        // File names depend only on the page index, so a later run writes to the same names in the
        // pdf_image directory.
        String fileName = "pdf_image_" + page + ".jpg";
        File fileDir = new File(EnvUtil.getInstance().getContext().getFilesDir(), "pdf_image");
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        File file = new File(fileDir, fileName);
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(file);
                // bitmap压缩图片
                bim.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // The canonical path is taken before the finally block closes the stream, and it
                // is the value handed on to PhotoAnalysis.
                return file.getCanonicalPath();
            } catch (FileNotFoundException e) {
                DSLog.et(TAG, "target file not found when write image to disk");
                throw e;
            } catch (IOException e) {
                DSLog.et(TAG, "Exception thrown while rendering file", e);
                throw e;
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                DSLog.et(TAG, "error occurs when close output stream");
                throw e;
            }
        }
    }


    private void deleteTmpImages() {
        File fileDir = new File(EnvUtil.getInstance().getContext().getFilesDir(), "pdf_image");
        if (!fileDir.exists()) {
            return;
        }
        // Files are deleted first because File.delete removes a directory only when it is empty.
        Arrays.stream(fileDir.listFiles()).forEach(file -> file.delete());
        fileDir.delete();
    }

    /**
     * Left empty because parseText and parseImage each close their own PDDocument.
     */
    @Override
    protected void closeParse() {

    }

    @Override
    public String getSubMediaType() {
        return subMediaType;
    }

}
