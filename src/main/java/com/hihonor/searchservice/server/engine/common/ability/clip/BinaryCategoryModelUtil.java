/*
 * Keeps the per-user binary category model in step with the model assets shipped in the vision
 * engine package's plugin splits. updateModelFile is the entry point: it wipes the local model
 * directory when the installed vision engine version code is lower than the one saved in
 * preferences, then picks the clip split or the binary split and calls upgrade. upgrade checks the
 * plugin version, copies its two asset files into model/<version> and compares the copied model
 * file with a digest taken from the plugin. The static sha256 field carries that digest from
 * copyModelFromPlugin to checkModelFile, so the copy must run before the check.
 */
package com.hihonor.searchservice.server.engine.common.ability.clip;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.mcs.intelligence.visionkit.api.TextFeatureExtractor;
import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.DataReportUtil;
import com.hihonor.searchservice.server.controller.dfx.util.SharedPreferencesUtil;
import com.hihonor.searchservice.server.util.AssetsUtil;
import com.hihonor.searchservice.server.util.FileUtils;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;

import java.io.File;
import java.util.List;

/**
 * BinaryModel工具类
 *
 */
public class BinaryCategoryModelUtil {
    public static final String VISION_ENGINE_PKGNAME = "com.hihonor.visionengine";
    public static final String SPLIT_NAME_FOR_CLIP = "featureextract";
    public static final String SPLIT_NAME_FOR_BINARY = "searchbinarycategory";
    public static final String BINARY_PLUGIN_EXIST_KEY = "visionengine_ispluginexist";
    public static final String BINARY_PLUGIN_MD5_SUCCESS_KEY = "visionengine_md5_success";
    public static final String BINARY_MODEL_SP = "BinaryCategoryModel";
    private static final String TAG = "BinaryCategoryModelUtil";
    private static final String MODEL_DIR = "model";
    private static final String MODEL_FILE_NAME_FOR_BINARY = "auxmodel_f16.bolt";
    private static final String RESOURCE_NAME = "binary model and config";

    /**
     * Digest of the plugin's model file, set by the most recent copyModelFromPlugin that saw
     * auxmodel_f16.bolt and read by checkModelFile. It is static, so it is shared across calls and
     * keeps its last value between upgrades.
     */
    private static String sha256 = "";

    private BinaryCategoryModelUtil() {
    }

