/*
 * Gates Android logging behind per-level flags and escapes every message before it reaches Log
 * under the shared tag. Verbose, debug and info are on only when the ro.debuggable system property
 * reads true (false if it is absent), while warning and error are always on. Each public method
 * joins the method name and message with ": " and passes the result through encodeLog. The error
 * overloads also decide how much of a throwable to print. secureLog is a separate helper that
 * masks a string, for callers to embed in their messages.
 */
package com.hihonor.voicekit.nlu.analyzer;

import android.util.Log;

import com.hihonor.android.os.SystemPropertiesEx;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

public abstract class LogUtil {
    public static final String TAG = "NLU_ANALYZER_SDK";

    private static final String PROP_DEBUGGABLE = "ro.debuggable";

    /**
     * indexOf returns -1 when the substring is absent, so encodeLog uses this value to mean no
     * JSONException text was found.
     */
    private static final int OUT_OF_JSON_ARRAY_INDEX = -1;

    private static final boolean DEBUG_ENABLED = SystemPropertiesEx.getBoolean(PROP_DEBUGGABLE, false);

    private static final int MAX_LENGTH = 2000;

    private static final String COLON = ": ";

    /**
     * The level flags start from the same values init() assigns, and nothing here changes them
     * after class loading.
     */
    private static boolean isLogD = DEBUG_ENABLED;

    private static boolean isLogI = DEBUG_ENABLED;

    private static boolean isLogE = true;

    private static boolean isLogV = DEBUG_ENABLED;

    private static boolean isLogW = true;

    static {
        init();
    }

    /**
     * Runs once from the static initializer and reassigns each flag the value its declaration
     * already holds.
     */
    private static void init() {
        isLogI = DEBUG_ENABLED;
        isLogD = DEBUG_ENABLED;
        isLogV = DEBUG_ENABLED;
        isLogW = true;
        isLogE = true;
    }

    /**
     * True exactly when ro.debuggable was true at class load, since the debug flag is never
     * changed later.
     */
    public static boolean isDebugable() {
        return isLogD;
    }

    public static void verbose(String method, String msg) {
        if (isLogV) {
            Log.v(TAG, encodeLog(method + COLON + msg));
        }
    }

    public static void debug(String method, String msg) {
        if (isLogD) {
            Log.d(TAG, encodeLog(method + COLON + msg));
        }
    }

    /**
     * Unlike the error overloads, the debug, info and warning overloads that take a Throwable pass
     * it to Log unfiltered, so the full stack trace is printed whenever that level is on.
     */
    public static void debug(String method, Throwable tr) {
        if (isLogD) {
            Log.d(TAG, encodeLog(method + COLON), tr);
        }
    }

    public static void debug(String method, String msg, Throwable tr) {
        if (isLogD) {
            Log.d(TAG, encodeLog(method + COLON + msg), tr);
        }
    }

    public static void info(String method, String msg) {
        if (isLogI) {
            Log.i(TAG, encodeLog(method + COLON + msg));
        }
    }

    public static void info(String method, Throwable tr) {
        if (isLogI) {
            Log.i(TAG, encodeLog(method + COLON), tr);
        }
    }

    public static void info(String method, String msg, Throwable tr) {
        if (isLogI) {
            Log.i(TAG, encodeLog(method + COLON + msg), tr);
        }
    }

    public static void warning(String method, String msg) {
        if (isLogW) {
            Log.w(TAG, encodeLog(method + COLON + msg));
        }
    }

    public static void warning(String method, Throwable tr) {
        if (isLogW) {
            Log.w(TAG, encodeLog(method + COLON), tr);
        }
    }

    public static void warning(String method, String msg, Throwable tr) {
        if (isLogW) {
            Log.w(TAG, encodeLog(method + COLON + msg), tr);
        }
    }

    public static void error(String method, String msg) {
        if (isLogE) {
            Log.e(TAG, encodeLog(method + COLON + msg));
        }
    }

