/*
 * Base class for vision capabilities that loads a plugin engine and forwards image or video work
 * to it. prepare() reads the subclass configuration: process mode 1 gets an engine binder from the
 * plugin service and keeps its proxy in mEngine, while any other mode loads a class through the
 * plugin split's class loader and drives it through the Reflect wrapper in mReflect. Both paths
 * set mAbility, which getTargetBitmap reads for fixed or maximum sizes, recording the scale
 * factors it applies. getResult sends a request to the sync or async path for the given mode, and
 * sync calls wait on the VisionParam condition until it is signalled or the time limit passes.
 * Static helpers answer availability and version questions from plugin metadata and a content
 * provider without preparing any engine.
 */
package com.hihonor.aipluginengine.vision.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.hihonor.aipluginengine.pdk.pluginservice.IPluginService;
import com.hihonor.aipluginengine.pdk.pluginservice.PluginInquiryBody;
import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.internal.VisionManagerPlugin;
import com.hihonor.aipluginengine.vision.visionkit.common.Frame;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.aipluginengine.vision.visionkit.utils.BitmapUtils;
import com.hihonor.aipluginengine.vision.visionkit.utils.Reflect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

// 视觉能力类基类
public abstract class VisionDetectBase {
    /**
     * Stored in mPreparedProcessMode when no mode is prepared, so it never equals a real
     * configured mode.
     */
    private static final int PREPARE_MODE_DEAULT = -1;
    /**
     * Key in the plugin metadata bundle whose value getPluginEngineInfo parses into per-API
     * entries.
     */
    private static final String ENGINE_INFO_KEY = "config_engine_info";
    private static final String TAG = "VisionDetectBase";

    /**
     * Method name passed to ContentResolver.call in getPluginModelExist.
     */
    private static final String METHOD_CHECK_PATH_EXIST = "checkPathExist";

    /**
     * Request extras carry the resource path and plugin split name, and the reply's boolean
     * decides between 0 and 603.
     */
    private static final String BUNDLE_EXTRA_MODEL_PATH = "bundle_extra_model_path";
    private static final String BUNDLE_EXTRA_PLUGIN_NAME = "bundle_extra_PLUGIN_SPLIT_NAME";
    private static final String BUNDLE_RESULT_IS_MODEL_EXIST = "bundle_result_is_model_exist";
    /**
     * Parsed into the Uri for the content provider call that checks model resources.
     */
    private static final String CHECK_PROVIDER_AUTHORITIES =
            "content://com.hihonor.aipluginengine.utils.CheckResourceProvider";
    /**
     * Escaped because String.split takes a regex, and an unescaped "|" matches the empty string,
     * which would split between every character.
     */
    private static final String ENGINES_SEPARATOR = "\\|";
    private static final String ENGINE_ID_SEPARATOR = ":";

    /**
     * Returned by the check methods when input is accepted, while AIRESULT_INPUT_RESIZE is
     * returned instead when the frame is flagged for resizing.
     */
    protected static final int AIRESULT_INPUT_VALID = 210;

    protected static final int AIRESULT_INPUT_RESIZE = 211;

    protected static final float INIT_SCALE = 1.0f;

    protected static final int MAX_DETECT_TIME = 5000;

    /**
     * Returned by getPixelLimit, which subclasses can override to use a different limit.
     */
    protected static final int PIXEL_LIMIT = 20000000;

    private static final int ARRAY_INDEX_ONE = 1;

    private static final int ARRAY_INDEX_TWO = 2;

    /**
     * Used only by checkFrameLP, and both bounds must hold.
     */
    private static final int MIN_HEIGHT = 64;
    private static final int MIN_WIDTH = 64;

    /**
     * One static Gson shared by every instance and exposed through getGson.
     */
    protected static Gson mGson = new Gson();
    public Gson getGson() {
        return mGson;
    }
    /**
     * Scale factors from the most recent getTargetBitmap call, read through getScaleX and
     * getScaleY, and reset to 1 at the start of each call.
     */
    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;
    /**
     * Filled by getEngineInfo(boolean) and kept, so a later failed prepare returns the value from
     * an earlier successful one.
     */
    protected com.hihonor.aipluginengine.vision.visionkit.common.EngineInfo mEngineInfo = null;

    /**
     * Mode recorded by the last successful prepare, compared with the current configured mode to
     * decide whether prepare can return early.
     */
    protected int mPreparedProcessMode = PREPARE_MODE_DEAULT;

    /**
     * Set only when prepare returns 0, and cleared as the first step of release.
     */
    protected boolean mIsPrepared;

    /**
     * Capability bundle from the engine's getAbility on either path, read for engine_version,
     * fix_height, fix_width, max_height and max_width.
     */
    protected Bundle mAbility;

    /**
     * Proxy to the engine binder, assigned in prepareOutMode and used by every mode-1 call.
     */
    protected IAIPluginVisionEngine mEngine;

    /**
     * Reflective handle on the engine object loaded by setReflectValue, used by every call in
     * modes other than 1.
     */
    protected Reflect mReflect;

    protected VisionDetectBase() {}