    /**
     * 更新模型
     *
     * @param context               应用上下文
     * @param assetVersionCodeArray 从插件读取的模型目录号
     * @param isBinaryPluginExist   二分类模型是否存在
     */
    public static void upgrade(Context context, String[] assetVersionCodeArray,
        boolean isBinaryPluginExist) {
        // 1 如果插件中有多个版本，则不处理
        if (assetVersionCodeArray == null || assetVersionCodeArray.length != 1) {
            // Zero or several version folders in the plugin leave the local model untouched,
            // because only a single plugin version can be installed.
            DSLog.it(TAG, "asset multi versions, skip");
            return;
        }

        // 2 如果插件的版本号是无效的，则不处理
        String remoteVersion = assetVersionCodeArray[0];
        // checkVersion accepts only a 9-character string such as 123456789. Anything else is
        // reported as a failed update.
        if (!checkVersion(remoteVersion)) {
            DSLog.dt(TAG, "invalid remote version");
            DataReportUtil.resourcesUpDateReport(RESOURCE_NAME, remoteVersion, false);
            return;
        }

        // 3 二分类与featureExtractor的版本号的前6位是否相同的
        if (!isSameWithClip(context, remoteVersion)) {
            // isSameWithClip requires the first six characters to match a version reported by the
            // text feature extractor. For example, remote 123456002 passes when 123456001 is
            // reported.
            DSLog.dt(TAG, "no same version with clip");
            DataReportUtil.resourcesUpDateReport(RESOURCE_NAME, remoteVersion, false);
            return;
        }

        // 4 获得插件中模型文件列表
        String remoteVersionDir = MODEL_DIR + File.separator + remoteVersion;
        DSLog.dt(TAG, "modelVersionDir: %s", remoteVersionDir);
        String[] remoteFileList;
        // isBinaryPluginExist must name the split that produced assetVersionCodeArray, because the
        // same model/<version> path is listed in that split and later copied from it.
        if (isBinaryPluginExist) {
            remoteFileList = AssetsUtil
                .loadPluginAssetDir(context, VISION_ENGINE_PKGNAME, SPLIT_NAME_FOR_BINARY,
                    remoteVersionDir);
        } else {
            remoteFileList = AssetsUtil
                .loadPluginAssetDir(context, VISION_ENGINE_PKGNAME, SPLIT_NAME_FOR_CLIP,
                    remoteVersionDir);
        }

        // 5 插件中模型校验文件有且仅有2个
        if (remoteFileList == null || remoteFileList.length != 2) {
            // Exactly two files are expected. Of these, only auxmodel_f16.bolt gets a digest check
            // after copying.
            DSLog.it(TAG, "invalid asset file count");
            DataReportUtil.resourcesUpDateReport(RESOURCE_NAME, remoteVersion, false);
            return;
        }

        // 6 获取本地存储的model路径，如果路径不存在则创建路径
        String localModelDir = FileUtils.getIndexDirectoryPath(UserUtils.getUserId()) + File.separator + MODEL_DIR;
        // The local folder sits under the current user's index directory, so each user keeps
        // separate model versions.
        final File localModelFile = new File(localModelDir);
        if (!FileUtils.mkDir(localModelFile)) {
            DSLog.it(TAG, "make local dir fail");
            DataReportUtil.resourcesUpDateReport(RESOURCE_NAME, remoteVersion, false);
            return;
        }

        // 7 获取本地的模型版本目录
        String[] localVersionArr = localModelFile.list();

        // 8 如果没有模型，则从插件拷贝至本地
        if (hasNoBinaryModel(localVersionArr)) {
            // On first install, the plugin version is copied straight into model/<remoteVersion>
            // with no digest check.
            final String localVersionDir = getLocalVersionDir(localModelDir, remoteVersion);
            final boolean isCopied =
                copyModelFromPlugin(context, remoteVersionDir, remoteFileList, localVersionDir,
                    isBinaryPluginExist);
            DataReportUtil.resourcesUpDateReport(RESOURCE_NAME, remoteVersion, false);
            DSLog.it(TAG, "has no model and copy suc : " + false);
            return;
        }

        // 9 本地有且仅有一个版本号
        if (hasOneBinaryModel(localVersionArr)) {
            // The single entry is taken as the installed version. A folder name that does not
            // parse becomes -1, so any valid remote version is treated as newer.
            final String localVersion = localVersionArr[0];
            final int localVersionValue = ConvertDataUtil.convertToInteger(localVersion, -1);
            DSLog.it(TAG, "model version, local %s, remote %s.", localVersion, remoteVersion);
            // This is the flag written by the last checkModelFile. Anything that is not a Boolean
            // counts as unverified, which forces a recopy.
            Object objMd5Success = SharedPreferencesUtil
                .getPreference(BINARY_MODEL_SP, BINARY_PLUGIN_MD5_SUCCESS_KEY, false);
            boolean boolMd5Success =
                objMd5Success instanceof Boolean ? ((Boolean) objMd5Success) : false;
            // 10 如果本地模型版本不低于插件且上次校验成功，则跳过
            if (localVersionValue >= ConvertDataUtil.convertToInteger(remoteVersion, -1)) {
                // An equal or newer local copy that passed verification needs no work. An
                // unverified one falls through and is copied again into the remote version's
                // folder.
                if (boolMd5Success) {
                    DSLog.it(TAG, "model version local >= remote, model check success");
                    return;
                } else {
                    DSLog.it(TAG, "model version local >= remote, last copy error");
                }
            }

            // 11 从插件拷贝模型到本地版本路径
            final boolean isCopied =
                copyModelFromPlugin(context, remoteVersionDir, remoteFileList,
                    getLocalVersionDir(localModelDir, remoteVersion), isBinaryPluginExist);
            // 12 copy模型文件后进行sha256check
            final boolean isModelChecked = isCopied ? checkModelFile(
                localModelDir + File.separator + remoteVersion + File.separator
                    + MODEL_FILE_NAME_FOR_BINARY) : false;

            // 13 清理历史模型
            if (isFtModelUpgrade(remoteVersion, localVersion)) {
                // Reached when both versions share the first three characters but differ, e.g.
                // local 123000001 and remote 123000002. The old folder is then removed, while a
                // local folder with a different prefix is kept next to the new one.
                DSLog.it(TAG, "base model not change");
                FileUtils.deleteDir(new File(getLocalVersionDir(localModelDir, localVersion)));
            }

            // Success needs both the copy and a digest match. A mismatch has already stored false
            // in the md5 flag, so the next run copies again.
            DataReportUtil
                .resourcesUpDateReport(RESOURCE_NAME, remoteVersion, isCopied && isModelChecked);
            DSLog.it(TAG, "has one model and copy suc : " + (isCopied && isModelChecked));
            return;
        }

        // 14 本地多个版本号，异常情况
        if (hasMoreThanOneBinaryModel(localVersionArr)) {
            // Several local folders are left as they are here, and the update is reported as
            // failed.
            DSLog.it(TAG, "more than 1 local version");
            DataReportUtil.resourcesUpDateReport(RESOURCE_NAME, remoteVersion, false);
            return;
        }
    }

