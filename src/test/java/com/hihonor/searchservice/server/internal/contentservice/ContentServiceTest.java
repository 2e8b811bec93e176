/*
 * Starts ContentService under Robolectric and calls it through the IContentServiceCall proxy, so
 * every request is written to a Parcel and read back by the service's stub. Helpers write a docx,
 * a PDF, a zip and a 7z file into the cache folder; inputFile takes their paths and a
 * StatusMultiMediaEntity and returns JSON with totalCount, successCount and one results item per
 * file. Documents come back as their text and archives as the name of their single entry, while an
 * unsupported extension fails with an error message.
 */
package com.hihonor.searchservice.server.internal.contentservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.searchservice.server.internal.contentservice.service.ContentService;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import net.sf.sevenzipjbinding.IOutCreateArchive7z;
import net.sf.sevenzipjbinding.IOutCreateCallback;
import net.sf.sevenzipjbinding.IOutItem7z;
import net.sf.sevenzipjbinding.ISequentialInStream;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.impl.OutItemFactory;
import net.sf.sevenzipjbinding.impl.RandomAccessFileOutStream;
import net.sf.sevenzipjbinding.util.ByteArrayStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Binds ContentService as its client does and parses documents of each kind through IContentServiceCall.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentServiceTest {
    private IContentServiceCall service;

    private File dir;

    @Before
    public void setUp() {
        ContentService contentService = Robolectric.setupService(ContentService.class);
        // onBind is called directly to get the service's binder, without going through a real
        // bind.
        IBinder binder = contentService.onBind(new Intent());
        // the service runs in its own process: calls reach it as parcels, through the proxy
        service = IContentServiceCall.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Because this wrapper Binder has no local interface attached, asInterface returns
                // the proxy rather than the stub itself, and each call is forwarded as a real
                // transaction.
                return binder.transact(code, data, reply, flags);
            }
        });
        dir = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @Test
    public void parsesDocxPdfZipAnd7z() throws Exception {
        // A docx is a zip holding word/document.xml, and one paragraph with one run of text is
        // enough for the parser to find.
        String docx = zip("report.docx", "word/document.xml",
                "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                        + "<w:p><w:r><w:t>quarterly report</w:t></w:r></w:p></w:body></w:document>");
        String pdf = pdf("invoice.pdf", "invoice total");
        String zip = zip("notes.zip", "notes/todo.txt", "buy milk");
        String sevenZip = sevenZip("photos.7z", "list.txt", "beach");

        StatusMultiMediaEntity entity = new StatusMultiMediaEntity();
        entity.setCallingPkg("com.hihonor.filemanager");
        // Results come back in the order of the path list, which the index-based checks below rely
        // on.
        String json = service.inputFile(Arrays.asList(docx, pdf, zip, sevenZip), entity);

        JsonObject result = JsonParser.parseString(json).getAsJsonObject();
        assertEquals(4, result.get("totalCount").getAsInt());
        assertEquals(4, result.get("successCount").getAsInt());
        JsonArray items = result.getAsJsonArray("results");
        assertTrue(content(items, 0).contains("quarterly report"));
        assertTrue(content(items, 1).contains("invoice total"));
        assertEquals("todo.txt", content(items, 2));
        assertEquals("list.txt", content(items, 3));
    }

    @Test
    public void unknownFileTypeIsNotParsed() throws Exception {
        File file = new File(dir, "data.xyz");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        // A null entity is accepted here; the .xyz extension has no parser, so the single result
        // is marked unsuccessful.
        String json = service.inputFile(Collections.singletonList(file.getPath()), null);

        JsonObject result = JsonParser.parseString(json).getAsJsonObject();
        assertEquals(0, result.get("successCount").getAsInt());
        JsonObject item = result.getAsJsonArray("results").get(0).getAsJsonObject();
        assertFalse(item.get("success").getAsBoolean());
        assertEquals("parser is null", item.get("errMessage").getAsString());
    }

    /**
     * Asserts that the item succeeded before its content is read, with the whole item as the
     * message so that a failure shows its error text.
     */
    private static String content(JsonArray items, int index) {
        JsonObject item = items.get(index).getAsJsonObject();
        assertTrue(item.toString(), item.get("success").getAsBoolean());
        return item.get("content").getAsString();
    }

    private String zip(String name, String entry, String text) throws IOException {
        File file = new File(dir, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file.getPath();
    }

    private String pdf(String name, String text) throws IOException {
        // PDFBox on Android must load its resources from the app before standard fonts such as
        // Helvetica can be used.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        File file = new File(dir, name);
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                stream.beginText();
                stream.setFont(PDType1Font.HELVETICA, 12);
                // Offsets are in PDF points from the page's lower-left corner, so a y of 700 puts
                // the line near the top of a default page.
                stream.newLineAtOffset(50, 700);
                stream.showText(text);
                stream.endText();
            }
            document.save(file);
        }
        return file.getPath();
    }

    private String sevenZip(String name, String entry, String text) throws Exception {
        File file = new File(dir, name);
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw");
             IOutCreateArchive7z archive = SevenZip.openOutArchive7z()) {
            // Builds an archive with a single item; the callback describes item 0 by its path and
            // size and supplies its bytes.
            archive.createArchive(new RandomAccessFileOutStream(raf), 1, new IOutCreateCallback<IOutItem7z>() {
                @Override
                public void setOperationResult(boolean ok) {
                }

                @Override
                public void setTotal(long total) {
                }

                @Override
                public void setCompleted(long complete) {
                }

                @Override
                public IOutItem7z getItemInformation(int index, OutItemFactory<IOutItem7z> factory) {
                    IOutItem7z item = factory.createOutItem();
                    // The declared size equals the length of the byte array that getStream hands
                    // over for this item.
                    item.setDataSize((long) data.length);
                    item.setPropertyPath(entry);
                    return item;
                }

                @Override
                public ISequentialInStream getStream(int index) {
                    return new ByteArrayStream(data, true);
                }
            });
        }
        return file.getPath();
    }
}