    @Deprecated
    public int getEngineVersion() {
        // Bundle.getInt yields 0 for a missing key, so -1 appears only when no ability bundle is
        // held.
        return mAbility != null ? mAbility.getInt("engine_version") : -1;
    }

    protected int getPixelLimit() {
        return PIXEL_LIMIT;
    }

    /**
     * 初始化接口
     *
     * @return
     */
    public int prepare() {
        RunLog.d(TAG, "start prepare");
        VisionConfiguration visionConfiguration = getConfiguration();
        if (visionConfiguration == null) {
            RunLog.e(TAG, "get visionConfiguration is null");
            // Returns before any state change, so an earlier prepared state stays as it was.
            return 200;
        }
        int currentMode = visionConfiguration.getProcessMode();
        // Skips re-preparing only when already prepared in the same mode, and for mode 1 only if
        // the remote engine still answers getAbility, which also refreshes mAbility.
        if (mIsPrepared && currentMode == mPreparedProcessMode
                && confirmPrepareStateWhenMode0ut(currentMode)) {
            RunLog.i(TAG, "already prepared");
            return 0;
        }

        // Mode 1 goes through the plugin service binder, and every other mode value through the
        // reflected in-process object.
        final int result =
                currentMode == 1 ? prepareOutMode() : prepareInMode();

        // A non-zero result leaves mIsPrepared and mPreparedProcessMode untouched, so a failed
        // prepare in a new mode keeps the old recorded state.
        if (result == 0) {
            setPrepareState(true, currentMode);
        }
        return result;
    }

