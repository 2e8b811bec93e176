/*
 * Parses a list of files into one ParseResult: each path gets a parser from ParserFactory, and
 * singleParse runs it and appends one ParseResultItem to a shared list before the batch totals are
 * filled in. When the first parser fails with IllegalArgumentException or ZipEntryNullException,
 * singleParse retries once with ParserFactory's other parser, and only the retry's item is kept.
 * Caught failures become error codes on the item; unchecked exceptions outside the catch list
 * escape parse.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser;

import com.hihonor.searchservice.common.errorcode.docund.DocumentErrorCode;
import com.hihonor.searchservice.common.util.FileUtils;
import com.hihonor.searchservice.logger.DSLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParserException;

/**
 * MultiParser
 *
 */
public class MultiFileParser implements IFileParser {
    private static final String TAG = "MultiFileParser";

    @Override
    public ParseResult parse(List<String> filePaths, InStatusMultiMediaEntity entity) {
        ParseResult result = new ParseResult();
        // An AtomicInteger is used because the lambda below cannot reassign a local counter;
        // singleParse increments it once per successful file.
        AtomicInteger successCount = new AtomicInteger();
        List<ParseResult.ParseResultItem> list = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        // Optional.of throws NullPointerException on a null entry, so a single null path aborts
        // the whole batch.
        filePaths.forEach(filePath -> Optional.of(filePath).ifPresent(path ->
                singleParse(ParserFactory.getInstance().getParser(path), successCount,list
                        , path, true)));
        result.setTook(convertIntTookByCurTime(startTime));
        result.setResults(list);
        result.setSuccessCount(successCount.get());
        // totalCount counts every input path, failed ones included: three paths with one failure
        // give totalCount 3 and successCount 2.
        result.setTotalCount(filePaths.size());
        return result;
    }

    private void singleParse(Optional<ISingleFileParser> optional, AtomicInteger successCount,
                             List<ParseResult.ParseResultItem> list, String filePath, boolean allowOther) {
        String content = "";
        String subMediaType = "";
        long curTime = System.currentTimeMillis();
        ParseResult.ParseResultItem item = new ParseResult.ParseResultItem();
        boolean needAdd = true;
        try {
            if (optional.isPresent()) {
                // Tries the path as rewritten by FileUtils.resetPath first, and uses the path as
                // given only when the rewritten file does not exist.
                if (new File(FileUtils.resetPath(filePath)).exists()) {
                    content = optional.get().parse(FileUtils.resetPath(filePath));
                } else {
                    content = optional.get().parse(filePath);
                }
                subMediaType = optional.get().getSubMediaType();
                int took = convertIntTookByCurTime(curTime);
                item.setTook(took);
                item.setSuccess(true);
                successCount.getAndIncrement();
                DSLog.it(TAG, "%s parse costs %s ms, length %s",
                        FileUtils.getFileType(filePath), took, content.length());
            } else {
                DSLog.et(TAG, "parser is null");
                item.setTook(convertIntTookByCurTime(curTime));
                item.setErrCode(DocumentErrorCode.CODE_0.getCode()+"");
                item.setErrMessage("parser is null");
                item.setSuccess(false);
            }
        } catch (XmlPullParserException | IOException | IllegalArgumentException
                 | OutOfMemoryError | NoClassDefFoundError |
                 AbstractFileParser.FileSizeExceedException | OfficeXmlParser.ZipEntryNullException ex) {
            DSLog.et(TAG, "parse error: %s", ex.getMessage());
            // The retry passes allowOther false, so a second IllegalArgumentException or
            // ZipEntryNullException is recorded instead of recursing again; needAdd false drops
            // this attempt's item because the nested call has already added its own.
            if ((ex instanceof IllegalArgumentException
                    || ex instanceof OfficeXmlParser.ZipEntryNullException) && allowOther) {
                DSLog.it(TAG, "use other parser...");
                singleParse(ParserFactory.getInstance().getOtherParser(filePath),
                        successCount, list, filePath, false);
                needAdd = false;
            }
            // FileNotFoundException must be tested before IOException, since it is a subclass and
            // would otherwise get CODE_1.
            if (ex instanceof FileNotFoundException) {
                item.setErrCode(DocumentErrorCode.CODE_0.getCode() +"");
            } else if (ex instanceof IOException) {
                item.setErrCode(DocumentErrorCode.CODE_1.getCode() +"");
            } else if (ex instanceof XmlPullParserException) {
                item.setErrCode(DocumentErrorCode.CODE_2.getCode()+"");
            } else if (ex instanceof OutOfMemoryError) {
                item.setErrCode(DocumentErrorCode.CODE_3.getCode()+"");
            } else {
                // IllegalArgumentException, NoClassDefFoundError, FileSizeExceedException and
                // ZipEntryNullException all land here.
                item.setErrCode(DocumentErrorCode.CODE_OTHER.getCode() +"");
            }
            item.setTook(convertIntTookByCurTime(curTime));
            item.setErrMessage(ex.getMessage());
            item.setSuccess(false);
        }
        // On failure, content and subMediaType keep their empty initial values; filePath records
        // the path as passed in, not the reset one.
        if (needAdd) {
            item.setContent(content);
            item.setSubMediaType(subMediaType);
            item.setFilePath(filePath);
            item.setFileType(FileUtils.getFileType(filePath));
            list.add(item);
        }
    }

    private int convertIntTookByCurTime(long curTime) {
        int took = 0;
        try {
            // Elapsed milliseconds narrowed to int for the item and result fields.
            took = (int) (System.currentTimeMillis() - curTime);
        } catch (NumberFormatException ne) {
            DSLog.et(TAG, "convert long to int error");
        }
        return took;
    }
}
