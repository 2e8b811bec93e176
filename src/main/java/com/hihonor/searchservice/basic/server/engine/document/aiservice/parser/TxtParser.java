/*
 * Extracts plain text from a text file for the parser framework. beforeParse rejects files over
 * 100 MB; doParse then guesses the encoding and reads at most 10,000 characters, line by line,
 * into the inherited content buffer. The encoding is picked from a byte-order mark first, then
 * from a byte scan for a UTF-8 three-byte pattern, and is GBK otherwise. Detection and reading
 * each open and close their own stream.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser;

import com.hihonor.searchservice.logger.DSLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParserException;

/**
 * TxtParser
 */
public class TxtParser extends AbstractFileParser {
    /**
     * This caps characters, not words: it limits the total length of kept lines, with line
     * separators not counted.
     */
    private static int MAX_WORD_NUM = 10_000;
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; a file of exactly this size still passes, because the
     * check is strictly greater-than.
     */
    private static final int MAX_FILE_SIZE = 100 * 1024 * 1024; // 100 MB

    private String TAG = "TxtParser";

    @Override
    protected void beforeParse(final String filePath)
            throws IOException, XmlPullParserException, FileSizeExceedException {
        // The base-class checks run first. File.length() returns 0 for a missing file, so such a
        // file passes here and only fails later, when it is opened.
        super.beforeParse(filePath);
        File file = new File(filePath);
        long fileSize = file.length();
        if (fileSize > MAX_FILE_SIZE) {
            throw new FileSizeExceedException("size of file exceed threshold: 100M");
        }
    }

    @Override
    public void doParse(final String filePath) throws IOException, RuntimeException {
        String string = parseTxt(filePath);
        content.append(string);
    }

    private String parseTxt(final String filePath) throws IOException {
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String result = "";
        try {
            // The encoding is detected through a separate stream that is closed before this one is
            // opened.
            String fileCharset = getCharset(new File(filePath));
            fileInputStream = new FileInputStream(filePath);
            inputStreamReader = new InputStreamReader(fileInputStream, fileCharset);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            int sum = 0;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                sum += line.length();
                // A line that would push the total past the cap is dropped whole rather than cut.
                // Example: with lines of 6,000 and 5,000 characters, the sum reaches 11,000 >
                // 10,000 on the second line, so only the first is kept.
                if (sum > MAX_WORD_NUM) {
                    break;
                }
                // readLine strips the original terminator, so every kept line ends with the
                // platform separator whether the file used \n or \r\n.
                stringBuilder.append(line).append(System.lineSeparator());
            }
            result = stringBuilder.toString();
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } finally {
            // Failures while closing are only logged, so text that was read successfully is still
            // returned.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                // ignored
                DSLog.et(TAG, "bufferedReader or InputStreamReader or FileInputStream close fail");
            }
        }
        return result;
    }

    private String getCharset(final File file) throws IOException {
        // GBK is the result for an empty file, and whenever there is no byte-order mark and
        // handleCode finds no UTF-8 three-byte pattern.
        String charset = "GBK";
        byte[] first3Bytes = new byte[3];

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            bis.mark(0);
            int read = bis.read(first3Bytes, 0, 3);
            if (read == -1) {
                return charset;
            } else if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                charset = "UTF-16LE";
            } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                charset = "UTF-16BE";
            } else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB && first3Bytes[2] == (byte) 0xBF) {
                charset = "UTF-8";
            } else {
                // Rewinds to the first byte, so the scan also covers the three bytes just checked
                // for a byte-order mark.
                bis.reset();
                charset = handleCode(charset, bis);
            }
        } catch (FileNotFoundException ex) {
            DSLog.et(TAG, ex.getMessage());
            throw ex;
        } catch (IOException ex) {
            DSLog.et(TAG, ex.getMessage());
            throw ex;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ex) {
                    DSLog.et(TAG, ex.getMessage());
                    throw ex;
                }
            }
        }
        return charset;
    }

    /**
     * Skips ASCII bytes below 0x80 and valid two-byte sequences, and stops at the first pattern
     * that decides. A lead byte 0xE0–0xEF followed by a continuation byte 0x80–0xBF returns
     * "UTF-8"; any other non-ASCII pattern, or the end of the stream, returns the given charset
     * unchanged. Example: "abc" then E4 B8 gives UTF-8, while "abc" then B0 stays GBK.
     */
    private String handleCode(String charset, BufferedInputStream bis) throws IOException {
        try {
            while (true) {
                int read = bis.read();
                if (read == -1) {
                    break;
                }
                if (read >= 0xF0) {
                    break; // 单个字节
                }
                if (0x80 <= read && read <= 0xBF) {
                    break; // 单个字节
                }
                if (0xC0 <= read && read <= 0xDF) {
                    // At the end of the stream read() gives -1, which is below 0x80, so the scan
                    // stops here.
                    read = bis.read();
                    if (read < 0x80 || read > 0xBF) {
                        break; // 单个字节
                    }
                    // 双字节
                } else if (0xE0 <= read && read <= 0xEF) {
                    // Only the second byte is checked; a valid lead and continuation pair is
                    // enough to choose UTF-8.
                    read = bis.read();
                    if (0x80 <= read && read <= 0xBF) {
                        charset = "UTF-8";
                    }
                    break; // 三字节
                }
            }
        } catch (IOException ex) {
            DSLog.et(TAG, ex.getMessage());
            throw ex;
        }
        return charset;
    }

    /**
     * closeParse
     */
    @Override
    protected void closeParse() {
    }
}
