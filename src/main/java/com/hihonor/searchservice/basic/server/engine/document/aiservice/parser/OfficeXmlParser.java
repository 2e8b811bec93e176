/*
 * Base for parsers that read text out of XML parts stored inside a zip archive. beforeParse adds a
 * size cap, opens the file as a ZipFile and creates one XmlPullParser, which every later method
 * reuses through setInput. Subclasses pick entries with parserMultiZipEntry: each match either has
 * its spreadsheet-style text appended straight to content, or is collected into a numbered map
 * that the subclass reads in its own order. Subclasses can also run parserXml with their own tag
 * lists. Closing zipFile is left to the subclass's closeParse.
 */
package com.hihonor.searchservice.basic.server.engine.document.aiservice.parser;

import com.hihonor.searchservice.common.util.FileUtils;
import com.hihonor.searchservice.common.util.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class OfficeXmlParser extends AbstractFileParser {
    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes; a file one byte longer is rejected before the zip is
     * opened.
     */
    private static final int MAX_FILE_SIZE = 1024 * 1024 * 100;
    private static final String VULNERABLE_DIRECTORY = "../";
    private static final String QNAME_T = "t";
    private static final String QNAME_C = "c";
    private static final String QNAME_SI = "si";
    private static final String QNAME_F = "f";
    private static final String QNAME_V = "v";
    private static final String QNAME_SHEET = "sheet";
    private static final String ATTR_NAME = "name";
    private static final String ILLEGAL_FORMULA = "#DIV/0!";

    protected ZipFile zipFile = null;
    protected XmlPullParser xmlPullParser = null;

    @Override
    protected void beforeParse(String filePath) throws IOException,
            XmlPullParserException, FileSizeExceedException {
        super.beforeParse(filePath);
        if (new File(filePath).length() > MAX_FILE_SIZE) {
            throw new FileSizeExceedException("size of file exceed threshold: 100M");
        }
        this.zipFile = new ZipFile(this.file);
        this.xmlPullParser = genXmlPullParser();
    }

    protected void parserMultiZipEntry(String prefix, String pattern,
                                       Map<Integer, ZipEntry> zipEntryMap) throws RuntimeException, IOException,
            XmlPullParserException {
        for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
            ZipEntry zipEntry = entries.nextElement();
            String name = zipEntry.getName();
            // Entries with empty names or names containing "../" are skipped and contribute no
            // text.
            if (TextUtils.isEmpty(name) || name.contains(VULNERABLE_DIRECTORY)) {
                continue;
            }
            // Pattern.matches requires the whole entry name to match the regex, not just part of
            // it.
            if (Pattern.matches(pattern, name)) {
                // With a map, the key is what remains after removing prefix (treated as a regex)
                // and ".xml": prefix "sheet" and name "sheet3.xml" give key 3. A non-numeric
                // remainder makes Integer.valueOf throw NumberFormatException, an
                // IllegalArgumentException that MultiFileParser answers by trying another parser;
                // for a repeated key, the last entry is kept.
                if (zipEntryMap == null) {
                    String text = parserXLSXZipEntry(zipEntry);
                    this.content.append(text);
                } else {
                    zipEntryMap.put(Integer.valueOf(name.replaceAll(prefix, "")
                            .replaceAll("[.]xml", "")), zipEntry);
                }
            }
        }
    }

    protected String parserXLSXZipEntry(ZipEntry zipEntry) throws IOException,
            RuntimeException, XmlPullParserException {
        InputStream in = null;
        try {
            in = this.zipFile.getInputStream(zipEntry);
            return parserXLSXXml(in);
        } finally {
            // The stream is closed even when parsing throws, while the ZipFile stays open for
            // further entries.
            FileUtils.closeQuietly(in);
        }
    }

    protected String parserXml(InputStream in, String[] startTags,
                               String[] endTags) throws XmlPullParserException, IOException {
        if (in == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // setInput resets the shared parser, so parserXml and parserXLSXXml must not run
        // interleaved on one instance.
        this.xmlPullParser.setInput(in, "UTF-8");
        for (int eventType = this.xmlPullParser.getEventType();
             eventType != XmlPullParser.END_DOCUMENT;
             eventType = this.xmlPullParser.next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // parserStartTag's nextText leaves the parser on this element's END_TAG and
                    // the loop's next() moves past it, so an element consumed as a start tag never
                    // reaches the END_TAG branch.
                    result.append(parserStartTag(this.xmlPullParser.getName(), startTags));
                    break;
                case XmlPullParser.END_TAG:
                    // Adds one space for each endTags entry that ends with this element name, so
                    // text from neighbouring blocks does not run together.
                    result.append(parserEndTag(this.xmlPullParser.getName(), endTags));
                    break;
                default:
                    break;
            }
        }
        return result.toString();
    }

    private XmlPullParser genXmlPullParser() throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        return factory.newPullParser();
    }

    private String parserXLSXXml(InputStream in) throws XmlPullParserException, IOException {
        if (in == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        xmlPullParser.setInput(in, "UTF-8");
        // true while inside a cell whose value is a formula result
        boolean flag = false;
        for (int eventType = xmlPullParser.getEventType();
             eventType != XmlPullParser.END_DOCUMENT;
             eventType = xmlPullParser.next()) {
            // Example: <c r="A1"><v>5</v></c> sets the flag at c, appends 5 at v and a space when
            // c closes, giving "5 ". With t="s" on c, the flag stays false and the v text is
            // skipped. With <c t="str"><f>..</f><v>x</v></c>, the f start sets the flag again, so
            // x is kept.
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String qName = xmlPullParser.getName();
                    int count = xmlPullParser.getAttributeCount();
                    // The text of every t element is appended wherever it sits; nextText throws
                    // XmlPullParserException if t holds child elements.
                    if (QNAME_T.equals(qName)) {
                        result.append(xmlPullParser.nextText());
                    }
                    if (flag && QNAME_V.equals(qName)) {
                        String formulaResult = xmlPullParser.nextText();
                        // Formula results equal to the literal #DIV/0! are dropped; other v values
                        // inside a flagged cell are kept.
                        if (!ILLEGAL_FORMULA.equals(formulaResult)) {
                            result.append(formulaResult);
                        }
                    }
                    if (QNAME_SHEET.equals(qName)) {
                        result.append(parserSheet(count));
                    }
                    if (QNAME_F.equals(qName)) {
                        flag = true;
                    }
                    if (QNAME_C.equals(qName)) {
                        flag = parserQNameC(count);
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    String qName = xmlPullParser.getName();
                    // Each closing si adds a space between the texts of consecutive si elements.
                    if (QNAME_SI.equals(qName)) {
                        result.append(" ");
                    }
                    // A flagged cell closes with a space and clears the flag, so a v that comes
                    // later outside a flagged cell is ignored.
                    if (flag && QNAME_C.equals(qName)) {
                        result.append(" ");
                        flag = false;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return result.toString();
    }

    private String parserStartTag(String qName, String[] tags) throws XmlPullParserException, IOException {
        StringBuilder result = new StringBuilder();
        for (String tag : tags) {
            // List each tag only once: a second match would call nextText while the parser already
            // sits on END_TAG, which throws XmlPullParserException.
            if (tag.equals(qName)) {
                String text = this.xmlPullParser.nextText();
                if (text != null) {
                    result.append(text);
                }
            }
        }
        return result.toString();
    }

    private String parserEndTag(String qName, String[] tags) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String tag : tags) {
            if (tag.endsWith(qName)) {
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }

    private String parserSheet(int count) {
        StringBuilder result = new StringBuilder();
        // Copies only attributes named name, each followed by a space; a sheet element without one
        // adds nothing.
        for (int i = 0; i < count; i++) {
            if (ATTR_NAME.equals(this.xmlPullParser.getAttributeName(i))) {
                result.append(this.xmlPullParser.getAttributeValue(i)).append(" ");
            }
        }
        return result.toString();
    }

    private boolean parserQNameC(int count) {
        boolean flag = true;
        // Any attribute named t clears the flag; a c element with no attributes returns true.
        for (int i = 0; i < count; i++) {
            if (QNAME_T.equals(this.xmlPullParser.getAttributeName(i))) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * ZipEntryNullException
     */
    public class ZipEntryNullException extends Exception {
        public ZipEntryNullException(String message) {
            super(message);
        }
    }
}
