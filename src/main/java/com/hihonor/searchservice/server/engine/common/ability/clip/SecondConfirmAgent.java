/*
 * Loads a class at runtime from a split of another installed package, after its signing
 * certificate's MD5 matches one of two accepted values, and drives it through reflection. The
 * class is built with the split's context and a model folder derived from the highest base model
 * version found in the index. tryBind then calls its loadModels, unbind calls unloadModels, and
 * verifyImageSemantics passes image and text vectors to it and returns per-image float pairs. The
 * instance, class loader, context, base version and bound flag are static, so the one synchronized
 * singleton from getInstance shares them. getInstance also retries building the instance and
 * binding whenever the earlier attempt left them missing.
 */
package com.hihonor.searchservice.server.engine.common.ability.clip;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.hihonor.mcs.intelligence.vision.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.vision.data.TextFeatureVector;
import com.hihonor.searchservice.basic.server.engine.search.ISecondConfirmAgent;
import com.hihonor.searchservice.basic.server.engine.search.data.TextFeature;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.util.SharedPreferencesUtil;
import com.hihonor.searchservice.server.controller.tasker.util.IndexTaskUtils;
import com.hihonor.searchservice.server.util.AutoUnbind;
import com.hihonor.searchservice.server.util.SignatureUtil;
import com.hihonor.searchservice.server.util.UserUtils;
import com.hihonor.searchservice.tools.EnvUtil;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二次确认的插件调用
 *
 */
public class SecondConfirmAgent extends AutoUnbind implements ISecondConfirmAgent {
    private static final String TAG = "SecondConfirmAgent";
    private static final String GALLERY = "com.hihonor.photos";
    private static final String VISION_ENGINE_SIGNATURE =
            "1525b6279c4db1d9e2ba946a8936aaae";
    private static final String VISION_ENGINE_SIGNATURE_V =
            "6b4c3b09f3f29723450f5e06a6d7cfba";
    /**
     * Null until the reflective constructor succeeds; a later failed attempt leaves the previous
     * value in place.
     */
    private static volatile Object secondConfirmInstance;
    /**
     * Created on the first successful loadClass and reused after that, so the package split chosen
     * then stays in effect for later loads.
     */
    private static volatile PathClassLoader dexClassLoader;
    /**
     * Split context captured while the class loader is created; it is then passed to the loaded
     * class's constructor.
     */
    private static volatile Context binaCategoryCtx;
    private static SecondConfirmAgent secondConfirmAgent;
    /**
     * True until loadModels returns 0, and set back to true by unbind; verifyImageSemantics
     * refuses to call the instance while it is true.
     */
    private static boolean isUnbind;
    /**
     * 3 * 60 * 1000 = 180000 ms, passed to the base class with the agent name.
     */
    private static final int DELAY_MILLS = 3 * 60 * 1000;
    private static final String LOAD_CLASS_NAME =
            "com.hihonor.searchservice.server.engine.common.ability.clip.SecondConfirm";
    /**
     * Highest clip base model version read from the index; getInstance treats -1 as a reason to
     * try building the instance again.
     */
    private static int baseVersion;
    private String modelFold;
    /**
     * Starts at -1 and is replaced on each getSecondConfirmInstance call, even when that call
     * later returns early.
     */
    private int binaryCategoryVersion = -1;

    public int getBinaryCategoryVersion() {
        return binaryCategoryVersion;
    }

    @Override
    public String getModelFold() {
        return modelFold;
    }

    /**
     * Builds the instance before any models are loaded, so isUnbind is set to true afterwards;
     * binding happens later, through initSecondConfirm.
     */
    private SecondConfirmAgent() {
        super(SecondConfirmAgent.class.getSimpleName(), DELAY_MILLS);
        getSecondConfirmInstance();
        isUnbind = true;
    }

