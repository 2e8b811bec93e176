/*
 * Turns a server response code into a pass/fail flag, loads holiday dates and names for the device
 * locale from a text file under the app's files directory, and reads and writes values in one
 * private SharedPreferences store. getHolidayFromFile builds the path <files
 * dir>/Calendar/holidays/<COUNTRY>/<LANGUAGE> through getHolidayOriginSavePath and getFilePath,
 * falls back to a file named default in the same country folder, and passes an open reader to
 * getHolidayFromStream. That method keeps only lines whose date lies between today's yyyyMMdd
 * value from currentTimeMillsToDate and the same day one year later. isFileHasDownload checks a
 * file laid out the same way, and the four preference accessors all go through
 * getSubscriptionSharedPreferences.
 */
package com.hihonor.searchservice.server.controller.tasker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.logger.DSLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utilities for holiday files, response codes and subscription preferences.
 *
 */
public class CalendarHolidayUtils {
    /**
     * Name of the preference file shared by setString, getString, getInt and setInt.
     */
    private static final String SUBSCRIPTION_PREFERENCES_NAME = "subscription_settings_preferences";

    private static final String FORMATTER = "yyyyMMdd";

    private static final String SLASH = "/";

    private static final int ONE = 1;

    private static final int ZERO = 0;

    private static final int TWO = 2;

    /**
     * Minimum length of the date field; shorter values only trigger a warning and are still parsed
     * and kept.
     */
    private static final int LIMIT = 8;

    /**
     * Response codes recognised by getStateByResponseCode; only RESPONSE_CODE_SUCCESS leads to
     * true.
     */
    private static final int RESPONSE_CODE_SUCCESS = 0;

    private static final int RESPONSE_CODE_EXCEPTION_PARAM_LACK = 200001;

    private static final int RESPONSE_CODE_EXCEPTION_PARAM_ERROR = 200002;

    private static final int RESPONSE_CODE_EXCEPTION_NETWORK_ERROR = 100004;

    private static final int RESPONSE_CODE_EXCEPTION_SERVER_INNER_ERROR = 30000;

    private static final int RESPONSE_CODE_EXCEPTION_TIME_OUT = 100003;

    private static final String TAG = "CalendarHolidayUtils";

    /**
     * Adding this to a yyyyMMdd integer raises the year digits by one while month and day stay the
     * same, so it marks the end of the one-year window used by getHolidayFromStream.
     */
    private static final int TEN_THOUSAND = 10000;

    private CalendarHolidayUtils() {
    }

    /**
     * Gets state by Response Code.
     *
     * @param caller       caller
     * @param responseCode responseCode
     * @return true: response ok; false: req error
     */
    public static boolean getStateByResponseCode(String caller, int responseCode) {
        // Each named error code and any unlisted code returns false after writing its own message;
        // the default branch puts the numeric code in the message so unknown codes can be told
        // apart.
        boolean state = false;
        switch (responseCode) {
            case RESPONSE_CODE_SUCCESS:
                DSLog.it(caller, "response ok!");
                state = true;
                break;
            case RESPONSE_CODE_EXCEPTION_PARAM_LACK:
                state = getParamLackState(caller);
                break;
            case RESPONSE_CODE_EXCEPTION_PARAM_ERROR:
                state = getParamErrorState(caller);
                break;
            case RESPONSE_CODE_EXCEPTION_NETWORK_ERROR:
                state = getNetworkErrorState(caller);
                break;
            case RESPONSE_CODE_EXCEPTION_SERVER_INNER_ERROR:
                state = getInnerErrorState(caller);
                break;
            case RESPONSE_CODE_EXCEPTION_TIME_OUT:
                state = getTimeOutState(caller);
                break;
            default:
                state = getDefaultState(caller, responseCode);
                break;
        }
        return state;
    }

    private static boolean getTimeOutState(String caller) {
        DSLog.e(caller, "error, time out!");
        return false;
    }

    private static boolean getNetworkErrorState(String caller) {
        DSLog.e(caller, "error, network occur exception!");
        return false;
    }

    private static boolean getParamLackState(String caller) {
        DSLog.e(caller, "error, some parameter is lack or null!");
        return false;
    }

    private static boolean getParamErrorState(String caller) {
        DSLog.e(caller, "error, some parameter's format is wrong!");
        return false;
    }

    private static boolean getInnerErrorState(String caller) {
        DSLog.e(caller, "error, server occur an inner exception!");
        return false;
    }

    private static boolean getDefaultState(String caller, int responseCode) {
        DSLog.e(caller, "responseCode code " + responseCode);
        return false;
    }

