/*
 * Writes small office files into a temporary folder and checks two things: that ParserFactory
 * hands back the expected parser class for each file, and that the parsed text contains what was
 * written. Zip-based formats are assembled by hand from bare XML entries. XLS and PPT are written
 * with POI. The .doc is built from two hand-made Word streams placed in a POIFS container.
 */
package com.hihonor.searchservice.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.ISingleFileParser;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.ParserFactory;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msexcel.XLSParser;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msexcel.XLSXParser;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msppt.PPTParser;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msppt.PPTXParser;
import com.hihonor.searchservice.basic.server.engine.document.aiservice.parser.msword.DocParser;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DocumentParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The factory is asked with the path alone, so the name given to newFile decides the parser.
     * The class assertion stops a wrong pick before parse runs.
     */
    private String parse(File file, Class<?> parserClass) throws Exception {
        ISingleFileParser parser = ParserFactory.getInstance().getParser(file.getPath()).get();
        assertEquals(parserClass, parser.getClass());
        return parser.parse(file.getPath());
    }

    /**
     * Entries alternate entry name and UTF-8 content. An odd count throws
     * ArrayIndexOutOfBoundsException at entries[i + 1]. For example, zip("a.pptx",
     * "ppt/slides/slide1.xml", xml) writes one entry.
     */
    private File zip(String name, String... entries) throws IOException {
        File file = folder.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    @Test
    public void parsesXlsx() throws Exception {
        // The shared string and the numeric cell 42 sit in different parts, so the assertion needs
        // both the string table and the sheet to be read.
        File file = zip("a.xlsx", "xl/sharedStrings.xml", "<sst><si><t>hello xlsx</t></si></sst>",
            "xl/workbook.xml", "<workbook><sheets><sheet name=\"Sheet1\"/></sheets></workbook>",
            "xl/worksheets/sheet1.xml", "<worksheet><sheetData><row><c><v>42</v></c></row></sheetData></worksheet>");
        String text = parse(file, XLSXParser.class);
        assertTrue(text, text.contains("hello xlsx") && text.contains("42"));
    }

    @Test
    public void parsesPptx() throws Exception {
        File file = zip("a.pptx", "ppt/slides/slide1.xml", "<p:sld xmlns:p=\"p\" xmlns:a=\"a\"><a:p><a:t>hello pptx</a:t></a:p></p:sld>");
        assertTrue(parse(file, PPTXParser.class).contains("hello pptx"));
    }

    @Test
    public void parsesPptxWithSlideNumberGap() throws Exception {
        // There is no slide2, so the test needs the parser to go on past a missing number and
        // still reach slide3.
        File file = zip("gap.pptx",
            "ppt/slides/slide1.xml", "<p:sld xmlns:p=\"p\" xmlns:a=\"a\"><a:p><a:t>first slide</a:t></a:p></p:sld>",
            "ppt/slides/slide3.xml", "<p:sld xmlns:p=\"p\" xmlns:a=\"a\"><a:p><a:t>third slide</a:t></a:p></p:sld>");
        String text = parse(file, PPTXParser.class);
        assertTrue(text, text.contains("first slide") && text.contains("third slide"));
    }

    @Test
    public void parsesXls() throws Exception {
        File file = folder.newFile("a.xls");
        // Both resources close after write, so the file is complete before it is parsed.
        try (HSSFWorkbook book = new HSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            book.createSheet("s").createRow(0).createCell(0).setCellValue("hello xls");
            book.write(out);
        }
        assertTrue(parse(file, XLSParser.class).contains("hello xls"));
    }

    @Test
    public void parsesPpt() throws Exception {
        File file = folder.newFile("a.ppt");
        try (HSLFSlideShow show = new HSLFSlideShow(); OutputStream out = new FileOutputStream(file)) {
            show.createSlide().createTextBox().setText("hello ppt");
            show.write(out);
        }
        assertTrue(parse(file, PPTParser.class).contains("hello ppt"));
    }

    @Test
    public void parsesDoc() throws Exception {
        File file = folder.newFile("a.doc");
        // The Word text and its tables go in as two separate streams, named WordDocument and
        // 1Table.
        try (POIFSFileSystem fs = new POIFSFileSystem(); OutputStream out = new FileOutputStream(file)) {
            byte[][] streams = wordStreams("hello doc\r");
            fs.createDocument(new ByteArrayInputStream(streams[0]), "WordDocument");
            fs.createDocument(new ByteArrayInputStream(streams[1]), "1Table");
            fs.writeFilesystem(out);
        }
        assertTrue(parse(file, DocParser.class).contains("hello doc"));
    }

    /**
     * The smallest Word 97 document: a file information block, one text piece of 8-bit text at
     * 512, one section, one paragraph and one run (formatted disk pages 2 and 3), and a table
     * stream with an empty style sheet, the piece table and the document properties.
     */
    private static byte[][] wordStreams(String text) {
        // fc is the byte offset of the text in the main stream. The text is written one byte per
        // character, so the text spans fc to fc + n, which is 512 to 522 for "hello doc\r".
        int fc = 512;
        int n = text.length();
        ByteBuffer main = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer table = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
        main.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(10, (short) 0x0200)
            .putShort(12, (short) 0xBF).putShort(32, (short) 14).putShort(62, (short) 22)
            .putInt(64, 2048).putInt(76, n).putShort(152, (short) 93);
        // Each row is {index, offset, length}. The loop writes the offset at 154 + 8 * index and
        // the length four bytes later. For example, {6, 300, 20} puts 300 at 202 and 20 at 206.
        // The offsets 64, 300, 340 and 360 are where the table writes below land.
        int[][] fcLcb = {{1, 0, 20}, {6, 300, 20}, {12, 360, 12}, {13, 340, 12}, {15, 200, 0}, {31, 1024, 500},
            {33, 64, 21}};
        for (int[] entry : fcLcb) {
            main.putInt(154 + 8 * entry[0], entry[1]).putInt(158 + 8 * entry[0], entry[2]);
        }
        table.putShort(0, (short) 18).putShort(4, (short) 10);
        // The value at 79 is computed from fc. Moving the text therefore only needs fc changed
        // here and in the ranges below.
        table.put(64, (byte) 2).putInt(65, 16).putInt(69, 0).putInt(73, n).putInt(79, fc * 2 | 0x40000000);
        // A single range 0..n, since the whole text is one piece.
        table.putInt(300, 0).putInt(304, n).putInt(310, -1);
        // The 2 and 3 after each fc..fc+n range match the blocks written at 1024 (2 × 512) and
        // 1536 (3 × 512) in the main stream.
        table.putInt(340, fc).putInt(344, fc + n).putInt(348, 2);
        table.putInt(360, fc).putInt(364, fc + n).putInt(368, 3);
        // 1535 and 2047 are the last bytes of the 512-byte blocks that start at 1024 and 1536.
        main.putInt(1024, fc).putInt(1028, fc + n).put(1032, (byte) 128).put(1281, (byte) 1).put(1535, (byte) 1);
        main.putInt(1536, fc).putInt(1540, fc + n).put(2047, (byte) 1);
        // The header writes above end at byte 426 (154 + 8 * 33 + 8), so the text at 512 overlaps
        // nothing, and it ends well before the block at 1024.
        main.position(fc);
        // US_ASCII gives one byte per character, which keeps n bytes equal to n characters. Any
        // non-ASCII character would be written as '?'.
        main.put(text.getBytes(StandardCharsets.US_ASCII));
        return new byte[][] {main.array(), table.array()};
    }
}