    private static boolean isSameWithClip(Context context, String remoteVersion) {
        final List<String> TegCategoryVersions = TextFeatureExtractor.getModelVersion(context);
        // remote 9位模型版本号前6位与clip的模型前6位一样
        for (String version : TegCategoryVersions) {
            // Empty entries and entries shorter than six characters are skipped. remoteVersion is
            // already known to be nine characters long.
            if (!TextUtils.isEmpty(version) && version.length() >= 6 && remoteVersion
                .startsWith(version.substring(0, 6))) {
                return true;
            }
        }
        return false;
    }

    /**
     * delete historical model files.
     */
    public static void deleteModelFile() {
        // Removes the whole model directory for the current user, every version folder included,
        // and logs how long the delete took.
        String modelFileDir =
            FileUtils.getIndexDirectoryPath(UserUtils.getUserId()) + File.separator + MODEL_DIR;
        long beginTime = System.currentTimeMillis();
        final File localModelFile = new File(modelFileDir);
        FileUtils.deleteDir(localModelFile);
        DSLog.it(TAG, "delete path:%s, cost:%d", modelFileDir, System.currentTimeMillis() - beginTime);
    }

    /**
     * To change the policy of delete historical model files. Rule:If the current visionengine
     * version code is lower than the recorded one (version rollback), delete historical model files.
     */
    public static void updateModelFile() {
        // 1.获取当前版本version code
        long currentVersion = BinaryCategoryModelUtil.getVisionVersion();
        // -1 means the vision engine package was not found. The rollback check and version
        // bookkeeping are then skipped, but the upgrade below still runs.
        if (currentVersion != -1L) {
            // 2.从DFX获取历史的version code
            long oldVersion = (long) SharedPreferencesUtil.
                getPreference(BINARY_MODEL_SP, "vsionengine_versioncode", -1L);
            // The -1 default marks a first run, which never triggers a delete.
            DSLog.it(TAG, "currentVersionCode : %d, old versionCode : %d", currentVersion, oldVersion);
            // 3.版本号先比较，如果新版本号小于老版本号，说明发生了版本回滚，需要删除模型。
            if (oldVersion != -1L && currentVersion < oldVersion) {
                // For example, a stored 2000 and an installed 1500 mean a downgrade: every local
                // model folder is removed, and upgrade starts from an empty directory.
                BinaryCategoryModelUtil.deleteModelFile();
            }
            // 4.写入当前版本号到DFX
            SharedPreferencesUtil.setPreference(BINARY_MODEL_SP, "vsionengine_versioncode", currentVersion);
        }
        // 5.判断插件类型。如果有clip资产，则用clip插件做模型升级，否则使用二分类插件
        Context context = EnvUtil.getInstance().getContext();
        // The clip split is used only when its model directory holds exactly one version folder.
        // Otherwise the binary split is used, even if it lists nothing.
        final String[] subAssetVersionCodeArray = AssetsUtil
            .loadPluginAssetDir(context, BinaryCategoryModelUtil.VISION_ENGINE_PKGNAME,
                BinaryCategoryModelUtil.SPLIT_NAME_FOR_CLIP, BinaryCategoryModelUtil.MODEL_DIR);
        if (subAssetVersionCodeArray != null && subAssetVersionCodeArray.length == 1) {
            DSLog.it(TAG, "upgrade from clip plugin");
            upgrade(context, subAssetVersionCodeArray, false);
            // The flag records which split supplied the model. It is written after upgrade
            // whatever the outcome was.
            SharedPreferencesUtil.setPreference(BINARY_MODEL_SP, BINARY_PLUGIN_EXIST_KEY, false);
        } else {
            DSLog.it(TAG, "upgrade from binary plugin");
            final String[] assetVersionCodeArray = AssetsUtil
                .loadPluginAssetDir(context, BinaryCategoryModelUtil.VISION_ENGINE_PKGNAME,
                    BinaryCategoryModelUtil.SPLIT_NAME_FOR_BINARY, BinaryCategoryModelUtil.MODEL_DIR);
            // A null or multi-entry array here is rejected by upgrade's first check.
            upgrade(context, assetVersionCodeArray, true);
            SharedPreferencesUtil.setPreference(BINARY_MODEL_SP, BINARY_PLUGIN_EXIST_KEY, true);
        }
    }

