/*
 * Restores cloned search data on the receiving device of a device-to-device transfer. cloneStart
 * reports this device's version, abilities and local models. backupRecoverStart rebuilds the
 * shared item cache from the sender's extra data and answers with the URIs and files it accepts.
 * insert, bulkInsert, openFile and update then receive database rows, shared-preference values and
 * zip packages. backupRecoverComplete finishes on a worker thread: it indexes cloned photo rows
 * per domain, merges the cloned file index, moves model files into the user's index directory,
 * then clears the cache and clone directory. callingPkg decides each photo row's clone tag and
 * whether image labels are remapped, so it must be set before rows arrive.
 */
package com.hihonor.searchservice.server.clone;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.hihonor.searchservice.basic.server.SearchServiceCore;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.transport.IndexSchemaType;
import com.hihonor.searchservice.common.transport.PhotoItem;
import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.StringUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.clone.data.CloneItemCache;
import com.hihonor.searchservice.server.clone.data.FileItemBean;
import com.hihonor.searchservice.server.clone.data.ItemBean;
import com.hihonor.searchservice.server.clone.data.KvItemBean;
import com.hihonor.searchservice.server.clone.util.CloneUtil;
import com.hihonor.searchservice.server.clone.util.FileUtil;
import com.hihonor.searchservice.server.clone.util.ZipUtil;
import com.hihonor.searchservice.server.internal.contentservice.database.dao.CvStatusDao;
import com.hihonor.searchservice.server.internal.contentservice.database.manager.ContentParseDbManager;
import com.hihonor.searchservice.server.internal.contentservice.database.po.CvStatus;
import com.hihonor.searchservice.server.internal.contentservice.database.po.ImageCollection;
import com.hihonor.searchservice.server.internal.contentservice.database.po.OcrResult;
import com.hihonor.searchservice.server.internal.contentservice.database.po.meta.MultiMedia;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.DeviceUtil;
import com.hihonor.smartsearch.Smartsearch;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.response.IndexResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Clone restore handling on the new device
 */
public class NewPhone extends ClonePhone {
    private static final String TAG = "SearchServiceNewPhone";

    /**
     * Joins each media row to its OCR text and second-level labels by hash. The left joins keep
     * photos that have no OCR or label row, and a photo appears once per matching OCR and label
     * row. Only cloned rows (tag 1 or 2) are selected. The string ends inside a where clause
     * because index() appends an extra "and" condition to it.
     */
    private static final String PHOTO_INDEX_SQL = "select a.file_id, a.file_path, a.hash, a.callingPkg, "
            + "a.datetaken, a.item_id, b.ocr_text, b.prob, c.sub_label, c.prob from multi_media as a left join "
            + "ocr_result as b on b.hash = a.hash left join image_collection as c on c.hash = a.hash "
            + "where (a.clone_tag = 1 or a.clone_tag = 2)";

    /**
     * Same join as PHOTO_INDEX_SQL but limited to tag 2, the tag given to rows that arrive while
     * callingPkg is the lens package.
     */
    private static final String PHOTO_FROM_LENS_INDEX_SQL = "select a.file_id, a.file_path, a.hash, a.callingPkg, "
            + "a.datetaken, a.item_id, b.ocr_text, b.prob, c.sub_label, c.prob from multi_media as a left join "
            + "ocr_result as b on b.hash = a.hash left join image_collection as c on c.hash = a.hash "
            + "where a.clone_tag = 2";

    /**
     * Subdirectory under the user's index directory that copyModels fills.
     */
    private static final String ASSET_MODEL_DIR = "model";

    /**
     * Caller identifiers whose photos are indexed under the notepad package instead of their own.
     * index() checks this set against each domain and makePhotoItemFrom checks it against each
     * row's callingPkg column.
     */
    private static final Set<String> NOTE_PAD_AUTH = new HashSet<>(
        Arrays.asList("926f886ee90972ad293ae1c6a38ff3e27c85c4623b6887e1a225faddc44396e4",
            "5fe03bdc7c0efacc8e52a45f504bd80a9d4a5f602d6828632437260dbf6c190f"));

    /**
     * Decides the clone tag of multi_media rows in both insert paths, 1 for the search service
     * package and 2 for the lens package. Any other value, including null, assigns no tag here and
     * skips label remapping.
     */
    private String callingPkg;

    /**
     * Loaded from oldLabel.json on the first remap and kept for the life of this object.
     */
    private Map<String, String> labelMap;

    /**
     * Key for a first-level label: the category id truncated to int, so category 3 gives
     * "tag_one_3".
     */
    private String oneTagFormat = "tag_one_%s";

    /**
     * Key for a second-level label: one comma-separated entry of subLabel, so "12" gives
     * "tag_two_12".
     */
    private String twoTagFormat = "tag_two_%s";

