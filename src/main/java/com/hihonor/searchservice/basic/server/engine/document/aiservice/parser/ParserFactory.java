/*
 * Maps file extensions to parser class names and creates parser objects from those names by
 * reflection. The static table supportFormatMap holds each extension and its class name. The
 * singleton's constructor copies into parserMap the entries for every format listed by
 * ParserFormat. getParser derives the extension from a path, checks
 * FileUtils.isSupportParseContent, and builds the matching parser. getOtherParser builds the
 * parser of the paired Office format (doc/docx, xls/xlsx, ppt/pptx). Each call creates a new
 * parser instance.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser;

import com.hihonor.searchservice.common.util.FileUtils;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.FilePathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * ParserFactory
 */
public class ParserFactory {
    private static final String TAG = "ParserFactory";

    /**
     * Created on first use and guarded by LOCK in getInstance.
     */
    private static ParserFactory instance;

    /**
     * Maps a lowercase extension to a parser class name; it is filled once in the constructor and
     * only read afterwards. With the formats listed in ParserFormat, it ends up holding all eleven
     * entries of supportFormatMap.
     */
    private Map<String, String> parserMap = null;

    private static final Object LOCK = new Object();

    /**
     * Maps a lowercase extension to a fully qualified parser class name. The classes are loaded by
     * name at runtime, so a wrong or absent name shows up only as a logged ClassNotFoundException
     * and a null parser from getParserWithFormat.
     */
    public static Map<String, String> supportFormatMap;

    static {
        supportFormatMap = new HashMap<>();
        supportFormatMap.put(ParserFormat.DOC_FORMAT,
                "com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msword.DocParser");
        supportFormatMap.put(ParserFormat.DOCX_FORMAT,
                "com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msword.DocXParser");
        supportFormatMap.put(ParserFormat.XLS_FORMAT,
                "com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msexcel.XLSParser");
        supportFormatMap.put(ParserFormat.XLSX_FORMAT,
                "com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msexcel.XLSXParser");
        supportFormatMap.put(ParserFormat.PPT_FORMAT,
                "com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msppt.PPTParser");
        supportFormatMap.put(ParserFormat.PPTX_FORMAT,
                "com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msppt.PPTXParser");
        supportFormatMap.put(ParserFormat.ZIP_FORMAT,
                "com.hihonor.searchservice.server.internal.contentservice.parser.AndroidZipParser");
        supportFormatMap.put(ParserFormat.SEVEN_ZIP_FORMAT,
                "com.hihonor.searchservice.server.internal.contentservice.parser.Android7zParser");
        supportFormatMap.put(ParserFormat.RAR_FORMAT,
                "com.hihonor.searchservice.server.internal.contentservice.parser.AndroidRarParser");
        supportFormatMap.put(ParserFormat.TXT_FORMAT,
                "com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.TxtParser");
        supportFormatMap.put(ParserFormat.PDF_FORMAT,
                "com.hihonor.searchservice.server.internal.contentservice.pdfparser.AndroidPdfParser");
    }

    private ParserFactory() {
        // Only formats that appear both in this list and in supportFormatMap become usable; a
        // format added to just one of them is silently left out.
        List<String> formatArray = new ParserFormat().getParserFormat();
        if (formatArray != null && !formatArray.isEmpty()) {
            parserMap = new HashMap<>();
            for (String name : formatArray) {
                // 全部转小写字母
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                // Locale.ENGLISH keeps case mapping independent of the device locale (the Turkish
                // dotless i, for example), so "DOCX" becomes "docx" everywhere.
                String lowName = name.toLowerCase(Locale.ENGLISH);
                if (supportFormatMap.containsKey(lowName)) {
                    parserMap.put(lowName, supportFormatMap.get(lowName));
                }
            }
        }
    }

