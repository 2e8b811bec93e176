package com.hihonor.searchservice;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Surefire listener: the app keeps its data under its device path, which many test classes share in one JVM; what
 * the run created there is removed when the run ends.
 */
public class DeviceDirsCleanup extends RunListener {
    private File created;

    @Override
    public void testRunStarted(Description description) {
        File dir = new File("/data/user_de/0/com.hihonor.searchservice");
        // Climbs to the outermost folder of the path that is missing.
        while (dir.getParentFile() != null && !dir.getParentFile().exists()) {
            dir = dir.getParentFile();
        }
        // If the path already exists, nothing is recorded, so data that predates the run is never
        // deleted.
        created = dir.exists() ? null : dir;
    }

    @Override
    public void testRunFinished(Result result) throws IOException {
        if (created == null || !created.exists()) {
            return;
        }
        try (Stream<Path> paths = Files.walk(created.toPath())) {
            // Reverse order deletes children before their parents, so each folder is empty when
            // its turn comes.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