    public void setCallingPkg(String callingPkg) {
        this.callingPkg = callingPkg;
    }

    /**
     * 迁移老设备照片模型文件
     *
     * @param beforePath 老设备模型存储路径
     * @param afterPath 新设备模型目标路径
     * @return 照片模型文件移动是否成功
     */
    public static boolean copyFile(String beforePath, String afterPath) {
        // 标志位记录模型迁移是否成功
        AtomicBoolean copyFlag = new AtomicBoolean(false);
        // Kept apart from copyFlag because each later success sets copyFlag back to true. If file
        // A fails and file B then moves, copyFlag ends true but moveFailed is true, so the result
        // is false.
        AtomicBoolean moveFailed = new AtomicBoolean(false);
        // 递归移动模型文件
        try {
            Path sourcePath = Paths.get(beforePath);
            Path targetPath = Paths.get(afterPath);
            // Files.walk visits the whole tree, so files in nested subdirectories are moved as
            // well. Directories are filtered out and stay behind, empty once their files are gone.
            Files.walk(sourcePath)
                    .filter(Files::isRegularFile)
                    .forEach(
                            file -> {
                                // Files are moved, not copied, so the source tree is emptied as it
                                // goes. The result is true only when every file moved, and it
                                // stays false when there are no regular files.
                                try {
                                    // 使用move方法移动文件
                                    Path target = targetPath.resolve(sourcePath.relativize(file));
                                    // The relative path can be nested: source/a/b.bin becomes
                                    // target/a/b.bin, so a/ must exist under the target before the
                                    // move.
                                    Files.createDirectories(target.getParent());
                                    // Without options Files.move throws if the target already
                                    // exists, and that case is counted as a failed move.
                                    Files.move(file, target);
                                    copyFlag.set(true);
                                } catch (IOException e) {
                                    DSLog.it(TAG, "BCModel:" + beforePath + ",move failed!");
                                    copyFlag.set(false);
                                    moveFailed.set(true);
                                }
                            });
        } catch (IOException e) {
            // Reached when the walk cannot start, for example when the source path does not exist.
            // copyFlag is false, so the result is false.
            DSLog.it(TAG, "BCModel:" + beforePath + ",move failed!");
            copyFlag.set(false);
        }
        return copyFlag.get() && !moveFailed.get();
    }

    /**
     * Every value in ability_info is a string: the app version code, the two support flags (always
     * "true") and the Lucene version.
     */
    @Override
    public Bundle cloneStart(Bundle data) {
        // 新设备进行能力、模型及版本信息的传递功能
        DSLog.it(TAG, "new phone backup start");
        Bundle resultBundle = new Bundle();
        Bundle abilityInfo = new Bundle();
        abilityInfo.putString("version", String.valueOf(DeviceUtil.getVersionCode(getContext())));
        // 是否支持文件内容检索同步
        abilityInfo.putString("isSupportFileIndexClone", String.valueOf(Boolean.TRUE));
        abilityInfo.putString("luceneVersion", String.valueOf(getLuceneVersion()));
        // 是否支持剪切板同步
        abilityInfo.putString("isSupportClipClone", String.valueOf(Boolean.TRUE));
        // 传递模型
        String[] localModels = FileUtil.getLocalModel();
        // With no local models the key is omitted entirely, so the sender sees no model list
        // rather than an empty one.
        if (localModels.length > 0) {
            // binaryCategoryModelVersions为模型名称列表及对应模型版本，用户发起克隆上送检索服务当前设备的模型信息
            abilityInfo.putString("binaryCategoryModelVersions", JsonUtil.beanToJson(localModels));
        }
        resultBundle.putBundle("ability_info", abilityInfo);
        return resultBundle;
    }

    /**
     * 查询新设备是否支持克隆
     * @param method 克隆方法
     * @return 支持时返回空Bundle，否则返回null
     */
    @Override
    public Bundle cloneQuery(String method) {
        // Null signals that cloning is not supported and an empty bundle signals that it is.
        if (!isSupportClone(method)) {
            return null;
        }
        DSLog.it(TAG, "new device :" + method);
        return new Bundle();
    }

    /**
     * 判断新设备是否支持克隆
     * @param method 克隆方法
     * @return 是否支持克隆
     */
    @Override
    public boolean isSupportClone(String method) {
        // Only the exact, case-sensitive string "restore" passes. Calling equals on the literal
        // keeps a null method from throwing.
        if ("restore".equals(method)) {
            DSLog.it(TAG, "new device support clone");
            return true;
        }
        return false;
    }