    /**
     * getInstance
     *
     * @return instance
     */
    public static ParserFactory getInstance() {
        // The null check and the creation both happen under the lock, so concurrent first calls
        // build only one instance.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ParserFactory();
            }
        }
        return instance;
    }

    /**
     * getParser
     *
     * @param filePath filePath
     * @return ISingleFileParser
     */
    public final Optional<ISingleFileParser> getParser(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            DSLog.et(TAG, "filePath is empty");
            return Optional.empty();
        }
        // The format is used only as the lookup key. Whether a parser comes back is decided by
        // FileUtils.isSupportParseContent on the full path, and the result is empty if that check
        // fails or the class cannot be created.
        String fileFormat = FilePathUtils.getFileType(filePath);
        DSLog.dt(TAG, "file format is %s", fileFormat);
        if (FileUtils.isSupportParseContent(filePath)) {
            return Optional.ofNullable(getParserWithFormat(fileFormat));
        } else {
            return Optional.empty();
        }
    }

    /**
     * getOtherParser
     *
     * @param filePath filePath
     * @return ISingleFileParser
     */
    public final Optional<ISingleFileParser> getOtherParser(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            DSLog.et(TAG, "filePath is empty");
            return Optional.empty();
        }
        String fileFormat = FilePathUtils.getFileType(filePath);
        DSLog.dt(TAG, "file format is %s", fileFormat);
        // Each Office format swaps to its older or newer counterpart, so "docx" yields a DocParser
        // and "xls" yields an XLSXParser. Any other format, including pdf, txt and the archive
        // formats, gives an empty result.
        switch (fileFormat) {
            case ParserFormat.DOCX_FORMAT:
                return Optional.of(getParserWithFormat(ParserFormat.DOC_FORMAT));
            case ParserFormat.XLSX_FORMAT:
                return Optional.of(getParserWithFormat(ParserFormat.XLS_FORMAT));
            case ParserFormat.PPTX_FORMAT:
                return Optional.of(getParserWithFormat(ParserFormat.PPT_FORMAT));
            case ParserFormat.DOC_FORMAT:
                return Optional.of(getParserWithFormat(ParserFormat.DOCX_FORMAT));
            case ParserFormat.PPT_FORMAT:
                return Optional.of(getParserWithFormat(ParserFormat.PPTX_FORMAT));
            case ParserFormat.XLS_FORMAT:
                return Optional.of(getParserWithFormat(ParserFormat.XLSX_FORMAT));
            default:
                return Optional.empty();
        }
    }

    public final ISingleFileParser getParserWithFormat(String fileFormat) {
        // Keys are stored in lowercase, so fileFormat must be passed in lowercase to find an
        // entry.
        String className = parserMap.get(fileFormat);
        ISingleFileParser fileParser = null;
        try {
            Class<?> aClass = Class.forName(className);
            // newInstance needs a public no-argument constructor. Nothing is cached, so every call
            // returns a fresh parser.
            Object object = aClass.newInstance();
            // A class that loads but does not implement ISingleFileParser yields null, the same
            // result as the exceptions caught below.
            if (object instanceof ISingleFileParser) {
                fileParser = (ISingleFileParser) object;
            }
        } catch (ClassNotFoundException ex) {
            DSLog.et(TAG, "getParserWithFormat ClassNotFoundException, errMsg: %s", ex.getMessage());
        } catch (InstantiationException ex) {
            DSLog.et(TAG, "getParserWithFormat InstantiationException, errMsg: %s", ex.getMessage());
        } catch (IllegalAccessException ex) {
            DSLog.et(TAG, "getParserWithFormat IllegalAccessException, errMsg: %s", ex.getMessage());
        }
        return fileParser;
    }

    /**
     * ParserFormat
     */
    public static final class ParserFormat {

        /**
         * DOC_FORMAT
         */
        public static final String DOC_FORMAT = "doc";

        /**
         * DOCX_FORMAT
         */
        public static final String DOCX_FORMAT = "docx";

        /**
         * PPT_FORMAT
         */
        public static final String PPT_FORMAT = "ppt";

        /**
         * PPTX_FORMAT
         */
        public static final String PPTX_FORMAT = "pptx";

        /**
         * XLS_FORMAT
         */
        public static final String XLS_FORMAT = "xls";

        /**
         * XLSX_FORMAT
         */
        public static final String XLSX_FORMAT = "xlsx";

        /**
         * ZIP_FORMAT
         */
        public static final String ZIP_FORMAT = "zip";

        /**
         * SEVEN_ZIP_FORMAT
         */
        public static final String SEVEN_ZIP_FORMAT = "7z";

        /**
         * RAR_FORMAT
         */
        public static final String RAR_FORMAT = "rar";

        /**
         * TXT_FORMAT
         */
        public static final String TXT_FORMAT = "txt";

        /**
         * PDF_FORMAT
         */
        public static final String PDF_FORMAT = "pdf";

        private List<String> parserFormat = new ArrayList<>();

        /**
         * The constructor is private but can still be reached from ParserFactory, because the
         * enclosing class can see a nested class's private members. The order of entries has no
         * effect on parserMap, which is a HashMap.
         */
        private ParserFormat() {
            parserFormat.add(DOC_FORMAT);
            parserFormat.add(DOCX_FORMAT);
            parserFormat.add(PPT_FORMAT);
            parserFormat.add(PPTX_FORMAT);
            parserFormat.add(XLS_FORMAT);
            parserFormat.add(XLSX_FORMAT);
            parserFormat.add(ZIP_FORMAT);
            parserFormat.add(RAR_FORMAT);
            parserFormat.add(SEVEN_ZIP_FORMAT);
            parserFormat.add(TXT_FORMAT);
            parserFormat.add(PDF_FORMAT);
        }

        private List<String> getParserFormat() {
            return parserFormat;
        }
    }
}
