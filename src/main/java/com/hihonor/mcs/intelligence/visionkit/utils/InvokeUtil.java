package com.hihonor.mcs.intelligence.visionkit.utils;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.lang.reflect.Method;

/**
 * InvokeUtil is a util to check whether methods and classes exist
 *
 */
public class InvokeUtil {
    private static final String TAG = "InvokeUtil";

    /**
     * method isExist
     *
     * @param clazz class
     * @param methodName method name
     * @return true / false.
     */
    public static boolean methodIsExist(Class<?> clazz, String methodName) {
        try {
            // Only methods declared on this class are seen; inherited methods are not matched, and
            // overloads match by name alone.
            Method[] methods = clazz.getDeclaredMethods(); // get all declared methods of the class
            for (Method method : methods) {
                // look for the target method by name
                if (methodName != null && methodName.equals(method.getName())) {
                    return true;
                }
            }
        } catch (SecurityException securityException) {
            // A security failure while listing methods is logged and reported as "not found".
            VisionLog.error(TAG, "invoke methodIsExist SecurityException: "
                    + securityException.getMessage());
        }
        VisionLog.info(TAG, "method :" + methodName + " is not exist");
        return false;
    }

    /**
     * class isExist
     *
     * @param name class name
     * @return true / false.
     */
    public static boolean classIsExist(String name) {
        try {
            // Loads and initialises the class, so its static initialisers run as a side effect of
            // the check.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException exception) {
            VisionLog.error(TAG, "ClassNotFoundException: " + exception.getMessage());
            return false;
        }
    }
}