    /**
     * A JSONException or subclass gets only a fixed suffix. An exception accepted by
     * isSensitiveException gets only its class appended, as in "class
     * java.io.FileNotFoundException". Any other throwable is logged with its stack trace, and null
     * appends the word null.
     */
    public static void error(String method, Throwable tr) {
        if (!isLogE) {
            return;
        }
        String methodPlusSymbol = method + COLON;
        if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
            Log.e(TAG, encodeLog(methodPlusSymbol) + " from JSONException!");
        } else if (tr != null && isSensitiveException(tr)) {
            Log.e(TAG, encodeLog(methodPlusSymbol) + tr.getClass());
        } else if (tr != null) {
            Log.e(TAG, encodeLog(methodPlusSymbol), tr);
        } else {
            Log.e(TAG, encodeLog(methodPlusSymbol) + "null");
        }
    }

    /**
     * Same selection as the two-argument overload, with msg included in the encoded prefix.
     */
    public static void error(String method, String msg, Throwable tr) {
        if (!isLogE) {
            return;
        }
        String methodPlusSymbol = method + COLON + msg;
        if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
            Log.e(TAG, encodeLog(methodPlusSymbol) + " from JSONException!");
        } else if (tr != null && isSensitiveException(tr)) {
            Log.e(TAG, encodeLog(methodPlusSymbol) + tr.getClass());
        } else if (tr != null) {
            Log.e(TAG, encodeLog(methodPlusSymbol), tr);
        } else {
            Log.e(TAG, encodeLog(methodPlusSymbol) + "null");
        }
    }

    /**
     * Escapes characters that could break or forge log lines. '%' is replaced first so the '%'
     * added by later replacements is not escaped again. For example "a$b\n" becomes "a%24b%0A",
     * while the reverse order would give "a%2524b%250A".
     */
    private static String encodeLog(String msg) {
        String returnMsg = msg;
        if (returnMsg.indexOf('%') >= 0) {
            returnMsg = returnMsg.replace("%", "%25");
        }
        if (returnMsg.indexOf('$') >= 0) {
            returnMsg = returnMsg.replace("$", "%24");
        }
        if (returnMsg.indexOf('\r') >= 0) {
            returnMsg = returnMsg.replace("\r", "%0D");
        }
        if (returnMsg.indexOf('\n') >= 0) {
            returnMsg = returnMsg.replace("\n", "%0A");
        }
        // Cuts everything from the first "org.json.JSONException" onward and appends a fixed note,
        // so the exception message after that class name never reaches the log. "parse:
        // org.json.JSONException: x" becomes "parse:  from JSONException!".
        int jsonExIndex = returnMsg.indexOf("org.json.JSONException");
        if (jsonExIndex != OUT_OF_JSON_ARRAY_INDEX) {
            returnMsg = returnMsg.substring(0, jsonExIndex) + " from JSONException!";
        }
        return returnMsg;
    }

    /**
     * Uses isAssignableFrom, so subclasses of the listed exceptions and errors match too. The flag
     * is OR-accumulated, so a single match makes the result true.
     */
    private static boolean isSensitiveException(Throwable tr) {
        boolean isSensitive = false;
        isSensitive = FileNotFoundException.class.isAssignableFrom(tr.getClass())
                || JarException.class.isAssignableFrom(tr.getClass()) || isSensitive;
        isSensitive = MissingResourceException.class.isAssignableFrom(tr.getClass()) || isSensitive;
        isSensitive = NotOwnerException.class.isAssignableFrom(tr.getClass()) || isSensitive;
        isSensitive = ConcurrentModificationException.class.isAssignableFrom(tr.getClass())
                || BindException.class.isAssignableFrom(tr.getClass()) || isSensitive;
        isSensitive = OutOfMemoryError.class.isAssignableFrom(tr.getClass()) || isSensitive;
        isSensitive = StackOverflowError.class.isAssignableFrom(tr.getClass()) || isSensitive;
        return isSensitive;
    }

    /**
     * Keeps the first character and replaces each later one with '*', so "Beijing" becomes
     * "B******". Null or empty input gives the empty string. An unexpected exception is logged as
     * a warning under the given method name and also yields the empty string.
     */
    public static String secureLog(String method, String str) {
        try {
            if (str == null || str.length() == 0) {
                return "";
            }

            StringBuilder secureStrbuilder = new StringBuilder();
            int len = str.length();
            for (int i = 0; i < len; i++) {
                if (i < 1) {
                    secureStrbuilder.append(str.charAt(i));
                } else {
                    secureStrbuilder.append("*");
                }
            }
            return secureStrbuilder.toString();
        } catch (Exception e) {
            warning(method, "secureString str exception" + e);
            return "";
        }
    }
}