    /**
     * The whole body runs under the class lock, so creating the singleton, rebuilding the instance
     * and starting a bind cannot interleave between threads. When the instance exists but is still
     * unbound, each call starts a new bind attempt.
     */
    public static SecondConfirmAgent getInstance() {
        synchronized (SecondConfirmAgent.class) {
            if (secondConfirmAgent == null) {
                secondConfirmAgent = new SecondConfirmAgent();
            }
            if (baseVersion == -1 || secondConfirmInstance == null) {
                DSLog.wt(TAG, "re-get instance, baseVersion:%s.", baseVersion);
                secondConfirmAgent.getSecondConfirmInstance();
            }
            if (isUnbind && secondConfirmInstance != null) {
                DSLog.wt(TAG, "unbind, retry connect");
                secondConfirmAgent.initSecondConfirm();
            }
            return secondConfirmAgent;
        }
    }

    /**
     * Delegates to the inherited init; getInstance calls it whenever the instance is present but
     * not yet bound.
     */
    void initSecondConfirm() {
        init();
    }

    /**
     * 二次确认的拉取插件调用
     *
     * @param list 图像的向量
     * @param text 文本的向量
     * @param tag 查询的文本
     * @param map 保存过程中的参数
     * @return List<Pair<Float, Float>> 返回的结果
     */
    List<Pair<Float, Float>> verifyImageSemantics(List<ImageFeatureVector> list, TextFeature text,
            String tag, Map<String, Object> map) {
        // Runs inside the base class's call wrapper, whose exception fallback returns an empty
        // list. An empty list is also returned for missing arguments, an unbound or missing
        // instance, or any caught reflection failure. The result comes back from the loaded class
        // as an untyped Object and is cast without checking.
        return call(
                "verifyImageSemantics", () -> {
                    if (text == null || list == null || TextUtils.isEmpty(tag)) {
                        DSLog.et(TAG, "invalid params.");
                        return Collections.emptyList();
                    }
                    try {
                        if (secondConfirmInstance != null && !isUnbind) {
                            // The loaded class must declare verifyImageSemantics(List, Map,
                            // String, String); inherited methods are not found by
                            // getDeclaredMethod.
                            Method method = getMethod(secondConfirmInstance.getClass(),
                                    "verifyImageSemantics",
                                    List.class, Map.class, String.class, String.class);
                            // The TextFeature is copied into a TextFeatureVector, but toMap later
                            // passes on only its three feature arrays, so the model version is not
                            // sent.
                            TextFeatureVector vector = new TextFeatureVector(
                                    text.getModelVersion(), text.getBaseFeatureVector(),
                                    text.getFtFeatureVector(), text.getOriFeatureVector());
                            // Arguments are turned into plain lists, maps and a JSON string.
                            // Example: two image vectors become two maps, each with the keys
                            // featureVector, alpha and beta, and the tag is sent unchanged.
                            return (List<Pair<Float, Float>>) invokeMethod(method,
                                    secondConfirmInstance, toMapList(list), toMap(vector), tag,
                                    JsonUtil.beanToJson(map));
                        } else {
                            DSLog.et(TAG, "use default clip threshold");
                            return Collections.emptyList();
                        }
                    } catch (NoSuchMethodException ex) {
                        DSLog.et(TAG, "NoSuchMethodException:%s", ex.getMessage());
                    } catch (SecurityException ex) {
                        DSLog.et(TAG, "SecurityException:%s", ex.getMessage());
                    } catch (InvocationTargetException ex) {
                        DSLog.et(TAG, "InvocationTargetException:%s", ex.getMessage());
                    } catch (IllegalAccessException ex) {
                        DSLog.et(TAG, "IllegalAccessException:%s", ex.getMessage());
                    }
                    return Collections.emptyList();
                },
                exception -> Collections.emptyList());
    }

