/*
 * Turns a ZIP archive into a comma-separated list of the names of the files it contains, stored in
 * the inherited content buffer. beforeParse refuses files larger than 1 GiB. doParse opens the
 * file, its stream and the archive handle and keeps them in fields; closeParse is public here and
 * closes them. Directory entries are ignored, and only the final path segment of each entry is
 * recorded.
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
 * Zip文件解析类
 *
 */
public class AndroidZipParser extends AbstractFileParser {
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
        File zipFile = new File(filePath);
        // 1024 * 1024 * 1024 = 1,073,741,824 bytes; a file above that throws
        // FileSizeExceedException.
        if (zipFile.length() > MAX_FILE_SIZE) {
            throw new FileSizeExceedException("size of file exceed threshold: 1024M");
        }
    }

    /**
     * 执行文件解析，提取出文件名
     * @param filePath file path of the given file
     */
    @Override
    public void doParse(String filePath) throws IOException, RuntimeException {
        File zipFile = new File(filePath);
        mRandomAccessFile = new RandomAccessFile(zipFile, "r");
        mInStream = new RandomAccessFileInStream(mRandomAccessFile);
        // Forces the ZIP format instead of letting the library detect the type.
        mInArchive = SevenZip.openInArchive(ArchiveFormat.ZIP, mInStream);
        for (ISimpleInArchiveItem simpleInArchiveItem : mInArchive.getSimpleInterface()
                .getArchiveItems()) {
            // Folder entries produce no output, so an archive of empty directories yields an empty
            // list.
            if (!simpleInArchiveItem.isFolder()) {
                String path = simpleInArchiveItem.getPath();
                // "img/2/p.jpg" has its last separator at index 5, so substring(6) is "p.jpg"; an
                // entry at the root with no separator keeps its full path.
                String name = path.substring(path.lastIndexOf(File.separator) + 1);
                content.append(name).append(",");
            }
        }

        // Removes the trailing comma after the last name, turning "p.jpg,q.jpg," into
        // "p.jpg,q.jpg"; the length check protects charAt when no file was listed.
        if (content.length() > 0
                && TextUtils.equals(String.valueOf(content.charAt(content.length() - 1)), ",")) {
            content.deleteCharAt(content.length() - 1);
        }
    }

    @Override
    public void closeParse() {
        // Handles are closed from the outermost to the innermost: archive, then stream, then the
        // random-access file.
        FileUtils.closeQuietly(mInArchive);
        FileUtils.closeQuietly(mInStream);
        FileUtils.closeQuietly(mRandomAccessFile);
    }
}
