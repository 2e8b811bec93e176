/*
 * Lists the names of the files stored inside a 7z archive as one comma-separated string in the
 * inherited content buffer. beforeParse rejects files over 1 GiB. doParse opens the file, wraps it
 * in a stream and opens that as an archive, keeping all three in fields so that closeParse can
 * release them afterwards. Folder entries are left out, and each file path is cut down to its last
 * segment.
 */
package com.hihonor.searchservice.server.internal.contentservice.parser;

import android.text.TextUtils;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.AbstractFileParser;
import com.hihonor.searchservice.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 7Z文件解析类
 *
 */
public class Android7zParser extends AbstractFileParser {
    /**
     * TAG
     */
    private String TAG = getClass().getSimpleName();

    /**
     * 随机访问文件
     */
    private RandomAccessFile mRandomAccessFile;

    /**
     * 仅供读取的文件流
     */
    private RandomAccessFileInStream mInStream;

    /**
     * 文件具柄
     */
    private IInArchive mInArchive;

    /**
     * 允许解析的最大文件大小
     */
    private static final int MAX_FILE_SIZE = 1024 * 1024 * 1024;

    /**
     * 准备工作，检查文件大小是否超过限制
     * @param filePath
     * @throws IOException
     * @throws XmlPullParserException
     * @throws FileSizeExceedException
     */
    @Override
    protected void beforeParse(String filePath) throws IOException, XmlPullParserException,
            FileSizeExceedException {
        super.beforeParse(filePath);
        File rarFile = new File(filePath);
        // 1024 * 1024 * 1024 is 1,073,741,824 bytes, which still fits in an int; any longer file
        // is rejected here with FileSizeExceedException.
        if (rarFile.length() > MAX_FILE_SIZE) {
            throw new FileSizeExceedException("size of file exceed threshold: 1024M");
        }
    }

    /**
     * 执行文件解析，提取出文件名
     * @param filePath file path of the given file
     */
    @Override
    public void doParse(String filePath) throws IOException, RuntimeException {
        File rarFile = new File(filePath);
        mRandomAccessFile = new RandomAccessFile(rarFile, "r");
        mInStream = new RandomAccessFileInStream(mRandomAccessFile);
        // The stream is opened explicitly as 7z rather than having its format detected.
        mInArchive = SevenZip.openInArchive(ArchiveFormat.SEVEN_ZIP, mInStream);
        for (ISimpleInArchiveItem simpleInArchiveItem : mInArchive.getSimpleInterface()
                .getArchiveItems()) {
            // Folder entries are skipped, so only file names reach the list.
            if (!simpleInArchiveItem.isFolder()) {
                String path = simpleInArchiveItem.getPath();
                // Keeps the text after the last separator: for "docs/a.txt", lastIndexOf gives 4
                // and substring(5) yields "a.txt"; a path with no separator gives -1, so the whole
                // path is kept.
                String name = path.substring(path.lastIndexOf(File.separator) + 1);
                content.append(name).append(",");
            }
        }

        // Removes the comma the loop leaves after the last name, so "a.txt,b.txt," becomes
        // "a.txt,b.txt"; the length check keeps charAt off an empty buffer when nothing was
        // appended.
        if (content.length() > 0
                && TextUtils.equals(String.valueOf(content.charAt(content.length() - 1)), ",")) {
            content.deleteCharAt(content.length() - 1);
        }
    }

    @Override
    protected void closeParse() {
        // Closes in the reverse order of opening: first the archive, which reads through the
        // stream, then the stream, which wraps the random-access file.
        FileUtils.closeQuietly(mInArchive);
        FileUtils.closeQuietly(mInStream);
        FileUtils.closeQuietly(mRandomAccessFile);
    }
}