    /**
     * 获取可以恢复的索引信息
     *
     * @param extras 克隆信息
     * @return 可以恢复的索引信息
     */
    public Bundle backupRecoverStart(Bundle extras) {
        Bundle resultBundle = new Bundle();
        // 判断可以恢复索引信息
        if (!isSupportRecover(extras)) {
            // Refused when extras are null or empty, or carry neither uri_list nor
            // openfile_uri_list.
            resultBundle.putBoolean("permit", false);
            return resultBundle;
        }
        // The cache is built once per object. A second call reuses the existing cache and ignores
        // its own extra_data.
        if (dataCache == null) {
            dataCache = new CloneItemCache();
            String extraData = extras.getString("extra_data");
            // 反序列化
            if (!TextUtils.isEmpty(extraData)) {
                // An empty extra_data leaves an empty cache, so the reply permits recovery but
                // lists nothing.
                dataCache.restoreFromExtraData(extraData);
            }
        }
        resultBundle.putBoolean("permit", true);
        ArrayList<String> uriList = dataCache.getStructuredList();
        if (!uriList.isEmpty()) {
            resultBundle.putStringArrayList("uri_list", uriList);
            // URI_LIST同样需要校验Count值
            resultBundle.putStringArrayList("uri_list_need_count", uriList);
            // 支持批量插入的list格式，拼接为"uri,bulksize",如"content://xxx/yyy,50"
            ArrayList<String> bulkUris = (ArrayList<String>) uriList.stream().map(uri -> uri.concat(",50"))
                    .collect(Collectors.toList());
            resultBundle.putStringArrayList("support_bulkInsert_uri_list", bulkUris);
        }
        ArrayList<String> fileList = dataCache.getFileList();
        if (!fileList.isEmpty()) {
            resultBundle.putStringArrayList("openfile_uri_list", fileList);
        }
        return resultBundle;
    }

