package com.hihonor.searchservice.server.controller.tasker;

import android.content.Context;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTask;
import com.hihonor.searchservice.basic.server.controller.tasker.IndexTaskStatus;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.transport.DocumentItem;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.cloudsync.LoadBlackWhitelistUtil;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.StorageVolumeUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.index.IFile;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.systemserver.searchservice.bean.FileTypeBlacklist;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Walks every storage volume and adds the folders and files that are not yet in the file domain.
 * Hidden entries, blacklisted folders and blacklisted file types are skipped. A finished scan
 * records its time under "last_fulldisk_scan_time", which FullDiskFileIndexTaskTrigger reads.
 */
public class FullDiskFileIndexTask extends IndexTask<String> {
    static final String FILE_DOMAIN = "com.hihonor.searchservice.file";

    private static final String TAG = "FullDiskFileIndexTask";

    /**
     * Bounds memory on a large volume. The final partial batch is written after the walk.
     */
    private static final int BATCH_SIZE = 200;

    private volatile boolean isStopped;

    public FullDiskFileIndexTask() {
    }

    public FullDiskFileIndexTask(String pkgName) {
        super(pkgName, "full_disk_file_type", 1);
        this.taskItems = new ArrayList<>();
    }

    @Override
    public IndexTaskStatus run() {
        isStopped = false;
        Context context = EnvUtil.getInstance().getContext();
        scan(searchServiceCore, StorageVolumeUtils.getStorageVolumePaths(context, null), false, () -> isStopped);
        // The time is recorded only after a complete walk, so a stopped walk leaves the previous
        // time in place.
        if (isStopped) {
            return IndexTaskStatus.REMAIN;
        }
        // apply writes asynchronously, so SUCCEED is returned without waiting for the disk.
        context.getSharedPreferences("task_trigger", Context.MODE_MULTI_PROCESS).edit()
                .putLong("last_fulldisk_scan_time", System.currentTimeMillis()).apply();
        return IndexTaskStatus.SUCCEED;
    }

    @Override
    public boolean canRun() {
        return true;
    }

    @Override
    public void stop() {
        isStopped = true;
    }

    /**
     * Walks the roots and writes what it finds in batches. Without content, new entries are
     * inserted and existing ones are left as they are; with content, only the files whose content
     * can be parsed are written with their file (merged into an existing entry, or added when the
     * plain scan has not reached it yet), so the core queues a content parse for each.
     */
    public static void scan(SearchServiceCore core, Collection<String> roots, boolean withContent, BooleanSupplier stopped) {
        // Entries are written as the service itself, not as the apps that own the files.
        ClientInfo clientInfo = IndexTaskUtils.getClientInfo("com.hihonor.searchservice", UserUtils.getCurrentUserId());
        // Without a cloud-sync list, the file observers' lists apply: defaults, or what ConfigManager's broadcast delivers.
        String user = String.valueOf(UserUtils.getCurrentUserId());
        // Both lists are read once per walk, so changes made during a walk apply from the next
        // walk on.
        Set<String> folderBlacklist = LoadBlackWhitelistUtil.loadBlackList().orElseGet(
                () -> com.hihonor.systemserver.searchservice.util.LoadBlackWhitelistUtil.loadBlacklist(user));
        List<FileTypeBlacklist> typeBlacklist = LoadBlackWhitelistUtil.loadFileTypeBlacklist().orElseGet(
                () -> com.hihonor.systemserver.searchservice.util.LoadBlackWhitelistUtil.loadFileTypeBlacklist(user));
        List<IndexData> batch = new ArrayList<>();
        Deque<File> folders = new ArrayDeque<>();
        // push and pop make the deque a stack. The walk is depth-first, and the last root given is
        // walked first.
        roots.forEach(root -> folders.push(new File(root)));
        int count = 0;
        // A stop ends the walk, but the pending batch is still written below.
        while (!folders.isEmpty() && !stopped.getAsBoolean()) {
            File[] children = folders.pop().listFiles();
            // listFiles returns null for a path that is not a readable directory, for example one
            // that vanished mid-walk. Such a path is skipped.
            if (children == null) {
                continue;
            }
            for (File child : children) {
                String path = child.getAbsolutePath();
                // A skipped folder is never pushed, so everything under it is skipped too. The
                // blacklist matches the exact absolute path.
                if (child.isHidden() || folderBlacklist.contains(path)) {
                    continue;
                }
                // Folders are always pushed so their files are reached. They are added as entries
                // only in the plain walk.
                if (child.isDirectory()) {
                    folders.push(child);
                    if (!withContent) {
                        batch.add(buildIndexData(path, false));
                    }
                } else if (FileUtils.isValidFile(path, typeBlacklist)
                        && (!withContent || FileUtils.isSupportParseContent(path))) {
                    // Blacklisted file types are dropped in both modes. The content walk also
                    // drops files it cannot parse.
                    batch.add(buildIndexData(path, withContent));
                }
                // Checked after every child, and each child adds at most one entry, so a batch
                // never grows past 200.
                if (batch.size() >= BATCH_SIZE) {
                    count += write(core, clientInfo, batch, withContent);
                }
            }
        }
        // Writes the remainder, including after a stop.
        count += write(core, clientInfo, batch, withContent);
        DSLog.it(TAG, "scan %d roots, written %d, content %s", roots.size(), count, withContent);
    }

    /**
     * Returns how many ids the core reports as written. A null id list counts as 0.
     */
    private static int write(SearchServiceCore core, ClientInfo clientInfo, List<IndexData> batch,
            boolean withContent) {
        if (batch.isEmpty()) {
            return 0;
        }
        // The caller's list is cleared before the core call, so it is empty again even if the
        // write throws.
        List<IndexData> data = new ArrayList<>(batch);
        batch.clear();
        // index with true merges into an existing entry or adds a new one. insert leaves existing
        // entries as they are.
        List<String> ids = withContent ? core.index(clientInfo, FILE_DOMAIN, data, true).successIds()
                : core.insert(clientInfo, FILE_DOMAIN, data).successIds();
        return ids == null ? 0 : ids.size();
    }

    /**
     * The file-domain document of a path; with content it carries the file, for content parsing.
     */
    public static DocumentItem buildIndexData(String filePath, boolean withContent) {
        // The plain fields come from RootDirFileIndexTask, so both tasks build the same document
        // for a path.
        DocumentItem indexData = RootDirFileIndexTask.buildIndexData(filePath);
        if (withContent) {
            indexData.setFile(new IFile(filePath, true));
        }
        return indexData;
    }
}