    @Override
    protected boolean tryBind() {
        // Does nothing while already bound, so calling it again while bound just returns true
        // without loading the models again.
        try {
            if (isUnbind) {
                if (secondConfirmInstance != null) {
                    Method method = getMethod(secondConfirmInstance.getClass(), "loadModels");
                    int errorCode = (int) invokeMethod(method, secondConfirmInstance);
                    // Any non-zero code leaves isUnbind true, so the method returns false; codes
                    // outside 300 to 306 fall through every branch and are not logged.
                    if (errorCode != 0) {
                        if ((errorCode == 300) || (errorCode == 303)) {
                            DSLog.et(TAG, "code:%s, modelsPath invalid.", errorCode);
                        } else if ((errorCode == 301) || (errorCode == 302)) {
                            DSLog.et(TAG, "code:%s, assetManagers invalid.", errorCode);
                        } else if (errorCode == 304) {
                            DSLog.et(TAG, "code:%s, config load fail.", errorCode);
                        } else if (errorCode == 305) {
                            DSLog.et(TAG, "code:%s, model load fail.", errorCode);
                        } else if (errorCode == 306) {
                            DSLog.et(TAG, "code:%s, config&model load fail.", errorCode);
                        }
                    } else {
                        isUnbind = false;
                        DSLog.it(TAG, "code:%s, load success.", errorCode);
                    }
                } else {
                    DSLog.et(TAG, "init failed, secondConfirmInstance is null.");
                }
            }
        } catch (Exception ex) {
            DSLog.et(TAG, "init second-conform failed:%s", ex.getMessage());
        }
        return !isUnbind;
    }

    @Override
    protected void unbind() {
        // The instance is kept after unloading, so getInstance can bind it again later without
        // loading the class a second time.
        if (secondConfirmInstance != null) {
            try {
                Method method = getMethod(secondConfirmInstance.getClass(), "unloadModels");
                int unLoadErrCode = (int) invokeMethod(method, secondConfirmInstance);
                DSLog.it(TAG, "secondConfirmLoad unload code:%s: ", unLoadErrCode);
            } catch (Exception ex) {
                DSLog.et(TAG, "unload second-conform failed:%s", ex.getMessage());
            }
        }
        // Set even when unloadModels threw, so the agent always counts as unbound after this call.
        isUnbind = true;
    }

    /**
     * 拉取插件的获取调用实例化类
     */
    private void getSecondConfirmInstance() {
        // The version is read for the gallery domain and the current user, and the binary category
        // version and model folder are derived from it. Both are refreshed before the signature
        // check, so they change even when no instance is built.
        baseVersion = IndexTaskUtils.getMaxClipBaseModelVersionFromIndex(
                new String[] {GALLERY}, String.valueOf(UserUtils.getCurrentUserId()));
        binaryCategoryVersion = BinaryCategoryModelUtil.getBinaryModelVersion(baseVersion);
        modelFold = BinaryCategoryModelUtil
                .getBinaryConformFold(binaryCategoryVersion);
        String sigMd5Value = SignatureUtil.getSignatureMd5("com.hihonor.visionengine");
        // Because && binds tighter than ||, this rejects an empty signature, or one that matches
        // neither accepted value; matching either value lets the load go ahead.
        if (TextUtils.isEmpty(sigMd5Value)
                || !VISION_ENGINE_SIGNATURE.equals(sigMd5Value)
                && !VISION_ENGINE_SIGNATURE_V.equals(sigMd5Value)) {
            DSLog.et(TAG, "VISION_ENGINE signatureInfo is inconsistent");
            return;
        }
        // The stored preference decides which split of the package holds the class; it defaults to
        // false, which selects the other split.
        boolean isPluginExist = (boolean) SharedPreferencesUtil
                .getPreference("BinaryCategoryModel",
                "visionengine_ispluginexist", false);
        Class<?> cls;
        if (isPluginExist) {
            cls = loadClass(EnvUtil.getInstance().getContext(), "com.hihonor.visionengine",
                    "searchbinarycategory", LOAD_CLASS_NAME);
        } else {
            cls = loadClass(EnvUtil.getInstance().getContext(), "com.hihonor.visionengine",
                    "featureextract", LOAD_CLASS_NAME);
        }
        // An empty folder or an unloadable class leaves secondConfirmInstance as it was, which
        // getInstance notices when it is still null.
        if (TextUtils.isEmpty(modelFold)) {
            DSLog.et(TAG, "modelFold is null, fail to get instance.");
        } else if (cls == null) {
            DSLog.et(TAG, "load class is null.");
        } else {
            // binaCategoryCtx is filled in by the first successful loadClass; an earlier failure
            // can leave it null here.
            secondConfirmInstance = getConstructor(binaCategoryCtx, cls, modelFold);
        }
    }

