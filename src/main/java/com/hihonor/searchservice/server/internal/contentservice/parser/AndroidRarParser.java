/*
 * Collects the names of the files inside an archive into the inherited content buffer as a
 * comma-separated list, without extracting any data. beforeParse rejects anything over 1 GiB.
 * doParse opens the file through a random-access stream and lets the archive library decide the
 * format. The three handles stay in fields until closeParse releases them.
 */
package com.hihonor.searchservice.server.internal.contentservice.parser;

import android.text.TextUtils;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.AbstractFileParser;
import com.hihonor.searchservice.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

import org.xmlpull.v1.XmlPullParserException;

/**
 * RAR文件解析类
 *
 */
public class AndroidRarParser extends AbstractFileParser {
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
        // The limit is 1,073,741,824 bytes; a larger file fails here with FileSizeExceedException.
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
        // Passing null as the format makes the library detect the archive type from the stream
        // itself, rather than the type being fixed to RAR.
        mInArchive = SevenZip.openInArchive(null, mInStream);
        for (ISimpleInArchiveItem simpleInArchiveItem : mInArchive.getSimpleInterface()
                .getArchiveItems()) {
            // Directories add nothing to the list; only file entries are named.
            if (!simpleInArchiveItem.isFolder()) {
                String path = simpleInArchiveItem.getPath();
                // Only the last path segment is kept: "a/b/c.txt" has its last separator at index
                // 3, so substring(4) gives "c.txt"; a bare "c.txt" gives -1 + 1 = 0 and stays
                // whole.
                String name = path.substring(path.lastIndexOf(File.separator) + 1);
                content.append(name).append(",");
            }
        }

        // Trims the final separator, so "x.doc,y.pdf," ends as "x.doc,y.pdf"; an archive with only
        // folders leaves nothing to trim.
        if (content.length() > 0
                && TextUtils.equals(String.valueOf(content.charAt(content.length() - 1)), ",")) {
            content.deleteCharAt(content.length() - 1);
        }
    }

    @Override
    protected void closeParse() {
        // The archive is released before the stream it reads from, and the stream before its
        // underlying file.
        FileUtils.closeQuietly(mInArchive);
        FileUtils.closeQuietly(mInStream);
        FileUtils.closeQuietly(mRandomAccessFile);
    }
}
