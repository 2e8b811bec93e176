/*
 * Checks the beta upload provider: opening its index URI returns a zip at once whose first entry
 * is EXCEEDS_LIMIT.txt, while in the background the index folder is zipped, encrypted and written
 * to the BetaClub attach path. The test plants a one-file segment under a domain folder, polls
 * until the upload has content and temp.zip is gone, then decrypts the upload and lists its
 * entries. tearDown removes the segment, the domain folder if this test made it, index.zip, the
 * upload and any upload folders left empty.
 */
package com.hihonor.searchservice.server.controller.dfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.hihonor.searchservice.server.controller.dfx.betaupload.UploadIndexProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The beta upload reads a placeholder zip at once, and the index is zipped and encrypted for upload behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadIndexProviderTest {
    private static final String AUTHORITY = "com.hihonor.searchservice.server.controller.dfx.betaupload.UploadIndexProvider";

    private static final File INDEX = new File("/data/user_de/0/com.hihonor.searchservice/files/index");

    private static final File UPLOAD = new File("/storage/emulated/0/Honor/BetaClub/Temp/attach/.nomedia/SmartSearch.zip");

    private final File domain = new File(INDEX, "com.hihonor.videoeditor");

    private final File segment = new File(domain, "upload_test_segment");

    private boolean madeDomain;

    @After
    public void tearDown() {
        segment.delete();
        if (madeDomain) {
            domain.delete();
        }
        new File(INDEX, "index.zip").delete();
        UPLOAD.delete();
        // the upload folders, as far as they are left empty
        File dir = UPLOAD.getParentFile();
        // Climbs from the upload's folder, deleting each level, until a delete fails on a
        // non-empty folder or the walk reaches the folder named 0, so storage above that level is
        // left alone.
        while (!"0".equals(dir.getName()) && dir.delete()) {
            dir = dir.getParentFile();
        }
    }

    @Test
    public void openFileGivesZipThenEncryptsIndex() throws Exception {
        // Recorded so that tearDown removes the domain folder only if this test created it.
        madeDomain = !domain.exists() && domain.mkdirs();
        Files.write(segment.toPath(), "segment".getBytes(StandardCharsets.UTF_8));
        UPLOAD.delete();
        // The provider is set up only after the segment exists and any older upload is gone, so
        // the archive it builds reflects this run.
        Robolectric.setupContentProvider(UploadIndexProvider.class, AUTHORITY);

        try (ParcelFileDescriptor fd = RuntimeEnvironment.getApplication().getContentResolver()
                .openFileDescriptor(Uri.parse("content://" + AUTHORITY + "/index"), "r");
             ZipInputStream zip = new ZipInputStream(new FileInputStream(fd.getFileDescriptor()))) {
            // The descriptor is read straight away, and its first entry being EXCEEDS_LIMIT.txt
            // shows that the caller receives this small zip rather than the index itself.
            assertEquals("EXCEEDS_LIMIT.txt", zip.getNextEntry().getName());
        }

        File tempZip = new File(INDEX, "temp.zip");
        // Waits up to 100 rounds of 100 ms, about 10 s, for the background work; it stops once the
        // upload is non-empty and temp.zip has been removed.
        for (int i = 0; i < 100 && (UPLOAD.length() == 0 || tempZip.exists()); i++) {
            Thread.sleep(100);
        }
        // Decrypts with AES in CBC mode with PKCS5 padding and a fixed key and IV; doFinal throws,
        // failing the test, unless the upload was encrypted with the same pair.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec("YOUR_AES_KEY_PLACEHOLDER_32BYTES".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("searchservice123".getBytes(StandardCharsets.UTF_8)));
        byte[] zipped = cipher.doFinal(Files.readAllBytes(UPLOAD.toPath()));
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipped))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        // Entry names are relative to the index folder, so the segment appears as its domain
        // folder plus file name; the message lists every name on failure.
        assertTrue(names.toString(), names.contains("com.hihonor.videoeditor/upload_test_segment"));
    }
}