    public static long getVisionVersion() {
        Context context = EnvUtil.getInstance().getContext();
        // Stays -1 when the package is not installed.
        long visionVersionCode = -1L;
        try {
            PackageManager packageManager = context.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(
                BinaryCategoryModelUtil.VISION_ENGINE_PKGNAME, 0);
            if (packageInfo != null) {
                visionVersionCode = packageInfo.getLongVersionCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            DSLog.et(TAG, "get visionengine version code fail:" + e.getMessage());
        }
        return visionVersionCode;
    }

    /**
     * 获取传入版本对应的模型路径
     *
     * @param latestModelVerValue 最新模型版本
     * @return 最新模型对应的文件夹路径
     */
    public static String getBinaryConformFold(int latestModelVerValue) {
        String path = FileUtils.getIndexDirectoryPath(UserUtils.getUserId())
                + File.separator + BinaryCategoryModelUtil.MODEL_DIR;
        String latestModelFold = "";
        // -1, the not-found value of getBinaryModelVersion, maps to an empty string. Any other
        // value, e.g. 123456789, gives <index dir>/model/123456789 without checking that the
        // folder exists.
        if (latestModelVerValue != -1) {
            latestModelFold = path + File.separator + latestModelVerValue;
        }

        return latestModelFold;
    }

    /**
     * 获取底模版本对应的最新模型版本
     *
     * @param baseModelVersionValue 底模版本号
     * @return 最新模型version or -1:unknown version
     */
    public static int getBinaryModelVersion(int baseModelVersionValue) {
        String path = FileUtils.getIndexDirectoryPath(UserUtils.getUserId())
                + File.separator + BinaryCategoryModelUtil.MODEL_DIR;
        File modelDirFile = new File(path);
        // list() gives null when the directory is missing, which leaves the result at -1.
        String[] modelDirList = modelDirFile.list();
        int modelVersionValue = -1;

        if (modelDirList != null) {
            for (String fileVersion : modelDirList) {
                int fileVersionValue = 0;
                // Names of three characters or fewer, and names that do not parse, count as 0 and
                // so have base 0.
                if (!TextUtils.isEmpty(fileVersion) && fileVersion.length() > 3) {
                    fileVersionValue = ConvertDataUtil.convertToInteger(fileVersion, 0);
                }
                // The base is the value divided by one million. For example, folder 123456789 has
                // base 123, and the last six digits separate models built on the same base.
                int fileBaseVersion = fileVersionValue / 1000000;
                // Folders on an older base are deleted. Folders on a newer base are kept but never
                // returned.
                if (fileBaseVersion < baseModelVersionValue) {
                    boolean res = FileUtils.deleteDir(new File(path + File.separator + fileVersion));
                    DSLog.it(TAG, "base-low file fold(%s) del:%s", fileVersion, res);
                } else if (fileBaseVersion == baseModelVersionValue) {
                    // Among folders on the requested base, the highest value becomes the result.
                    modelVersionValue = getLatestBinaryModelVersion(modelVersionValue,
                            fileVersionValue, path, fileVersion);
                }
            }
        }

        DSLog.it(TAG, "baseVersion:%s, latest binary-conform version:%s",
                baseModelVersionValue, modelVersionValue);
        return modelVersionValue;
    }

    /**
     * 对模型版本进行compare获取最新的模型版本，对非最新的模型文件进行删除
     *
     * @param modelVersionValue 当前模型版本
     * @param fileVersionValue  版本文件夹key
     * @param path              目标文件夹
     * @param fileVersion       版本号
     * @return 对应符合条件的模型版本
     */
    private static int getLatestBinaryModelVersion(int modelVersionValue, int fileVersionValue,
                                                   String path, String fileVersion) {
        // For example, best 123000002 and folder 123000001 delete the folder. Best -1 and folder
        // 123000001 make it the new best and delete nothing, and an equal value changes nothing.
        int value = modelVersionValue;

        if (value < fileVersionValue) {
            value = fileVersionValue;
        } else if (value > fileVersionValue) {
            boolean isDelete = FileUtils.deleteDir(path + File.separator + fileVersion);
            DSLog.it(TAG, "file fold(%s) del:%s", fileVersion, isDelete);
        }

        return value;
    }

    /**
     * True when both versions share their first three characters but are not identical.
     * remoteVersion needs at least three characters, which checkVersion guarantees before upgrade
     * gets here.
     */
    private static boolean isFtModelUpgrade(String remoteVersion, String localVersion) {
        // 比对base模型版本
        return (localVersion.startsWith(remoteVersion.substring(0, 3)) && !localVersion.equals(remoteVersion));
    }

    /**
     * Builds <model dir>/<version>. It is also used with the local version to find the folder to
     * delete.
     */
    private static String getLocalVersionDir(String localModelDir, String remoteVersion) {
        return localModelDir + File.separator + remoteVersion;
    }

    /**
     * Together with hasOneBinaryModel and hasNoBinaryModel, this splits a listing into exactly one
     * case: null or empty, one entry, or more than one.
     */
    private static boolean hasMoreThanOneBinaryModel(String[] localModelVersionArr) {
        return localModelVersionArr != null && localModelVersionArr.length > 1;
    }

    private static boolean hasOneBinaryModel(String[] localModelVersionArr) {
        return localModelVersionArr != null && localModelVersionArr.length == 1;
    }

    private static boolean hasNoBinaryModel(String[] localModelVersionArr) {
        return localModelVersionArr == null || localModelVersionArr.length == 0;
    }

    /**
     * Copies each listed asset from the chosen split into localVersionDir and returns true only if
     * every copy succeeded, or if the list is empty. A failed mkDir returns false before anything
     * is copied.
     */
    private static boolean copyModelFromPlugin(final Context context,
        final String remoteVersionDir, final String[] modelFileArr, final String localVersionDir,
        final boolean isBinaryPluginExist) {
        if (!FileUtils.mkDir(new File(localVersionDir))) {
            DSLog.it(TAG, "make local version dir fail");
            return false;
        }
        boolean resultFlag = true;
        for (final String srcModelFile : modelFileArr) {
            String srcFilePath = remoteVersionDir + File.separator + srcModelFile;
            String dstFilePath = localVersionDir + File.separator + srcModelFile;
            if (isBinaryPluginExist) {
                // 复制二分类插件资产到数据库模型路径
                resultFlag = AssetsUtil
                    .copyAssetFromVision(context, VISION_ENGINE_PKGNAME, SPLIT_NAME_FOR_BINARY,
                        srcFilePath, dstFilePath);

                if (MODEL_FILE_NAME_FOR_BINARY.equals(srcModelFile)) {
                    // The digest comes from the asset inside the plugin, so checkModelFile
                    // compares the source with the copied file.
                    sha256 =
                        AssetsUtil.getMd5FromFile(context, VISION_ENGINE_PKGNAME, SPLIT_NAME_FOR_BINARY,
                            srcFilePath);
                }
            } else {
                // 复制clip插件资产到数据库模型路径
                resultFlag = AssetsUtil
                    .copyAssetFromVision(context, VISION_ENGINE_PKGNAME, SPLIT_NAME_FOR_CLIP,
                        srcFilePath, dstFilePath);

                if (MODEL_FILE_NAME_FOR_BINARY.equals(srcModelFile)) {
                    sha256 = AssetsUtil
                        .getMd5FromFile(context, VISION_ENGINE_PKGNAME, SPLIT_NAME_FOR_CLIP,
                            srcFilePath);
                }
            }
            // Later files are skipped after one copy fails. Files already copied stay in
            // localVersionDir.
            if (!resultFlag) {
                DSLog.et(TAG, "copyAssetFromVision fail: " + srcModelFile);
                break;
            }
        }
        return resultFlag;
    }

    /**
     * Hashes the copied model file and compares the result with sha256, saving the outcome in the
     * md5 preference flag that upgrade reads on its next run. If either value is empty, the flag
     * is left unchanged and false is returned.
     */
    private static boolean checkModelFile(final String localModelFilePath) {
        boolean boolRes = false;
        String localFileSha265 = FileUtils.getSha256(localModelFilePath);
        if (!TextUtils.isEmpty(localFileSha265) && !TextUtils.isEmpty(sha256)) {
            boolRes = sha256.equals(localFileSha265);
            DSLog.it(TAG, "binary model sha265 check %s.", boolRes);
            if (boolRes) {
                SharedPreferencesUtil.setPreference(BINARY_MODEL_SP, BINARY_PLUGIN_MD5_SUCCESS_KEY, true);
            } else {
                SharedPreferencesUtil.setPreference(BINARY_MODEL_SP, BINARY_PLUGIN_MD5_SUCCESS_KEY, false);
            }
            return boolRes;
        }
        DSLog.wt(TAG, "localFileSha265 or modelFileSha265 is null.");
        return boolRes;
    }

    private static boolean checkVersion(String versionTxtContext) {
        // Only the length is checked here. Non-numeric text passes and later parses to -1 in
        // upgrade.
        return !TextUtils.isEmpty(versionTxtContext) && versionTxtContext.length() == 9;
    }
}