    /**
     * 类加载
     *
     * @param context 应用的上下文
     * @param packageName 被加载的包名
     * @param splitName 拆包的ID
     * @param loadClassName 被加载的类名
     * @return Class<?>
     */
    private Class<?> loadClass(Context context, String packageName, String splitName,
            String loadClassName) {
        // On the first call it builds a package context that includes the package's code, narrows
        // it to the named split, and wraps that split's code path in a PathClassLoader with the
        // split's loader as parent. Any later call skips these steps and ignores its package and
        // split arguments.
        Class<?> classLoad = null;
        try {
            if (dexClassLoader == null) {
                binaCategoryCtx = context
                        .createPackageContext(packageName,
                                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY)
                        .createContextForSplit(splitName);
                String codePath = binaCategoryCtx.getPackageCodePath();
                ClassLoader parentCl = binaCategoryCtx.getClassLoader();
                dexClassLoader = new PathClassLoader(codePath, parentCl);
            }
            classLoad = dexClassLoader.loadClass(loadClassName);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException ex) {
            DSLog.wt(TAG, ex.getMessage());
        }
        return classLoad;
    }

    /**
     * 通过反射构造被加载类的实例
     *
     * @param context 上下文信息
     * @param cls 被加载的类
     * @param secondConfirmModelPath 模型路径
     * @return Object
     */
    private Object getConstructor(Context context, Class<?> cls, String secondConfirmModelPath) {
        // The class must have a public constructor taking (Context, String); any reflective
        // failure is logged and null is returned.
        Object instance = null;
        try {
            instance = cls.getConstructor(new Class[] {Context.class, String.class})
                    .newInstance(new Object[] {context, secondConfirmModelPath});
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException
                | NoSuchMethodException ex) {
            DSLog.wt(TAG, ex.getMessage());
        }
        return instance;
    }

    /**
     * 获取类加载之后的方法
     *
     * @param cls 被加载的类
     * @param methodName 获取的函数的名称
     * @param parameterTypes 获取函数的参数列表
     * @return Method 返回函数的结果
     */
    private Method getMethod(Class<?> cls, String methodName, Class<?>... parameterTypes)
            throws NoSuchMethodException, SecurityException {
        // getDeclaredMethod finds methods of any visibility declared on the class itself, but not
        // inherited ones.
        return cls.getDeclaredMethod(methodName, parameterTypes);
    }

    /**
     * 反射执行方法
     *
     * @param method 类内的方法
     * @param instance 类内的实例化
     * @param args 入参
     * @return Object 返回执行方法的结果
     */
    private Object invokeMethod(Method method, Object instance, Object... args)
            throws InvocationTargetException, IllegalAccessException {
        // Makes non-public methods of the loaded class callable through reflection.
        method.setAccessible(true);
        return method.invoke(instance, args);
    }

    /**
     * Produces one map per vector, in list order; the caller has already rejected a null list.
     */
    private List<Map<String, Object>> toMapList(List<ImageFeatureVector> vectors) {
        List<Map<String, Object>> mapList = new ArrayList<>();
        vectors.forEach(data -> {
            Map<String, Object> map = new HashMap<>();
            map.put("featureVector", data.getFeatureVector());
            map.put("alpha", data.getAlpha());
            map.put("beta", data.getBeta());
            mapList.add(map);
        });
        return mapList;
    }

    /**
     * Only the three feature arrays are copied; the vector's model version is not included.
     */
    private Map<String, Object> toMap(TextFeatureVector vector) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("baseFeatureVector", vector.getBaseFeatureVector());
        resultMap.put("ftFeatureVector", vector.getFtFeatureVector());
        resultMap.put("oriFeatureVector", vector.getOriFeatureVector());
        return resultMap;
    }
}