    /**
     * Get holiday days from the holiday files under the app files directory.
     *
     * @param context context
     * @return Map<date, holiday name>
     */
    public static Map<Integer, String> getHolidayFromFile(Context context) {
        // An empty path comes back only for a null context, and the method then returns an empty
        // map without touching the file system.
        String filePath = getHolidayOriginSavePath(context);
        Map<Integer, String> result = new HashMap<>();
        if (TextUtils.isEmpty(filePath)) {
            return result;
        }
        // Country and language are upper-cased with a fixed locale so folder names do not depend
        // on the device's own case rules.
        String countryCode = Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
        String dirPath = getFilePath(filePath, countryCode);
        String languageCode = Locale.getDefault().getLanguage().toUpperCase(new Locale("EN"));
        File file = new File(getFilePath(dirPath, languageCode));
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            // First choice is the language file inside the country folder; when it is missing or
            // unreadable, the country's default file is tried.
            if (!file.exists() || !file.canRead()) {
                file = new File(getFilePath(dirPath, "default"));
            }
            // With neither file available, HolidayParseUtils.parseHolidayInfo is called with the
            // root path and country code and the empty map is returned at once, so this call
            // itself yields no holidays.
            if (!file.exists() || !file.canRead()) {
                DSLog.wt(TAG, "holiday data not paras!");
                HolidayParseUtils.parseHolidayInfo(filePath, countryCode);
                return result;
            }
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
            reader = new BufferedReader(isr);
            DSLog.it(TAG, "use the resource language to display!");
            result = getHolidayFromStream(reader);
        } catch (IOException | NumberFormatException exception) {
            DSLog.et(TAG, "get holidays values occur exception");
        } finally {
            // Each stream is closed in its own guarded call, so a failure on one does not skip the
            // others, and streams never opened are still null and passed over.
            closeFileStream(fis);
            closeInputStreamReader(isr);
            closeBufferedReader(reader);
        }
        return result;
    }

    private static void closeFileStream(FileInputStream fileStream) {
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException exception) {
                DSLog.et(TAG, "close fileInputStream failed");
            }
        }
    }

    private static void closeInputStreamReader(InputStreamReader inputReader) {
        if (inputReader != null) {
            try {
                inputReader.close();
            } catch (IOException exception) {
                DSLog.et(TAG, "close inputStreamReader failed");
            }
        }
    }

    private static void closeBufferedReader(BufferedReader bufferedReader) {
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (IOException exception) {
                DSLog.et(TAG, "close reader failed");
            }
        }
    }

    /**
     * Reads lines of the form date/name and returns only dates inside the one-year window starting
     * today; a bad line is skipped on its own instead of ending the read.
     */
    private static Map<Integer, String> getHolidayFromStream(BufferedReader in)
            throws NumberFormatException, IOException {
        Map<Integer, String> result = new HashMap<>();
        if (in == null) {
            return result;
        }
        // A zero means today's date could not be formatted or parsed, so no window can be formed
        // and an empty map is returned.
        int currentDate = currentTimeMillsToDate();
        if (currentDate == ZERO) {
            return result;
        }
        String eachValue;
        while ((eachValue = in.readLine()) != null) {
            // The limit of two splits only at the first slash, so a name may itself contain
            // slashes: "DATE/A/B" gives date "DATE" and name "A/B"; a line with no slash gives one
            // element and is skipped.
            String[] dataPair = eachValue.split(SLASH, TWO);
            if (dataPair.length < TWO) {
                DSLog.et(TAG, "getHolidayFromStream | but pairLength < 2");
                continue;
            }
            try {
                int date = Integer.parseInt(dataPair[ZERO]);
                String hoName = String.valueOf(dataPair[ONE]);
                // This check only warns; the entry still goes through the window test below and
                // may be stored.
                if (dataPair[ZERO].length() < LIMIT || TextUtils.isEmpty(hoName)) {
                    DSLog.wt(TAG, "get index or holiday name empty");
                }
                // Both ends are inclusive: with today as T, dates from T through T + 10000 are
                // kept. A later line with the same date replaces the earlier name in the map.
                if (currentDate <= date && date <= currentDate + TEN_THOUSAND) {
                    result.put(date, hoName);
                }
            } catch (NumberFormatException e) {
                DSLog.et(TAG, "getHolidayFromStream : happened NumberFormatException!");
            }
        }
        // Closes the reader passed in; the caller's finally block closes it again along with its
        // underlying streams.
        in.close();
        return result;
    }

    /**
     * Gets TimeMills to formatted interger.
     *
     * @return yyyyMMdd
     */
    public static int currentTimeMillsToDate() {
        long currentTimeMillis = System.currentTimeMillis();
        // Formatting as yyyyMMdd and parsing back gives an eight-digit integer, so comparing dates
        // reduces to comparing integers in calendar order.
        SimpleDateFormat format = new SimpleDateFormat(FORMATTER);
        String formatterDate = format.format(new Date(currentTimeMillis));
        if (TextUtils.isEmpty(formatterDate)) {
            return ZERO;
        }
        // ZERO is the fallback handed to ConvertDataUtil, and getHolidayFromStream treats ZERO as
        // failure.
        return ConvertDataUtil.convertToInteger(formatterDate, ZERO);
    }

    /**
     * Gets holidays origin save path.
     *
     * @param context context
     * @return holiday origin path
     */
    public static String getHolidayOriginSavePath(Context context) {
        String holidayOriginSavePath = "";
        if (context == null) {
            DSLog.wt(TAG, "context is null");
            return holidayOriginSavePath;
        }
        String[] files = getInnerSdcardPath(context);
        // With a non-null context the single array element is the files directory path; holiday
        // data lives in its Calendar/holidays subfolder.
        if (files[ZERO] != null) {
            // cache save path
            String saveRootPath = files[ZERO];
            holidayOriginSavePath = saveRootPath.concat("/Calendar/holidays");
        }
        return holidayOriginSavePath;
    }

    /**
     * Judge file has been download from service.
     *
     * @param context     context
     * @param countryCode country code
     * @param subCode     file name under the country directory
     * @return isFileHasDownload
     */
    public static boolean isFileHasDownload(Context context, String countryCode, String subCode) {
        // A null context or empty country code yields false before any path is built; subCode is
        // used as given.
        if (context == null || TextUtils.isEmpty(countryCode)) {
            DSLog.et(TAG, "check file fail , context is null or country code is null.");
            return false;
        }
        String path = getHolidayOriginSavePath(context);
        if (TextUtils.isEmpty(path)) {
            DSLog.et(TAG, "get file path fail.");
            return false;
        }
        // The checked path is <root>/<countryCode>/<subCode>, the layout getHolidayFromFile reads,
        // so passing codes in its upper-case form or "default" checks the file that loader would
        // pick.
        String countryCodePath = getFilePath(path, countryCode);
        File holidayFile = new File(getFilePath(countryCodePath, subCode));
        if (holidayFile.exists() && holidayFile.canRead()) {
            return true;
        }
        return false;
    }

    /**
     * Get files path.
     *
     * @param filePath     filePath
     * @param fileName     fileName
     * @return full path
     */
    public static String getFilePath(String filePath, String fileName) {
        // Joins with the platform separator and no trimming, so a filePath ending in a separator
        // gives a doubled separator.
        return filePath + File.separator + fileName;
    }

    /**
     * Gets the path of the app's inner files directory.
     *
     * @param context Context context
     * @return array holding the directory path, or holding null if context is null
     */
    public static String[] getInnerSdcardPath(Context context) {
        // Always a one-element array; element 0 is null for a null context, which
        // getHolidayOriginSavePath checks before building a path.
        if (context != null) {
            return new String[]{context.getApplicationContext().getFilesDir().getPath()};
        }
        return new String[]{null};
    }

    /**
     * Saves a string value to the subscription preferences.
     *
     * @param context context
     * @param key key
     * @param value value
     */
    public static void setString(Context context, String key, String value) {
        // Besides a null context or empty key, a null value is rejected, so this method never
        // stores null; apply() updates the in-memory store at once and writes to disk in the
        // background.
        if (context == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        SharedPreferences sp = getSubscriptionSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Gets a string value from the subscription preferences.
     *
     * @param context context
     * @param key     key
     * @param defaultValue default value
     * @return value
     */
    public static String getString(Context context, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences sp = getSubscriptionSharedPreferences(context);
        return sp.getString(key, defaultValue);
    }

    /**
     * Gets an int value from the subscription preferences.
     *
     * @param context context
     * @param key     key
     * @param defaultValue default value
     * @return value
     */
    public static int getInt(Context context, String key, int defaultValue) {
        // Returns defaultValue unchanged for a null context or empty key, without opening the
        // preferences.
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences sp = getSubscriptionSharedPreferences(context);
        return sp.getInt(key, defaultValue);
    }

    /**
     * Saves an int value to the subscription preferences.
     *
     * @param context context
     * @param key key
     * @param value value
     */
    public static void setInt(Context context, String key, int value) {
        // Unlike setString there is no value check, as an int cannot be null.
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences sp = getSubscriptionSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static SharedPreferences getSubscriptionSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; all four accessors share this one store, so
        // their keys share one namespace.
        return context.getSharedPreferences(SUBSCRIPTION_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