    /**
     * Returns true for any mode other than 1, and for mode 1 returns false when no proxy is held
     * or the getAbility binder call throws RemoteException.
     */
    private boolean confirmPrepareStateWhenMode0ut(int currentMode) {
        if (currentMode == 1) {
            if (mEngine == null) {
                return false;
            }
            try {
                mAbility = mEngine.getAbility();
                return true;
            } catch (RemoteException e) {
                RunLog.i(TAG, "confirm prepare statue remoteException");
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the two fields in step, and clearing always resets the mode to -1 whatever currentMode
     * is passed.
     */
    private void setPrepareState(boolean preparedState, int currentMode) {
        mIsPrepared = preparedState;
        if (preparedState) {
            mPreparedProcessMode = currentMode;
        } else {
            mPreparedProcessMode = PREPARE_MODE_DEAULT;
        }
    }

    /**
     * 去初始化接口
     *
     * @return
     */
    public int release() {
        RunLog.i(TAG, "start release");
        // Cleared before the configuration check, so even a 200 return leaves the instance
        // unprepared and the next prepare takes the full path.
        setPrepareState(false, PREPARE_MODE_DEAULT);
        VisionConfiguration visionConfiguration = getConfiguration();
        if (visionConfiguration == null) {
            RunLog.e(TAG, "get visionConfiguration is null");
            return 200;
        }
        int result = -1;
        // Mode 1 is released through mEngine and every other mode through the reflected object. A
        // RemoteException leaves the result at -1.
        if (visionConfiguration.getProcessMode() != 1) {
            if (mReflect == null) {
                // Returns without calling anything when no reflected object exists, just as the
                // mode-1 branch returns 500 when no engine proxy exists.
                return 700;
            }
            try {
                result = (int) mReflect.call("release").invoke();
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                RunLog.e(TAG, "mix-built release error: " + e.getLocalizedMessage());
                result = 700;
            }
        } else {
            if (mEngine == null) {
                return 500;
            }
            try {
                result = mEngine.release();
            } catch (RemoteException e) {
                RunLog.e(TAG, "release error: " + e.getLocalizedMessage());
            }
        }
        return result;
    }

    /**
     * config_engine_info holds entries separated by "|", each with fields separated by ":". The
     * first entry whose first field equals the decimal id and has at least three fields wins, and
     * its fields 1 and 2 are returned. For "7:a:b|8:c", id 7 gives ("a","b"). Id 8 gives ("","")
     * because its entry has only two fields.
     */
    private static Pair<String, String> getPluginEngineInfo(Bundle bundle, int id) {
        String engineInfos = bundle.getString(ENGINE_INFO_KEY);
        if (TextUtils.isEmpty(engineInfos)) {
            return new Pair<>("", "");
        }
        String[] engineInfoArray = engineInfos.split(ENGINES_SEPARATOR);
        for (String item : engineInfoArray) {
            String idValue = String.valueOf(id);
            String[] info = item.split(ENGINE_ID_SEPARATOR);
            // Requires more than two fields so index 2 exists, and compares the first field as
            // text, so "07" would not match id 7.
            if (info.length > ARRAY_INDEX_TWO && idValue.equals(info[0])) {
                return new Pair<>(info[ARRAY_INDEX_ONE], info[ARRAY_INDEX_TWO]);
            }
        }
        return new Pair<>("", "");
    }

    /**
     * 检查输入图片的合法性
     *
     * @param mInput
     * @return
     */
    protected int checkFrame(Frame mInput) {
        // A frame passes with either a non-empty file path or a live bitmap, so with a path set
        // the bitmap may be null or recycled. The resize flag is checked only after that and
        // returns 211 without further checks.
        if (mInput == null || (TextUtils.isEmpty(mInput.getFilePath())
                && (mInput.getBitmap() == null || mInput.getBitmap().isRecycled()))) {
            RunLog.e(TAG, "Input frame or bitmap is null");
            return 200;
        }
        if (mInput.isNeedResize()) {
            return AIRESULT_INPUT_RESIZE;
        }
        return AIRESULT_INPUT_VALID;
    }

    /**
     * 检查输入图片的合法性,图片宽高不能小于64*64
     *
     * @param frame
     * @return
     */
    protected int checkFrameLP(Frame frame) {
        // Unlike checkFrame, a recycled bitmap is not rejected here. The size limit applies only
        // to a bitmap and only when no resize is flagged, so a 100x63 bitmap returns 200 and a
        // 64x64 one returns 210.
        if (frame == null || (TextUtils.isEmpty(frame.getFilePath())
                && frame.getBitmap() == null)) {
            RunLog.e(TAG, "Input frame or bitmap is null");
            return 200;
        }
        if (frame.isNeedResize()) {
            return AIRESULT_INPUT_RESIZE;
        }
        if (frame.getBitmap() != null && (frame.getBitmap().getHeight() < MIN_HEIGHT
                || frame.getBitmap().getWidth() < MIN_WIDTH)) {
            RunLog.e(TAG, "check input: input image width or height < " + MIN_WIDTH);
            return 200;
        }

        return AIRESULT_INPUT_VALID;
    }

    /**
     * Rejects only a null image or a null or recycled bitmap, without looking at size or pixel
     * config.
     */
    protected int checkInputImage(InputImage mImage) {
        if (isImageEmpty(mImage)) {
            RunLog.e(TAG, "Input image or bitmap is null");
            return 200;
        }
        return AIRESULT_INPUT_VALID;
    }

    protected int checkInputImage(InputImage mImage, boolean isResizeConfig) {
        if (isImageEmpty(mImage)) {
            RunLog.e(TAG, "Input image or bitmap is null");
            return 200;
        }
        // An ARGB_8888 bitmap passes at once, while any other config is converted in place only
        // when isResizeConfig is true and convertBitmapConfig returns 0. For example, an RGB_565
        // bitmap with isResizeConfig false returns 200.
        if (mImage.getBitmap().getConfig() == Bitmap.Config.ARGB_8888) {
            return AIRESULT_INPUT_VALID;
        }
        if (isResizeConfig) {
            if (mImage.convertBitmapConfig(Bitmap.Config.ARGB_8888) == 0) {
                return AIRESULT_INPUT_VALID;
            }
            RunLog.e(TAG, "Input bitmap is null");
            return 200;
        }
        RunLog.e(TAG, "Input image or bitmap is not ARGB_8888");
        return 200;
    }

    protected int checkInputVideo(InputVideo mInputVideo) {
        // Only a null path is rejected, so an empty path string passes.
        if (mInputVideo == null || mInputVideo.getPath() == null) {
            RunLog.e(TAG, "video file null");
            return 200;
        }
        return AIRESULT_INPUT_VALID;
    }

    protected int getCheckInputImage(InputImage mImage, int expectedHeight,
                                     int expectedWidth, boolean isResizeConfig) {
        // Config and emptiness are checked first, and a failure code from that check is returned
        // unchanged.
        int checkInputImageResult = checkInputImage(mImage, isResizeConfig);
        if (checkInputImageResult != AIRESULT_INPUT_VALID) {
            return checkInputImageResult;
        }
        int frameHeight = mImage.getBitmap().getHeight();
        int frameWidth = mImage.getBitmap().getWidth();
        // Both dimensions must reach the expected size: with 64x64 expected, a bitmap 64 high and
        // 100 wide passes, while one 63 high fails with 200.
        if (frameHeight < expectedHeight || frameWidth < expectedWidth) {
            return 200;
        }
        return AIRESULT_INPUT_VALID;
    }

    /**
     * 获取插件引擎的版本号，插件化使用
     *
     * @return
     */
    @Deprecated
    public com.hihonor.aipluginengine.vision.visionkit.common.EngineInfo getEngineInfo() {
        // Always releases after reading, so the engine is prepared only for the length of the
        // call.
        return getEngineInfo(true);
    }

    @Deprecated
    public com.hihonor.aipluginengine.vision.visionkit.common.EngineInfo getEngineInfo(boolean needRelease) {
        RunLog.d(TAG, "get plugin engine info");
        // Runs a full prepare, binding or loading the engine, just to read engine_version. On
        // failure the returned object is the one from an earlier call, or null.
        int prepareResult = prepare();
        if (prepareResult == 0) {
            if (mAbility != null) {
                int version = mAbility.getInt("engine_version");
                mEngineInfo = new com.hihonor.aipluginengine.vision.visionkit.common.EngineInfo();
                mEngineInfo.setVersion(version);
            } else {
                RunLog.e(TAG, "get engine info error, Ability is null");
            }
        }
        // Releases whether or not prepare succeeded.
        if (needRelease) {
            release();
        }

        return mEngineInfo;
    }

    /**
     * Get vision engine type.
     *
     * @return engine internal type
     */
    protected abstract int getEngineType();

    /**
     * Get vision configuration.
     *
     * @return vision configuration
     */
    protected abstract VisionConfiguration getConfiguration();

    /**
     * If bitmap is available.
     *
     * @param bitmap bitmap
     * @return true when bitmap has data
     */
    protected boolean isBitmapAvailable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public String getPluginEngineVersionInfo() {
        RunLog.i(TAG, "get plugin engine info");
        // Tries the metadata path first and prepares the engine only when that yields nothing,
        // returning "" when getEngineInfo gives null.
        Optional<String> engineInfoByConfig =
                getEngineInfoByConfig(VisionManagerPlugin.getInstance().getContext(), getAPIID());
        if (engineInfoByConfig.isPresent()) {
            return engineInfoByConfig.get();
        }
        com.hihonor.aipluginengine.vision.visionkit.common.EngineInfo engineInfo = getEngineInfo();
        return engineInfo == null ? "" : String.valueOf(engineInfo.getVersion());
    }

    /**
     * 获取引擎的version,返回版本查询
     *
     * @param context
     * @param apiId
     * @return 返回引擎的version，失败返回空的Optional
     */
    private static Optional<String> getEngineInfoByConfig(Context context, int apiId) {
        // For an entry "id:split:engineInfo" matching apiId, the third field and the whole
        // metadata bundle build the package-local EngineInfo, not the visionkit one, and its
        // version name becomes the result. An empty Optional covers a null context, missing
        // metadata, an unconfigured id or a null version name.
        if (context == null) {
            RunLog.w(TAG, "context is null");
            return Optional.empty();
        }
        Bundle data = PluginMetaDataUtil.getMetaData(context);
        if (data == null) {
            RunLog.w(TAG, "get engine info meta data is null");
            return Optional.empty();
        }
        Pair<String, String> engineInfoData = getPluginEngineInfo(data, apiId);
        String pluginEngineInfo = engineInfoData.second;
        if (TextUtils.isEmpty(pluginEngineInfo)) {
            RunLog.e(TAG, String.format(Locale.ENGLISH, "plugin engine name info no"
                    + " config the appId: %d", apiId));
            return Optional.empty();
        }
        EngineInfo engineInfo = new EngineInfo(data, pluginEngineInfo);
        return Optional.ofNullable(engineInfo.getVersionName());
    }

    /**
     * 通过函数进行内存管理
     *
     * @param frame
     * @param bitmap
     */
    protected void recyclerBitmap(Frame frame, Bitmap bitmap) {
        // Recycles only when the frame is flagged for resizing, so the bitmap is released only in
        // that case, and frame must be non-null.
        if (frame.isNeedResize() && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 获取bitmap的像素的类型
     *
     * @return
     */
    protected Bitmap.Config getConfig() {
        // Always ARGB_8888 here, and subclasses may override it.
        return Bitmap.Config.ARGB_8888;
    }

    protected abstract int getAPIID();

    /**
     * Builds a one-element request list for the current API id, used by getAvailabilityByAidl.
     */
    protected List<PluginInquiryBody> getPluginRequest() {
        int apiId = getAPIID();
        PluginInquiryBody pluginBody = new PluginInquiryBody(apiId);
        List<PluginInquiryBody> pluginList = new ArrayList<>(1);
        pluginList.add(pluginBody);
        return pluginList;
    }

    /**
     * 获取引擎的可用性
     *
     * @return 0 引擎可用，其他值为错误码
     */
    public int getAvailability() {
        RunLog.d(TAG, "get plugin availability");
        int availabilityByConfig = getAvailabilityByConfig(VisionManagerPlugin.getInstance().getContext());
        // Only -1 from the metadata path falls back to asking the plugin service, so codes such as
        // 601 or 603 are returned directly.
        if (availabilityByConfig == -1) {
            return getAvailabilityByAidl();
        }
        return availabilityByConfig;
    }

    public static int getAvailability(Context context, int apiId) {
        if (context == null) {
            return -1;
        }
        String[] allPluginNames = PluginMetaDataUtil.getAllPluginNames(context);
        // Checks run in order: no plugin names gives 601, while missing metadata or an
        // unconfigured id gives -1, which makes the instance getAvailability fall back to the
        // service.
        if (allPluginNames == null || allPluginNames.length == 0) {
            RunLog.w(TAG, "plugin name list is empty");
            return 601;
        }
        Bundle data = PluginMetaDataUtil.getMetaData(context);
        if (data == null) {
            RunLog.w(TAG, "meta data is null");
            return -1;
        }
        Pair<String, String> pluginInfo = getPluginEngineInfo(data, apiId);
        String pluginEngineInfo = pluginInfo.second;
        if (TextUtils.isEmpty(pluginEngineInfo)) {
            RunLog.e(TAG, String.format(Locale.ENGLISH, "plugin split info "
                    + "no config the appId: %d", apiId));
            return -1;
        }
        EngineInfo engineInfo = new EngineInfo(data, pluginEngineInfo);
        // The second field of the matched entry is the split name sent to the resource check
        // provider.
        String pluginSplitName = pluginInfo.first;
        return checkEngineSupport(context, engineInfo, pluginSplitName);
    }

    public static String getEngineVersion(Context context, int apiId) {
        // Gives "" when the id is not configured or no version name exists, without preparing any
        // engine.
        Optional<String> engineInfoByConfig = getEngineInfoByConfig(context, apiId);
        if (engineInfoByConfig.isPresent()) {
            return engineInfoByConfig.get();
        }
        return "";
    }

    private int getAvailabilityByAidl() {
        // Stays -1 if checkPluginInstalled throws, so a RemoteException and any non-zero service
        // code both end as 601, and only a missing service gives 521.
        int resultCode = -1;
        IPluginService pluginService = getPluginService();
        if (pluginService == null) {
            RunLog.e(TAG, "getAvailability, pluginService is null");
            return 521;
        }
        try {
            List<PluginInquiryBody> pluginRequest = getPluginRequest();
            resultCode = pluginService.checkPluginInstalled(pluginRequest);

        } catch (RemoteException ex) {
            RunLog.e(TAG, "checkpluginInstalledRemoteException:" + ex.getLocalizedMessage());
        }
        if (resultCode == 0) {
            return 0;
        }
        return 601;
    }

    /**
     * Overridable hook, and every service lookup in this class goes through it.
     */
    protected IPluginService getPluginService() {
        return VisionManagerPlugin.getInstance().getPluginService();
    }

    @Deprecated
    public int getAvailabilityByConfig(Context context) {
        return getAvailability(context, getAPIID());
    }

    private static int checkEngineSupport(
            Context context, EngineInfo engineInfo, String pluginSplitName) {
        // An empty version name gives 601 before any resource check.
        if (TextUtils.isEmpty(engineInfo.getVersionName())) {
            RunLog.w(TAG, "engine information not config");
            return 601;
        }
        String resourcePath = engineInfo.getResourcePath();
        return checkModelPath(context, resourcePath, pluginSplitName);
    }

    private static int checkModelPath(Context context, String modelPath, String pluginSplitName) {
        // No configured resource path means there is nothing to verify, so the engine counts as
        // available.
        if (TextUtils.isEmpty(modelPath)) {
            return 0;
        }
        return getPluginModelExist(context, METHOD_CHECK_PATH_EXIST, modelPath,
                        pluginSplitName);
    }

    private static int getPluginModelExist(Context context, String method, String resPath,
            String pluginSplitName) {
        // Any missing argument gives -1, which the instance getAvailability treats as a reason to
        // fall back to the service. For example, a resource path with an empty split name lands
        // here.
        if (context == null || TextUtils.isEmpty(method)
                || TextUtils.isEmpty(resPath) || TextUtils.isEmpty(pluginSplitName)) {
            return -1;
        }
        Uri mUri = Uri.parse(CHECK_PROVIDER_AUTHORITIES);
        Bundle mBundle = new Bundle();
        mBundle.putString(BUNDLE_EXTRA_MODEL_PATH, resPath);
        mBundle.putString(BUNDLE_EXTRA_PLUGIN_NAME, pluginSplitName);

        Bundle result = null;
        // The provider call runs with this process's identity rather than that of an incoming
        // binder caller, and finally restores the caller's identity even when call throws.
        long callingIdentity = Binder.clearCallingIdentity();
        try {
            // Caught exceptions leave result null, which is reported as -1 below.
            result = context.getContentResolver().call(mUri, method, "", mBundle);
        } catch (IllegalArgumentException e) {
            RunLog.e(TAG, "IllegalArgumentException : " + e.getLocalizedMessage());
        } catch (SecurityException e) {
            RunLog.e(TAG, "securityException no permission");
        } finally {
            Binder.restoreCallingIdentity(callingIdentity);
        }
        if (result == null) {
            RunLog.e(TAG, "plugin check resource exist failed");
            return -1;
        }
        // getBoolean gives false for a missing key, so a reply without that key also counts as a
        // missing resource and returns 603.
        boolean isModelExist = result.getBoolean(BUNDLE_RESULT_IS_MODEL_EXIST);
        if (!isModelExist) {
            RunLog.e(TAG, "plugin resource is not exist");
            return 603;
        }
        RunLog.i(TAG, "plugin resource files is exist");
        return 0;
    }

    /**
     * 按引擎能力中的固定或最大宽高缩放输入图片，并记录缩放比例
     *
     * @param image
     * @return
     */
    protected Bitmap getTargetBitmap(InputImage image) {
        // Reset first so factors from an earlier call never apply to a bitmap returned unscaled.
        mScaleX = INIT_SCALE;
        mScaleY = INIT_SCALE;
        Bitmap bmp = image.getBitmap();
        int frameHeight = bmp.getHeight();
        int frameWidth = bmp.getWidth();
        if (frameHeight <= 0 || frameWidth <= 0) {
            RunLog.e(TAG, "get bitmap from InputImage is invalid");
            return null;
        }

        // Mode 0 or no ability bundle returns the original bitmap, while other non-1 modes still
        // scale.
        if (mAbility == null || (getConfiguration().getProcessMode() == 0)) {
            return bmp;
        }
        int fixHeight = mAbility.getInt("fix_height", 0);
        int fixWidth = mAbility.getInt("fix_width", 0);
        // A fixed size needs both values positive and ignores aspect ratio: 400x300 to 200x200
        // gives scaleX 0.5 and scaleY about 0.667.
        if (fixHeight > 0 && fixWidth > 0) {
            mScaleX = (float) fixWidth / (float) frameWidth;
            mScaleY = (float) fixHeight / (float) frameHeight;
            return BitmapUtils.resizeBitmap(bmp, fixWidth, fixHeight);
        }
        int maxHeight = mAbility.getInt("max_height", 0);
        int maxWidth = mAbility.getInt("max_width", 0);
        // && binds tighter than ||, so the original is kept when neither maximum is set, or when
        // the frame fits both. With only maxHeight 500 set, a 300x400 frame fails the fit test,
        // because 300 <= 0 is false, and goes on to a resize at scale 1.
        if ((maxHeight <= 0 && maxWidth <= 0) || frameHeight <= maxHeight
                && frameWidth <= maxWidth) {
            return bmp;
        }
        // An unset maximum leaves its factor at 1, so only the bounded side limits the size.
        mScaleX = maxWidth > 0 ? (float) maxWidth / (float) frameWidth : INIT_SCALE;
        mScaleY = maxHeight > 0 ? (float) maxHeight / (float) frameHeight : INIT_SCALE;
        // Keeps the smaller factor for both axes so the result fits and keeps its aspect ratio.
        // With max 1000x1000, a 4000x2000 frame gets 0.25 and 0.5, keeps 0.25, and becomes
        // 1000x500.
        if (mScaleX > mScaleY) {
            mScaleX = mScaleY;
        } else {
            mScaleY = mScaleX;
        }
        int mScaleWidth = (int) (bmp.getWidth() * mScaleX);
        // Clamps to 1 so a tiny factor never asks for a zero size: a width of 3 at 0.25 truncates
        // to 0 and becomes 1.
        if (mScaleWidth <= 0) {
            mScaleWidth = 1;
        }
        int mScaleHeight = (int) (bmp.getHeight() * mScaleY);
        if (mScaleHeight <= 0) {
            mScaleHeight = 1;
        }
        return BitmapUtils.resizeBitmap(bmp, mScaleWidth, mScaleHeight);
    }

    protected float getScaleX() {
        return mScaleX;
    }

    protected float getScaleY() {
        return mScaleY;
    }

    /**
     * result is an out-parameter whose first slot receives an error code whenever null is
     * returned. The split context comes from the plugin name the service reports for apiId, inside
     * a package context created with code included and security checks ignored so its classes can
     * be loaded.
     */
    protected Context getRemoteContext(int[] result, int apiId) {
        try {
            IPluginService service = getPluginService();
            if (service == null) {
                RunLog.e(TAG, "getRemoteContext, pluginService is null");
                result[0] = 521;
                return null;
            }
            String pluginName = service.getPluginName(apiId);
            if (TextUtils.isEmpty(pluginName)) {
                RunLog.e(TAG, "getRemoteContext, pluginName is empty");
                result[0] = 601;
                return null;
            }
            Context packageContext = VisionManagerPlugin.getInstance().getContext()
                    .createPackageContext(
                            "com.hihonor.aipluginengine",
                            Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            if (packageContext == null) {
                RunLog.e(TAG, "getRemoteClassLoader, context is null");
                result[0] = -1;
                return null;
            }
            return packageContext.createContextForSplit(pluginName);
        } catch (RemoteException ex) {
            RunLog.e(TAG, "get split context error " + ex.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            RunLog.e(TAG, "Failed to create getRemoteContext: " + e.getMessage());
        }
        result[0] = -1;
        return null;
    }

    /**
     * Steps run in this order: get the binder for the API id, wrap it, send the configuration
     * params, register a client callback that only logs, read the ability bundle, then call the
     * engine's prepare. mEngine is assigned as soon as the binder is wrapped, so it stays set even
     * when a later step fails. A RemoteException at any stage gives -1.
     */
    private int prepareOutMode() {
        try {
            IPluginService service = getPluginService();
            if (service == null) {
                RunLog.e(TAG, "prepareOutMode, pluginService is null");
                return 521;
            }
            int apiId = getAPIID();
            IBinder binder = service.getSplitBinder(apiId);
            if (binder == null) {
                RunLog.e(TAG, "get engine iBinder is null");
                return 601;
            }
            mEngine = IAIPluginVisionEngine.Stub.asInterface(binder);
            if (mEngine == null) {
                RunLog.e(TAG, "get engine asInterface is null");
                return 500;
            }
            try {
                mEngine.setConfiguration(getConfiguration().getParam());
                RunLog.d(TAG, "setClientBinder");
                mEngine.setClientBinder(new IAIPluginVisionCallback.Stub() {
                    @Override
                    public void onResult(Bundle visionResult) throws RemoteException {
                        RunLog.d(TAG, "onResult");
                    }

                    @Override
                    public void onError(int errorCode) throws RemoteException {
                        RunLog.d(TAG, "onError");
                    }
                });
                mAbility = mEngine.getAbility();

                return mEngine.prepare();
            } catch (RemoteException ex) {
                RunLog.e(TAG, "prepare error:" + ex.getLocalizedMessage());
            }
        } catch (RemoteException ex) {
            RunLog.e(TAG, "init and prepare error:" + ex.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * Returns 601 whenever no split context is obtained, whatever code getRemoteContext wrote into
     * result.
     */
    private int prepareInMode() {
        RunLog.d(TAG, "in mode prepareNewInMode");
        int[] result = new int[1];
        result[0] = 0;
        int apiId = getAPIID();
        Context remoteContext = getRemoteContext(result, apiId);
        if (remoteContext == null) {
            RunLog.e(TAG, "getRemoteClassLoader, context is null");
            return 601;
        }
        IPluginService service = getPluginService();
        if (service == null) {
            RunLog.e(TAG, "pluginService is null");
            return 521;
        }
        // setReflectValue stores the loaded object in mReflect, and its code is returned when
        // mReflect is still null.
        result[0] = setReflectValue(remoteContext, service);
        if (mReflect == null) {
            RunLog.e(TAG, "prepareNewInMode: Reflect is null");
            return result[0];
        }
        RunLog.d(TAG, "do in mode init");
        try {
            IBinder hostBinder = service.getHostBinder();
            if (hostBinder == null) {
                RunLog.e(TAG, "remote context or health service is null");
                return 601;
            }
            // The reflected init(IBinder, Context) must return 0 before configuration, ability and
            // prepare are sent, and any other value is returned as is.
            result[0] = (int) mReflect.call(
                    "init", IBinder.class, Context.class)
                    .invoke(hostBinder, remoteContext);
        } catch (ReflectiveOperationException | IllegalArgumentException
                | RemoteException e) {
            RunLog.e(TAG, "mix-built init error: " + e.getLocalizedMessage());
            return -1;
        }
        if (result[0] != 0) {
            return result[0];
        }
        try {
            mReflect.call("setConfiguration", Bundle.class).invoke(
                    getConfiguration().getParam());

            Object abilityObj = mReflect.call("getAbility").invoke();
            // A non-Bundle ability sets mAbility to null, which getTargetBitmap treats as no
            // scaling.
            if (abilityObj instanceof Bundle) {
                mAbility = (Bundle) abilityObj;
            } else {
                mAbility = null;
            }

            return (int) mReflect.call("prepare").invoke();
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            RunLog.e(TAG, "Failed to prepare in MODE_IN mode, error: " + e.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * The class name comes from the service for the current API id and is loaded through the
     * split's class loader. A RemoteException gives -1, a reflective failure gives 601, and
     * mReflect is assigned only on success.
     */
    private int setReflectValue(Context remoteContext, IPluginService service) {
        try {
            RunLog.d(TAG, "getRemoteClassLoader");
            ClassLoader cl = remoteContext.getClassLoader();
            if (cl == null) {
                RunLog.e(TAG, "get engine model is null");
                return 601;
            }
            int apiId = getAPIID();
            String mRemoteClass = service.getSplitBinderName(apiId);
            RunLog.d(TAG, "getRemoteInstance");
            mReflect = Reflect.Builder.on(mRemoteClass, cl).create();
            return 0;
        } catch (RemoteException e) {
            RunLog.e(TAG, "RemoteException mix-built create error: " + e.getLocalizedMessage());
            return -1;
        } catch (ReflectiveOperationException e) {
            RunLog.e(TAG, "mix-built create error: " + e.getLocalizedMessage());
        }
        return 601;
    }

    /**
     * 获取算法结果
     *
     * @param runAsync       标识 true:async false:sync
     * @param processMode    标识 1:out 其他:mix
     * @param input          输入的图片
     * @param visionCallback 算法引擎回调
     * @param visionParam    算法引擎请求的参数
     * @return 算法引擎返回值
     */
    protected int getResult(boolean runAsync, int processMode, Bundle input,
                            IAIPluginVisionCallback visionCallback, VisionParam visionParam) {
        // processMode is taken from the caller, not from mPreparedProcessMode, so it must match
        // the mode used in prepare: mode 1 needs mEngine and the others need mReflect.
        int result;
        if (runAsync) {
            if (processMode == 1) {
                result = getAsynOutModeResult(input, visionCallback);
            } else {
                result = getAsynInModeResult(input, visionCallback);
            }
        } else {
            if (processMode == 1) {
                result = getSyncOutModeResult(input, visionCallback, visionParam);
            } else {
                result = getSyncInModeResult(input, visionCallback, visionParam);
            }
        }
        return result;
    }

    /**
     * Returns 0 once process is dispatched, with results arriving through the callback. Each
     * failure is reported both through onError and the return value.
     */
    protected int getAsynOutModeResult(Bundle input, IAIPluginVisionCallback visionCallback) {
        try {
            if (mEngine == null) {
                RunLog.e(TAG, "IAIPluginVisionEngine is null");
                try {
                    visionCallback.onError(500);
                } catch (RemoteException ex) {
                    RunLog.e(TAG, "RemoteException error 1, e = " + ex.getLocalizedMessage());
                }
                return 500;
            }
            mEngine.process(input, visionCallback);
        } catch (RemoteException ex) {
            RunLog.e(TAG, "run error: " + ex.getLocalizedMessage());
            try {
                visionCallback.onError(-1);
            } catch (RemoteException e) {
                RunLog.e(TAG, "RemoteException error 2, e = " + e.getLocalizedMessage());
            }
            return -1;
        }
        return 0;
    }

    /**
     * Same contract as the mode-1 async path, but calls the reflected process(Bundle, Object), and
     * every failure maps to 700.
     */
    protected int getAsynInModeResult(Bundle input, IAIPluginVisionCallback visionCallback) {
        RunLog.i(TAG, "getAsyncResult: in mode detect");
        try {
            if (mReflect == null) {
                RunLog.e(TAG, "getAsyncResult: Reflect is null");
                try {
                    visionCallback.onError(700);
                } catch (RemoteException ex) {
                    RunLog.e(TAG, "getAsyncResult: RemoteException error 1, "
                            + "e = " + ex.getLocalizedMessage());
                }
                return 700;
            }
            mReflect.call("process", Bundle.class, Object.class).invoke(input,
                    visionCallback);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            RunLog.e(TAG, "mix-built process error: " + e.getLocalizedMessage());
            try {
                visionCallback.onError(700);
            } catch (RemoteException ex) {
                RunLog.e(TAG, "getAsyncResult: RemoteException error 2, "
                        + "ex = " + ex.getLocalizedMessage());
            }
            return 700;
        }
        return 0;
    }

    protected int getSyncInModeResult(Bundle input, IAIPluginVisionCallback visionCallback,
                                      VisionParam visionParam) {
        RunLog.i(TAG, "getSyncInModeResult: in mode detect");
        if (mReflect == null) {
            RunLog.e(TAG, "getSyncInModeResult: Reflect is null");
            try {
                visionCallback.onError(700);
            } catch (RemoteException ex) {
                RunLog.e(TAG, "getSyncInModeResult: RemoteException error 2, "
                        + "e = " + ex.getLocalizedMessage());
            }
            return 700;
        }

        // The lock is taken before process starts. If the callback signals through signal() with
        // this VisionParam's lock and condition, it cannot signal until await releases the lock,
        // so a fast result is not missed.
        visionParam.getLock().lock();
        try {
            // True for any non-null callback, so a null callback skips process and the wait can
            // end only by timeout.
            if (visionCallback instanceof Object) {
                mReflect.call("process", Bundle.class, Object.class).invoke(input,
                        visionCallback);
            }

            // await returns false when the time limit passes without a signal, which gives 102.
            if (visionParam.getCondition().await(visionParam.getMaxTime(),
                    visionParam.getTimeUnit())) {
                return 0;
            } else {
                RunLog.e(TAG, "getSyncInModeResult: time out for running");
                return 102;
            }
        } catch (InterruptedException
                | ReflectiveOperationException | IllegalArgumentException e) {
            RunLog.e(TAG, "getSyncInModeResult: " + e.getMessage());
            try {
                visionCallback.onError(700);
                return 700;
            } catch (RemoteException ex) {
                RunLog.e(TAG, "getSyncInModeResult: RemoteException error 2, "
                        + "e = " + e.getLocalizedMessage());
            }
            return 700;
        } finally {
            visionParam.getLock().unlock();
        }
    }

    protected int getSyncOutModeResult(Bundle input, IAIPluginVisionCallback visionCallback,
                                       VisionParam visionParam) {
        RunLog.i(TAG, "getSyncModeResult: out mode detect");
        // Fails fast with onError(500) when no engine proxy is held, before the lock is taken.
        if (mEngine == null) {
            RunLog.e(TAG, "getSyncModeResult: Engine is null");
            try {
                visionCallback.onError(500);
            } catch (RemoteException ex) {
                RunLog.e(TAG, "getSyncModeResult: mEngine is null, "
                        + "RemoteException error: " + ex.getLocalizedMessage());
            }
            return 500;
        }

        // Locked before process for the same reason as the in-mode sync path, so a signal cannot
        // arrive before await starts waiting.
        visionParam.getLock().lock();
        try {
            mEngine.process(input, visionCallback);
            if (visionParam.getCondition().await(visionParam.getMaxTime(),
                    visionParam.getTimeUnit())) {
                return 0;
            } else {
                RunLog.e(TAG, "getSyncModeResult: time out for running");
                return 102;
            }
        } catch (InterruptedException | RemoteException e) {
            RunLog.e(TAG, "getSyncModeResult: thread interrupted: " + e.getLocalizedMessage());
            try {
                visionCallback.onError(-1);
                return -1;
            } catch (RemoteException ex) {
                RunLog.e(TAG, "getSyncModeResult: RemoteException error: "
                        + e.getLocalizedMessage());
            }

            return -1;
        } finally {
            visionParam.getLock().unlock();
        }
    }

    /**
     * Holds the lock while calling signalAll, which Condition requires of the caller, and wakes
     * every sync call waiting on that condition.
     */
    protected void signal(Lock mLock, Condition mCondition) {
        mLock.lock();
        try {
            mCondition.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * True for a null image or a null or recycled bitmap, and this is the shared emptiness test
     * for both checkInputImage overloads.
     */
    private boolean isImageEmpty(InputImage mImage) {
        return mImage == null || mImage.getBitmap() == null || mImage.getBitmap().isRecycled();
    }
}
