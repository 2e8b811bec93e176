/*
 * Loads an engine class from the code of a separate installed package and calls its methods by
 * name through Java reflection. loadMagicTextEngine builds a PathClassLoader over that package's
 * code path and refuses packages without the system flag. It keeps the class loader in a static
 * field and creates the engine with its public no-argument constructor. Each invoke method looks
 * up a method declared directly on the engine's class with an exact parameter list, makes it
 * accessible and calls it. A missing method, an access failure or an exception thrown by the
 * engine is logged and turned into a neutral result instead of being thrown on.
 */
package com.hihonor.magictext;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.magictext.data.MagicTextContent;
import com.hihonor.magictext.utils.MagicTextLog;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public final class MagicTextLoader {
    private static final String TAG = "MagicTextLoader";

    /**
     * MagicTextEngine
     */
    private static final String CLASSNAME_MAGIC_TEXT_ENGINE = "com.hihonor.magictext.MagicTextEngine";

    /**
     * The method names below are matched exactly, including case, against methods declared on the
     * engine class. Each one is paired in its invoke method with a fixed list of parameter types.
     */
    private static final String METHOD_MAGIC_TEXT_ENGINE_INIT = "init";

    private static final String METHOD_MAGIC_TEXT_ENGINE_RELEASE = "release";

    private static final String METHOD_MAGIC_TEXT_ENGINE_CREATESESSION = "createSession";

    private static final String METHOD_MAGIC_TEXT_ENGINE_DESTROYSESSION = "destroySession";

    private static final String METHOD_MAGIC_TEXT_ENGINE_CLEARMASK = "clearMask";

    private static final String METHOD_MAGIC_TEXT_ENGINE_DETECT = "detect";

    /**
     * This engine method name ends in Ui, unlike the agent's detectWithUI. Reflection uses the
     * string exactly as written.
     */
    private static final String METHOD_MAGIC_TEXT_ENGINE_DETECTWITHUI = "detectWithUi";

    private static final String METHOD_MAGIC_TEXT_ENGINE_CHECKMEDIASPEC = "checkMediaSpec";

    private static final String METHOD_MAGIC_TEXT_ENGINE_ISSUPPORTYPE = "isSupportedMediaType";

    private static final String METHOD_MAGIC_TEXT_ENGINE_ISSUPPORTSIZE = "isSupportedMediaSize";

    private static final String METHOD_MAGIC_TEXT_ENGINE_SETMASKOVERLAYSTATUS = "setMaskOverlayStatus";

    private static final String METHOD_MAGIC_TEXT_ENGINE_ONDOUBLECLICK = "onDoubleClick";

    private static final String METHOD_MAGIC_TEXT_ENGINE_UPDATEMASKVIEWRECT = "updateMaskViewRect";

    private static final String METHOD_MAGIC_TEXT_ENGINE_REPORT = "report";

    private static final String METHOD_MAGIC_TEXT_HANDLE_ONTOUCHEVENT = "handleOnTouchEvent";

    private static final String METHOD_MAGIC_TEXT_IN_TEXTAREA = "inTextArea";

    /**
     * Used by loadClass as a package name, not a class name. Its code path is what gets loaded,
     * and its system flag is checked first.
     */
    private static final String CLASSNAME_MAGIC_TEXT_PKG = "com.hihonor.lens";

    /**
     * The lookup succeeds only if the engine declares a method with exactly this spelling.
     */
    private static final String METHOD_MAGIC_TEXT_BUSSINESSENABLE_FUNCTION = "setBussinessEnableFunction";

    private static final String METHOD_MAGIC_TEXT_PUT_EXTRAINFO = "putExtraInfo";

    private static final String METHOD_MAGIC_TEXT_IS_NEED_INTERRUPT = "isNeedInterruption";

    private static final String METHOD_MAGIC_TEXT_SETOCRRESULT_FUCTION = "setOcrResultFunction";

    private static final String METHOD_MAGIC_TEXT_SETMASKVIEWBACKGROUND = "setMaskViewBackground";

    private static final String METHOD_MAGIC_TEXT_ENGINE_SET_IMPORTANTFORACCESSIBILITY =
        "setImportantForAccessibility";

    /**
     * Built on the first successful load and then reused by every later loadClass call, whatever
     * context is passed. It is volatile so a loader set by one thread is visible to others.
     */
    private static volatile PathClassLoader dexClassLoader;

    /**
     * Holds only static helpers; it is never instantiated.
     */
    private MagicTextLoader() {
    }

    /**
     * Returns null when the package is missing or is not a system app, when the class is absent,
     * or when the class has no public no-argument constructor or that constructor throws.
     */
    public static Object loadMagicTextEngine(@NonNull Context context) {
        // Locks on the class so that two agents created at the same time cannot both build the
        // shared class loader. Each call still creates a new engine instance.
        synchronized (MagicTextLoader.class) {
            Object magicTextEngine = null;
            Class<?> classMagicTextEngine = loadClass(context, CLASSNAME_MAGIC_TEXT_PKG,
                    CLASSNAME_MAGIC_TEXT_ENGINE);
            if (classMagicTextEngine != null) {
                magicTextEngine = getConstructorInstance(classMagicTextEngine);
            }
            return magicTextEngine;
        }
    }

    public static void invokeEngineInit(@NonNull Object object, @NonNull Context context, @NonNull String version) {
        try {
            Method method = getMethod(
                    object.getClass(),
                    METHOD_MAGIC_TEXT_ENGINE_INIT,
                    Context.class,
                    String.class);
            invokeMethod(method, object, context, version);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    /**
     * This catch also lists SecurityException, which the lookup may throw.
     */
    public static void invokeEngineRelease(@NonNull Object object) {
        try {
            Method method =
                getMethod(object.getClass(), METHOD_MAGIC_TEXT_ENGINE_RELEASE);
            invokeMethod(method, object);
        } catch (NoSuchMethodException | SecurityException | InvocationTargetException | IllegalAccessException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    @NonNull
    public static String invokeEngineCreateSession(@NonNull Object object, @NonNull ViewGroup targetLayout) {
        try {
            Method method = getMethod(
                    object.getClass(),
                    METHOD_MAGIC_TEXT_ENGINE_CREATESESSION,
                    ViewGroup.class);
            // The engine's return value is cast to String. On any caught failure an empty id comes
            // back, the same value the agent returns when disabled.
            return (String) invokeMethod(method, object, targetLayout);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            MagicTextLog.w(TAG, e.getMessage());
            return "";
        }
    }

    @NonNull
    public static String invokeEngineCreateSession(
            @NonNull Object object, @NonNull ViewGroup targetLayout,
            boolean noIconMode, boolean directshow) {
        try {
            // Selects the overload with primitive boolean parameters. The lookup matches types
            // exactly, so an engine method declared with Boolean would not be found.
            Method method = getMethod(
                    object.getClass(),
                    METHOD_MAGIC_TEXT_ENGINE_CREATESESSION,
                    ViewGroup.class, boolean.class, boolean.class);
            return (String) invokeMethod(method, object, targetLayout, noIconMode, directshow);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            MagicTextLog.w(TAG, e.getMessage());
            return "";
        }
    }

    public static void invokeEngineDestroySession(
            @NonNull Object object,
            @NonNull String sessionId) {
        try {
            Method method = getMethod(
                    object.getClass(), METHOD_MAGIC_TEXT_ENGINE_DESTROYSESSION, String.class);
            invokeMethod(method, object, sessionId);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    public static void invokeEngineClearMask(
            @NonNull Object object, @NonNull String sessionId) {
        try {
            Method method =
                    getMethod(object.getClass(), METHOD_MAGIC_TEXT_ENGINE_CLEARMASK, String.class);
            invokeMethod(method, object, sessionId);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    @NonNull
    public static Optional<MagicTextContent> invokeEngineDetect(
            @NonNull Object object, @NonNull Bitmap bitmap, Context context, int photoRotation) {
        try {
            Method method =
                    getMethod(
                            object.getClass(),
                            METHOD_MAGIC_TEXT_ENGINE_DETECT,
                            Bitmap.class,
                            Context.class,
                            int.class);
            // The cast is unchecked: erasure means only the Optional type is checked here, not the
            // type of its content.
            return (Optional<MagicTextContent>) invokeMethod(method, object, bitmap, context, photoRotation);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            MagicTextLog.w(TAG, e.getMessage());
            return Optional.empty();
        }
    }

    public static void invokeEngineDetectWithUI(
            @NonNull Object object,
            @NonNull String sessionId,
            @NonNull Bitmap bitmap,
            @NonNull String photoHash,
            int rotation,
            @Nullable Function dataReadFunction,
            @Nullable Consumer dataWriteFunction,
            boolean isEnforceOcr) {
        try {
            // The lookup needs the engine's parameters declared exactly as Function and Consumer.
            // Null callbacks are passed through as given.
            Method method = getMethod(object.getClass(), METHOD_MAGIC_TEXT_ENGINE_DETECTWITHUI, String.class,
                    Bitmap.class, String.class, int.class, Function.class, Consumer.class, boolean.class);
            invokeMethod(method, object, sessionId, bitmap, photoHash, rotation,
                    dataReadFunction, dataWriteFunction, isEnforceOcr);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    public static boolean invokeEngineCheckMediaSpec(
            @NonNull Object object, String mimeType, int bitmapW, int bitmapH, boolean isBackground) {
        try {
            // The int and boolean arguments are boxed into the varargs array, and Method.invoke
            // unboxes them to match the primitive parameters. The returned Boolean is unboxed by
            // the cast.
            Method method =
                    getMethod(object.getClass(), METHOD_MAGIC_TEXT_ENGINE_CHECKMEDIASPEC, String.class,
                            int.class, int.class, boolean.class);
            return (boolean) invokeMethod(method, object, mimeType, bitmapW, bitmapH, isBackground);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
            return false;
        }
    }

    public static boolean invokeEngineIsSupportedMediaType(
            @NonNull Object object, @NonNull String mimeType, boolean isBackground) {
        try {
            // Matches the engine method taking a String and a primitive boolean.
            Method method = getMethod(object.getClass(), METHOD_MAGIC_TEXT_ENGINE_ISSUPPORTYPE,
                    String.class, boolean.class);
            return (boolean) invokeMethod(method, object, mimeType, isBackground);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
            return false;
        }
    }

    public static boolean invokeEngineIsSupportedMediaSize(
            @NonNull Object object, int bitmapW, int bitmapH, boolean isBackground) {
        try {
            // Matches the engine method taking two ints and a boolean, in that order.
            Method method = getMethod(
                    object.getClass(), METHOD_MAGIC_TEXT_ENGINE_ISSUPPORTSIZE, int.class, int.class, boolean.class);
            return (boolean) invokeMethod(method, object, bitmapW, bitmapH, isBackground);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
            return false;
        }
    }

    public static void invokeEngineSetImportantForAccessibility(
            @NonNull Object object, @NonNull String sessionId, int flag) {
        try {
            // The flag is passed through unchanged.
            Method method = getMethod(object.getClass(),
                    METHOD_MAGIC_TEXT_ENGINE_SET_IMPORTANTFORACCESSIBILITY, String.class, int.class);
            invokeMethod(method, object, sessionId, flag);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    public static void invokeEngineSetOcrResultFunction(
            @NonNull Object object, @Nullable Consumer<String> ocrResultFunction) {
        try {
            Method method = getMethod(
                    object.getClass(), METHOD_MAGIC_TEXT_SETOCRRESULT_FUCTION, Consumer.class);
            // A null consumer is forwarded to the engine as it is.
            invokeMethod(method, object, ocrResultFunction);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    public static void invokeEngineSetMaskViewBackground(
            @NonNull Object object, Bitmap bitmap) {
        try {
            Method method =
                    getMethod(object.getClass(), METHOD_MAGIC_TEXT_SETMASKVIEWBACKGROUND, Bitmap.class);
            invokeMethod(method, object, bitmap);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    public static void invokeEngineSetMaskOverlayStatus(
            @NonNull Object object, @NonNull String sessionId, int flag) {
        try {
            Method method = getMethod(object.getClass(),
                    METHOD_MAGIC_TEXT_ENGINE_SETMASKOVERLAYSTATUS, String.class, int.class);
            invokeMethod(method, object, sessionId, flag);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    public static void invokeEngineUpdateMaskViewRect(@NonNull Object object, @NonNull String sessionId,
            @NonNull Rect targetRect, @NonNull Rect bitmapRenderRect) {
        try {
            // Looks up the engine method that takes a session id followed by the target rect and
            // the bitmap render rect.
            Method method = getMethod(object.getClass(), METHOD_MAGIC_TEXT_ENGINE_UPDATEMASKVIEWRECT, String.class,
                    Rect.class, Rect.class);
            invokeMethod(method, object, sessionId, targetRect, bitmapRenderRect);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    public static void invokeEngineReport(@NonNull Object object, int eventId,
                                          @NonNull LinkedHashMap<String, Object> contentMap) {
        try {
            // The parameter must be declared as LinkedHashMap, not Map, because getDeclaredMethod
            // matches types exactly.
            Method method = getMethod(object.getClass(), METHOD_MAGIC_TEXT_ENGINE_REPORT, int.class,
                    LinkedHashMap.class);
            invokeMethod(method, object, eventId, contentMap);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    public static void invokeEngineHandleOnTouchEvent(
            @NonNull Object object, @NonNull String sessionId, @NonNull MotionEvent event) {
        try {
            Method method = getMethod(object.getClass(), METHOD_MAGIC_TEXT_HANDLE_ONTOUCHEVENT, String.class,
                    MotionEvent.class);
            invokeMethod(method, object, sessionId, event);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    public static boolean invokeEngineInTextArea(
            @NonNull Object object, @NonNull String sessionId, @NonNull MotionEvent event) {
        try {
            Method method = getMethod(object.getClass(), METHOD_MAGIC_TEXT_IN_TEXTAREA, String.class,
                    MotionEvent.class);
            return (boolean) invokeMethod(method, object, sessionId, event);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
            return false;
        }
    }

    public static void invokeEnableFunction(@NonNull Object object, Function function) {
        try {
            // Hands the caller's enable function to the engine under the name
            // setBussinessEnableFunction.
            Method method = getMethod(object.getClass(), METHOD_MAGIC_TEXT_BUSSINESSENABLE_FUNCTION,
                    Function.class);
            invokeMethod(method, object, function);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    public static void invokePutExtraInfo(@NonNull Object object, @NonNull String sessionId, @NonNull String key,
                                          @NonNull Object message) {
        try {
            // The message is declared as Object, so any boxed value matches the lookup, such as
            // the Boolean from setActionBarShowStatus.
            Method method = getMethod(object.getClass(), METHOD_MAGIC_TEXT_PUT_EXTRAINFO, String.class, String.class,
                    Object.class);
            invokeMethod(method, object, sessionId, key, message);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
    }

    public static boolean invokeIsNeedInterruption(@NonNull Object object, @NonNull String sessionId,
            @NonNull MotionEvent motionEvent) {
        try {
            Method method = getMethod(object.getClass(), METHOD_MAGIC_TEXT_IS_NEED_INTERRUPT, String.class,
                    MotionEvent.class);
            Object invokeResult = invokeMethod(method, object, sessionId, motionEvent);
            // Unlike the other boolean invokers, the result is type-checked first. A null or
            // non-Boolean return falls through to false instead of being cast.
            if (invokeResult instanceof Boolean) {
                return (boolean) invokeResult;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Logs a fixed text instead of the exception's own message.
            MagicTextLog.w(TAG, "NoSuchMethodException 、IllegalAccessException、InvocationTargetException");
        }
        return false;
    }

    /**
     * Returns null for a missing package, a non-system package or an unknown class name. Once the
     * class loader exists, the package checks are skipped and only the class lookup runs.
     */
    private static Class<?> loadClass(Context context, String packageName, String className) {
        Class<?> clazz = null;
        try {
            if (dexClassLoader == null) {
                // Flag value 0 asks for no extra metadata; only the flags field is read here.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                // A package without FLAG_SYSTEM is refused and no loader is cached, so the next
                // call runs the check again.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    MagicTextLog.w(TAG, "provider package is not a system app");
                    return null;
                }
                // CONTEXT_INCLUDE_CODE makes the package context expose its code.
                // CONTEXT_IGNORE_SECURITY lets that context be created without the usual security
                // restrictions. getPackageCodePath gives the APK path used as the dex path.
                String dexPath = context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getPackageCodePath();
                // The app's class loader becomes the parent. Class loading delegates to the parent
                // first, so any class the app can already load, such as the shared types in the
                // lookups, comes from the parent.
                ClassLoader parentClassLoader = context.getClassLoader();
                // Assigned while the lock in loadMagicTextEngine is held, since that method is its
                // only caller.
                dexClassLoader = new PathClassLoader(dexPath, parentClassLoader);
            }
            // The class must exist in the package code or in the parent chain. Otherwise the
            // ClassNotFoundException is logged and null is returned.
            clazz = dexClassLoader.loadClass(className);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
        return clazz;
    }

    /**
     * Needs a public no-argument constructor, because getConstructor does not see non-public ones.
     * Any failure returns null, which leaves the agent disabled.
     */
    private static Object getConstructorInstance(@NonNull Class<?> clazz) {
        Object object = null;
        try {
            Constructor<?> constructor = clazz.getConstructor();
            object = constructor.newInstance();
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException
                | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
        return object;
    }

    private static Constructor<?> getConstructorWithArgs(
            @NonNull Class<?> clazz, @NonNull Class<?>... parameterTypes) {
        Constructor<?> constructor = null;
        try {
            constructor = clazz.getConstructor(parameterTypes);
        } catch (NoSuchMethodException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
        return constructor;
    }

    private static Object getConstructorInstanceWithArgs(
            @NonNull Constructor<?> constructor, @NonNull Object... arguments) {
        Object object = null;
        try {
            object = constructor.newInstance(arguments);
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            MagicTextLog.w(TAG, e.getMessage());
        }
        return object;
    }

    /**
     * getDeclaredMethod finds methods of any visibility declared on this exact class but not
     * inherited ones. Parameter types must match exactly; for example int.class does not match an
     * Integer parameter.
     */
    private static Method getMethod(
            @NonNull Class<?> clazz,
            @NonNull String methodName,
            @NonNull Class<?>... parameterTypes)
            throws NoSuchMethodException, SecurityException {
        return clazz.getDeclaredMethod(methodName, parameterTypes);
    }

    /**
     * setAccessible(true) lets non-public engine methods be called. Primitive arguments arrive
     * boxed in the varargs array and are unboxed by Method.invoke, and a primitive return comes
     * back boxed for the caller to cast. An exception thrown by the engine arrives wrapped in
     * InvocationTargetException.
     */
    private static Object invokeMethod(
            @NonNull Method method, @NonNull Object obj, @NonNull Object... args)
            throws InvocationTargetException, IllegalAccessException {
        method.setAccessible(true);
        return method.invoke(obj, args);
    }
}