    /**
     * 批量更新系统database
     *
     * @param uri 接口
     * @param values 更新值
     * @return 更新值长度
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // 先拿到数据表
        String tableName = checkTableName(getInnerUri(uri));
        // Empty when the inner URI is not exactly "domain/table" or names a table CloneUtil does
        // not know. Returning 0 reports that nothing was taken.
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        }
        // The returned count is the input length, not the rows written. Rows skipped for a null
        // path, an existing path or an empty hash still count: 50 values with 3 known paths return
        // 50 while 47 rows are inserted.
        int bulkCount = values.length;
        switch (tableName) {
            case "multi_media":
                // 构建更新值的List
                ArrayList<MultiMedia> multiMedias = new ArrayList<>(values.length);
                for (ContentValues value : values) {
                    String filePath = value.getAsString("file_path");
                    // A row without a path cannot be checked for duplicates, so it is dropped.
                    if (filePath == null) {
                        continue;
                    }
                    MultiMedia multiMedia = MultiMedia.fromContentValues(value);
                    // One lookup per row. A photo already on this device keeps its local row and
                    // the cloned one is discarded.
                    MultiMedia multiMediaOld = ContentParseDbManager.getInstance(getContext()).
                            getMultiMediaDao().queryByFilePath(filePath);
                    // 图库已经存在则不需要更新
                    if (multiMediaOld != null) {
                        continue;
                    }
                    // Tag 1 or 2 lets the later index queries find these rows.
                    // PHOTO_FROM_LENS_INDEX_SQL selects tag 2 alone.
                    if ("com.hihonor.searchservice".equals(callingPkg)) {
                        multiMedia.cloneTag = 1;
                    } else if ("com.hihonor.lens".equals(callingPkg)) {
                        multiMedia.cloneTag = 2;
                    }
                    multiMedias.add(multiMedia);
                }
                // One insert for the whole batch, run even when every row was skipped.
                ContentParseDbManager.getInstance(getContext()).getMultiMediaDao().insert(multiMedias);
                break;
            case "cv_status":
                // 构建更新图搜模型的值的List
                ArrayList<CvStatus> cvStatusList = new ArrayList<>(values.length);
                for (ContentValues value : values) {
                    String hash = value.getAsString("hash");
                    // Only rows with a non-empty hash are kept.
                    if (StringUtils.isNotEmpty(hash)) {
                        cvStatusList.add(CvStatus.fromContentValues(value));
                    }
                }
                // 批量删除旧值，批量插入新值
                CvStatusDao cvStatusDao = ContentParseDbManager.getInstance(getContext()).getCvStatusDao();
                // The delete must run before the insert on the same list. In the other order it
                // would remove the rows just written.
                cvStatusDao.deleteAll(cvStatusList);
                cvStatusDao.insert(cvStatusList);
                break;
            case "ocr_result":
                // 构建更新图片ocr结果的值的List
                ArrayList<OcrResult> ocrResultList = new ArrayList<>(values.length);
                for (ContentValues value : values) {
                    // Unlike multi_media, these rows are not filtered or checked for duplicates.
                    ocrResultList.add(OcrResult.fromContentValues(value));
                }
                // 批量插入更新值
                ContentParseDbManager.getInstance(getContext())
                        .getOcrResultDao()
                        .insert(ocrResultList);
                break;
            case "image_collection":
                // 构建更新图片二级分类的值的List
                ArrayList<ImageCollection> imageCollectionList = new ArrayList<>(values.length);
                for (ContentValues value : values) {
                    ImageCollection imageCollection = ImageCollection.fromContentValues(value);
                    // Lens labels are rewritten before the insert, so the stored subLabel holds
                    // mapped names rather than the sender's codes.
                    handleSubLabel(imageCollection);
                    imageCollectionList.add(imageCollection);
                }
                // 批量插入更新值
                ContentParseDbManager.getInstance(getContext())
                        .getImageCollectionDao()
                        .insert(imageCollectionList);
                break;
            // A known table with no case here writes nothing but still returns the full count.
            default:
                break;
        }
        return bulkCount;
    }

    /**
     * 数据插入完成（包括图库数据、图搜模型、图片OCR结果及图片二级分类结果），准备检索索引恢复
     *
     * @return Bundle
     */
    public Bundle backupRecoverComplete() {
        DSLog.it(TAG, "recover complete start");
        // The work runs on a new single-thread executor while the caller blocks on the future.
        // Steps run in order: photo indexing, file-index merge, model move, then cache and
        // directory cleanup.
        Future<Bundle> future =  Executors.newSingleThreadScheduledExecutor()
            .submit(() -> {
                // 创建索引
                index();
                // 合并克隆的文件索引
                try (Smartsearch smartSearch = new Smartsearch()) {
                    // Merges the cloned file index found at getFileCloneIndexPath into this user's
                    // file domain, matching documents on the "path" field through
                    // FileMergeFunction.
                    smartSearch
                            .mergeIndex(
                                    "com.hihonor.searchservice.file", String.valueOf(getUserId()),
                                    getFileCloneIndexPath(), "path", null,
                                    new FileMergeFunction());
                } catch (Exception e) {
                    // A failed merge is only logged. Model copying and cleanup still run
                    // afterwards.
                    DSLog.et(TAG, "backupRecover complete error is : %s", e.getMessage());
                }
                // 拷贝模型文件
                copyModels();
                // 删除缓存对象
                clear();
                // 删除克隆目录
                deleteClonePath();
                return new Bundle();
            });
        // Future.get with a timeout does not cancel the task. After 120 seconds the caller gets an
        // empty bundle while the worker may keep running.
        final int maxTime = 120;
        try {
            return future.get(maxTime, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            DSLog.et(TAG, "backupRecover complete error is : %s", e.getMessage());
            return new Bundle();
        } finally {
            DSLog.it(TAG, "recover complete end");
        }
    }

    /**
     * Adds only cloned documents whose path is not already indexed and leaves existing documents
     * as they are. With existing paths /a and /b and cloned paths /b and /c, only /c is inserted.
     */
    private static class FileMergeFunction
            implements Smartsearch.MergeFunction<List<IndexData>, List<IndexData>, Smartsearch.MergeIndexData> {

        @Override
        public Smartsearch.MergeIndexData apply(List<IndexData> from, List<IndexData> to) {
            // 通过to中的path判断文件是否存在
            Set<String> set =
                    to.stream().map(indexData -> indexData.getAsString("path"))
                            .collect(Collectors.toSet());
            // Documents with a null path are compared as null, so one existing null-path document
            // blocks every cloned null-path one.
            List<IndexData> insertList =
                    from.stream()
                            .filter(
                                    indexData ->
                                            !set.contains(indexData.getAsString("path")))
                            .collect(Collectors.toList());
            // 只插入不存在的索引
            return new Smartsearch.MergeIndexData(insertList, new ArrayList<>(), to);
        }
    }

    /**
     * 拷贝模型文件至检索服务
     */
    private void copyModels() {
        // 源照片模型目录
        String copyOldModelPath = getFileCloneModelPath();
        // Target is the per-user index directory plus "model"; each subdirectory of the cloned
        // model folder is mirrored beneath it.
        String newModelPath = FileUtils.getIndexDirectoryPath(UserUtils.getUserId())
                + File.separator + ASSET_MODEL_DIR;

        String[] oldModelList;
        // 老设备克隆过来的模型目录
        File oldModelFolder = new File(copyOldModelPath);
        // 新设备当前用户的模型目录
        File newModelFolder = new File(newModelPath);
        // If the model root cannot be created, no model is moved at all.
        if (!FileUtils.mkDir(newModelFolder)) {
            DSLog.it(TAG, "make new phone model dir fail");
            return;
        }
        // 老设备模型目录下的二级模型目录
        oldModelList = oldModelFolder.list();
        // list() returns null when the cloned model folder is missing or is not a directory.
        if (oldModelList == null || oldModelList.length == 0) {
            DSLog.it(TAG, "no old phone model need clone");
            return;
        }

        // 标志位记录二级模型迁移是否成功
        boolean copyFlag = false;
        // 遍历old模型二级目录
        for (String modelName : oldModelList) {
            // 老设备模型目录下的二级模型目录
            String beforePath = copyOldModelPath + File.separator + modelName;
            // 新设备模型目录下的目标二级目录
            String afterPath = newModelPath + File.separator + modelName;
            File oneFolder = new File(beforePath);
            // 创建新设备模型目录下二级目标模型目录
            if (!FileUtils.mkDir(new File(afterPath))) {
                DSLog.it(TAG, "make new phone binary category model dir fail");
                continue;
            }
            // 判断是否是目录且存在
            if (oneFolder.isDirectory() && oneFolder.exists()) {
                // copyFile moves files, so the cloned model tree is emptied as it goes.
                copyFlag = copyFile(beforePath, afterPath);
            }
            // The outcome is only logged; copyModels returns nothing to its caller.
            if (copyFlag) {
                DSLog.it(TAG, "BCModel:" + modelName + ",copy success!");
            } else {
                DSLog.it(TAG, "BCModel:" + modelName + ",copy failed!");
            }
        }
    }

    /**
     * open一个文件的时候使用
     *
     * @param uri uri路径
     * @param mode 读写模式
     * @return ParcelFileDescriptor
     * @throws FileNotFoundException 异常
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // 确保path不为空
        if ((uri == null)) {
            // A null URI gives null rather than throwing.
            return null;
        }
        DSLog.it(TAG, "start openFile, path: %s", uri.getPath());
        String openUri = getInnerUri(uri);
        // Uses the dataCache built by backupRecoverStart. A URI not recorded there under "files"
        // cannot be opened.
        ItemBean bean = dataCache.getItemInfo(openUri, "files");
        if (bean == null) {
            return null;
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        // 打开文件为写文件
        if ("w".equals(mode)) {
            // 文件恢复前，确保克隆路径内无脏数据
            deleteClonePath();
            String fileSource = getFilesPath() + openUri;
            // zip包需创建成功后才打开
            if (isZipFile(fileSource)) {
                File sourceFile = new File(fileSource);
                if (FileUtil.createFile(sourceFile)) {
                    parcelFileDescriptor = ParcelFileDescriptor.open(sourceFile, getFileMode(mode));
                }
            } else {
                File zipFile = new File(fileSource);
                FileUtil.createFile(zipFile);
                parcelFileDescriptor = ParcelFileDescriptor.open(zipFile, getFileMode(mode));
            }
        }
        DSLog.it(TAG, "end openFile");
        return parcelFileDescriptor;
    }

    /**
     * 插入数据库或SharedPreferences数据
     *
     * @param uri 插入数据接口
     * @param values 具体数据
     * @return 接口
     */
    public Uri insert(Uri uri, ContentValues values) {
        // Null or empty values skip all work, but the URI is still returned as given.
        if ((uri != null) && (values != null) && (values.size() != 0)) {
            DSLog.it(TAG, "insert db or sp, path: %s", uri.getPath());
            // 拿到真实url，用于后面分开处理
            String insertUri = getInnerUri(uri);
            // The first segment of the inner URI picks the store: "shared_prefs/name" goes to
            // preferences and "content_analysis/table" to the database.
            if (insertUri.startsWith("shared_prefs")) {
                insertSp(insertUri, values);
            } else if (insertUri.startsWith("content_analysis")) {
                insertDb(insertUri, values);
            } else {
                DSLog.wt(TAG, "%s is not supported", uri);
            }
        }
        return uri;
    }

    /**
     * 更新文件数据
     *
     * @param uri 更新接口
     * @param values 更新值
     * @param selection 条件
     * @param selectionArgs 条件参数
     * @return 更新标志
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Uses the same files path that openFile wrote to, so a package must be written through
        // openFile before update can unpack it.
        if (uri == null) {
            return 0;
        }
        // domain/table
        String updateUri = getInnerUri(uri);
        // 获取缓存，判断缓存中是否存在
        ItemBean itemBean = dataCache.getItemInfo(updateUri, "files");
        FileItemBean bean = null;
        // Only entries stored as FileItemBean are handled. An unknown URI returns -1.
        if (itemBean != null && itemBean instanceof FileItemBean) {
            bean = (FileItemBean) itemBean;
        }
        if (bean == null) {
            return -1;
        }
        String fileSource = getFilesPath() + updateUri;
        // 如果为zip包
        if (isZipFile(fileSource)) {
            // Unpacks into the clone path plus the entry's relative path, the location later read
            // by the file-index merge and model copy.
            String fileTarget = getClonePath() + bean.getRelativePath();
            // 使用相对路径校验路径合法性
            if (isPathValid(fileSource, fileTarget, bean.getRelativePath())) {
                ZipUtil.unZip(fileSource, fileTarget);
            }
        }
        DSLog.it(TAG, "update file success.");
        // Returns 0 for a non-zip file as well as for a zip.
        return 0;
    }

    private void insertDb(String insertUri, ContentValues values) {
        // 先拿到数据表
        String tableName = checkTableName(insertUri);
        if (TextUtils.isEmpty(tableName)) {
            return;
        }
        // Single-row form of bulkInsert with the same path check and tagging.
        if ("multi_media".equals(tableName)) {
            String filePath = values.getAsString("file_path");
            if (filePath == null) {
                return;
            }
            MultiMedia multiMedia = MultiMedia.fromContentValues(values);
            MultiMedia multiMediaOld = ContentParseDbManager.getInstance(getContext()).
                    getMultiMediaDao().queryByFilePath(filePath);
            // 图库已经存在则不需要更新
            if (multiMediaOld != null) {
                return;
            }
            if ("com.hihonor.searchservice".equals(callingPkg)) {
                multiMedia.cloneTag = 1;
            } else if ("com.hihonor.lens".equals(callingPkg)) {
                multiMedia.cloneTag = 2;
            }
            // 插入新值
            ContentParseDbManager.getInstance(getContext()).getMultiMediaDao().insert(multiMedia);
            DSLog.it(TAG, "insert to multimedia, filePath: %s.", filePath);
        } else if ("cv_status".equals(tableName)) {
            String hash = values.getAsString("hash");
            // Unlike the bulk path, only a null hash is rejected and an empty hash is accepted.
            if (hash == null) {
                return;
            }
            // Looks up by hash, deletes any existing row, then inserts the new one, so each hash
            // keeps at most one cloned row from this path.
            CvStatus cvStatusOld = ContentParseDbManager.getInstance(getContext()).getCvStatusDao()
                    .queryByHash(hash);
            if (cvStatusOld != null) {
                // 删除旧值
                ContentParseDbManager.getInstance(getContext()).getCvStatusDao().delete(cvStatusOld);
            }
            CvStatus cvStatus = CvStatus.fromContentValues(values);
            // 插入新值
            ContentParseDbManager.getInstance(getContext()).getCvStatusDao().insert(cvStatus);
            DSLog.it(TAG, "insert to cv_status, hash: %s.", hash);
        } else if ("ocr_result".equals(tableName)) {
            OcrResult ocrResult = OcrResult.fromContentValues(values);
            ContentParseDbManager.getInstance(getContext()).getOcrResultDao().insert(ocrResult);
            DSLog.it(TAG, "insert to ocr_result, hash: %s.", ocrResult.getHash());
        } else if ("image_collection".equals(tableName)) {
            ImageCollection imageCollection = ImageCollection.fromContentValues(values);
            handleSubLabel(imageCollection);
            ContentParseDbManager.getInstance(getContext()).getImageCollectionDao().insert(imageCollection);
            DSLog.it(TAG, "insert to image_collection, hash: %s.", imageCollection.getHash());
        } else {
            DSLog.it(TAG, insertUri + " table is not configured");
        }
    }

    /**
     * Runs only for the lens caller and rewrites subLabel in place.
     */
    private void handleSubLabel(ImageCollection oldImageCollection) {
        // 替换来自LENS的图片二级来源值
        if ("com.hihonor.lens".equals(callingPkg)) {
            DSLog.it(TAG, "clone from LENS handleSubLabel");
            if (labelMap == null) {
                labelMap = FileUtil.readProperties("oldLabel.json");
            }
            StringBuilder stringBuilder = new StringBuilder();
            // The float category id is truncated to int, so 3.7 looks up "tag_one_3".
            float labelOne = oldImageCollection.categoryId;
            String oneName = labelMap.get(String.format(oneTagFormat, (int) labelOne));
            if (!TextUtils.isEmpty(oneName)) {
                stringBuilder.append(oneName).append(" ");
            }
            // Each comma-separated code is looked up on its own: "12,40" looks up "tag_two_12" and
            // "tag_two_40". Codes with no mapping are dropped.
            String[] tags = oldImageCollection.subLabel.split(",");
            for (int i = 0; i < tags.length; i++) {
                String twoName = labelMap.get(String.format(twoTagFormat, tags[i]));
                if (!TextUtils.isEmpty(twoName)) {
                    stringBuilder.append(twoName).append(" ");
                }
            }
            // The result joins names with spaces and keeps a trailing space, such as "Food Cake ".
            // If nothing maps, the labels become an empty string.
            oldImageCollection.subLabel = stringBuilder.toString();
        }
    }

    private String checkTableName(String uri) {
        // Requires exactly two segments: "content_analysis/multi_media" gives "multi_media", while
        // "a/b/c" or "a" gives "".
        String[] infos = uri.split("/");
        if (infos == null || infos.length != 2) {
            return "";
        }
        String tableName = infos[1];
        if (!CloneUtil.isTableExists(tableName)) {
            return "";
        }
        return tableName;
    }

    // 插入SharedPreferences
    private void insertSp(String insertUri, ContentValues values) {
        // Same two-segment rule as checkTableName; the second segment names the preference file.
        String[] infos = insertUri.split("/");
        if (infos == null || infos.length != 2) {
            return;
        }
        if (dataCache == null) {
            return;
        }
        String tableName = infos[1];
        // The cached entry supplies each key's value type. Without an entry nothing is written.
        ItemBean itemInfo = dataCache.getItemInfo(tableName, "shared_prefs");
        KvItemBean kvItemBean = null;
        if (itemInfo != null && itemInfo instanceof KvItemBean) {
            kvItemBean = (KvItemBean) itemInfo;
        }
        if (kvItemBean == null) {
            return;
        }
        CloneUtil.insertSp(getContext(), tableName, values, kvItemBean.getValueTypeMap());
    }

    private boolean isSupportRecover(Bundle extra) {
        // 判断简单数据List和文件列表List，只要有一处有数据都需要进行解析
        return ((extra != null) && !extra.isEmpty())
                && (extra.containsKey("uri_list") || extra.containsKey("openfile_uri_list"));
    }

    // 设置权限
    private int getFileMode(String modeStr) {
        // openFile only passes "w", which gives MODE_WRITE_ONLY. A "r" or "+" in the mode ORs in
        // further flags.
        int mode = 0;
        // 读写模式判断
        if (modeStr.contains("w")) {
            mode = ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if (modeStr.contains("r")) {
            mode |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (modeStr.contains("+")) {
            mode |= ParcelFileDescriptor.MODE_APPEND;
        }
        return mode;
    }

    /**
     * Requires three things: no ".." segment in the relative path, a zip path under clone_pack
     * with each "/" of the path turned into "_", and a target directory equal to clone_pack plus
     * the path. For path "a/b" the zip must end in "clone_pack/a_b.zip" and the target in
     * "clone_pack/a/b". The user id may have at most two digits.
     */
    private boolean isPathValid(String zipFilePath, String targetDir, String path) {
        // /data/user_de/{userId}/com.hihonor.searchservice/files/clone_pack/{path}.zip
        String zipFilePathRegex = ("^(/data/user_de/)+[0-9]{0,2}+"
                + "(/com.hihonor.searchservice/files/clone_pack/" + Pattern.quote(path.replace("/", "_")) + ")+"
                + "\\.[z|Z][i|I][p|P]$");
        // /data/user_de/{userId}/com.hihonor.searchservice/files/clone_pack/{path}
        String targetDirRegex =
                "^(/data/user_de/)+[0-9]{0,2}+(/com.hihonor.searchservice/files/clone_pack/)+(" + Pattern.quote(path)
                        + ")$";
        boolean isValid = !Arrays.asList(path.split("/")).contains("..")
                && Pattern.matches(zipFilePathRegex, zipFilePath) && Pattern.matches(targetDirRegex, targetDir);
        if (!isValid) {
            DSLog.it(TAG, "zipFilePath: %s or targetDir: %s is illegal,ignore", zipFilePath, targetDir);
        }
        return isValid;
    }

    private SearchServiceCore getSearchServiceCore() {
        return getComponent(SearchServiceCore.class);
    }

    /**
     * Always returns true; the result is not used.
     */
    private boolean index() {
        ContentParseDbManager.getInstance(getContext()).getMultiMediaDao()
                .queryDomains()
                .forEach(
                        domain -> {
                            // The query is filtered by domain, so every pass of this loop
                            // indexes only the cloned rows (clone_tag 1 or 2) of the current
                            // domain under that domain's client info.
                            List<IndexData> indexData = buildPhotoIndexData(
                                    PHOTO_INDEX_SQL + " and a.callingPkg = ?", new String[] {domain});
                            // Notepad identifiers index under the notepad package. Every other
                            // domain indexes under its own name.
                            String indexDomain = NOTE_PAD_AUTH.contains(domain) ? "com.hihonor.notepad" : domain;
                            DSLog.it(
                                    TAG, "domain: %s, indexData size: %s.", indexDomain, indexData.size());
                            IndexResponse indexResponse =
                                    getSearchServiceCore()
                                            .index(makeClientInfo(indexDomain), indexDomain, indexData, true);
                            DSLog.it(
                                    TAG,
                                    "index domain: %s, size: %s, success size: %s, failed size: %s.",
                                    indexDomain,
                                    indexResponse.ids().size(),
                                    indexResponse.successIds().size(),
                                    indexResponse.failedIds().size());
                        });
        return true;
    }

    /**
     * 克隆呈现笔记相册数据，只给笔记做二次索引
     */
    public void indexNotePadDataFromLens() {
        // Indexes every tag-2 row under the notepad client and domain, whatever its callingPkg.
        // Each item's own domain field is still set from its row.
        List<IndexData> indexData = buildPhotoIndexData(PHOTO_FROM_LENS_INDEX_SQL);
        IndexResponse indexResponse =
                getSearchServiceCore()
                        .index(makeClientInfo("com.hihonor.notepad"), "com.hihonor.notepad", indexData, true);
        DSLog.it(
                TAG,
                "index domain: notepad, size: %s, success size: %s, failed size: %s.",
                indexResponse.ids().size(),
                indexResponse.successIds().size(),
                indexResponse.failedIds().size());
    }

    private ClientInfo makeClientInfo(String callingPkg) {
        // Sets the permission flag to true and uses this process's pid and user, so indexing does
        // not depend on an outside caller.
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setCallingPkg(callingPkg);
        clientInfo.setPid(android.os.Process.myPid());
        clientInfo.setUserId(getUserId());
        clientInfo.setPermission(true);
        return clientInfo;
    }

    private List<IndexData> buildPhotoIndexData(String sql) {
        // A null argument array runs the SQL with no bound parameters.
        return buildPhotoIndexData(sql, null);
    }

    private List<IndexData> buildPhotoIndexData(String sql, String[] selectionArgs) {
        final List<IndexData> photoItemList = new ArrayList<>();
        // The query runs as raw SQL with the given arguments. A null cursor gives an empty list.
        Cursor cursor = query(sql, selectionArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                IndexData photo = makePhotoItemFrom(cursor);
                photoItemList.add(photo);
            }
            cursor.close();
        }
        return photoItemList;
    }

    private Cursor query(String sql, final String[] selectionArgs) {
        // Raw SQL runs on the writable database. A null sql gives a null cursor.
        return (sql != null)
                ? ContentParseDbManager.getInstance(getContext())
                .getOpenHelper()
                .getWritableDatabase()
                .query(sql, selectionArgs)
                : null;
    }

    private PhotoItem makePhotoItemFrom(Cursor cursor) {
        PhotoItem photo = new PhotoItem();
        // Columns are read by name. The query returns two "prob" columns, and neither is read
        // here.
        String callingPkg = getStringValueFrom(cursor, "callingPkg");
        // The domain is taken from the row, so a notepad identifier becomes the notepad package.
        photo.setDomain(NOTE_PAD_AUTH.contains(callingPkg) ? "com.hihonor.notepad" : callingPkg);
        photo.setIdentifier(getStringValueFrom(cursor, "file_id"));
        photo.setContentType(IndexSchemaType.PHOTO.getSchemaType());
        // The media hash is stored under the key "md5".
        photo.put("md5",
                getStringValueFrom(cursor, "hash"));
        photo.setFilePath(getStringValueFrom(cursor, "file_path"));
        photo.setUserId(String.valueOf(getUserId()));
        photo.setDatetaken(String.valueOf(getStringValueFrom(cursor, "datetaken")));
        // "0" means no capture time. The date, year, month, week and day fields stay unset.
        if (!"0".equals(photo.getDatetaken())) {
            // 生成时间相关数据
            final Date generatedDate = new Date(
                    ConvertDataUtil.convertToLong(photo.getDatetaken(),
                            0L));
            photo.setDate(dateFormat(generatedDate));
            // The calendar gives the full year, a month counted from 1 and the day of the month.
            // For example, 2021-03-05 gives year 2021, month 3 and day 5.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(generatedDate);
            photo.setYear(String.valueOf(calendar.get(Calendar.YEAR)));
            photo.setMonth(String.valueOf(calendar.get(Calendar.MONTH) + 1));
            // Holds the weekday name, not a week number.
            photo.setWeek(getWeek(generatedDate));
            photo.setDay(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        }
        photo.setOcrText(getStringValueFrom(cursor, "ocr_text"));
        photo.setTagName(getStringValueFrom(cursor, "sub_label"));
        // Compares the raw callingPkg column, not the mapped domain. Only rows whose column is
        // literally the notepad package get a noteId.
        if ("com.hihonor.notepad".equals(callingPkg)) {
            photo.put("noteId", getStringValueFrom(cursor, "item_id"));
            DSLog.it(TAG, "noteId: %s", photo.get("noteId"));
        }
        return photo;
    }

    private String getStringValueFrom(Cursor cursor, String columnName) {
        // A missing column gives null rather than throwing.
        int columnIndex = cursor.getColumnIndex(columnName);
        return (columnIndex != -1) ? cursor.getString(columnIndex) : null;
    }

    private String dateFormat(final Date date) {
        // Formats in the device's default time zone, so the date can differ between devices for
        // the same timestamp.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private String getWeek(final Date date) {
        // EEEE with Locale.CHINA gives the full Chinese weekday name.
        return new SimpleDateFormat("EEEE", Locale.CHINA).format(date);
    }
}
