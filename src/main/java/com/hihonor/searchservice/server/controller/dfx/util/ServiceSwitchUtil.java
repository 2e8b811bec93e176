/*
 * Reads two on/off switches from other apps' content providers, using the application Context from
 * EnvUtil. getServiceSwitchStatus queries a provider row and gates reporting in
 * SpecificEventReportUtil. getYoYoSwitchStatus calls a provider method and reads a boolean from
 * the returned Bundle.
 */
package com.hihonor.searchservice.server.controller.dfx.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.EnvUtil;

/**
 * 端上智慧引擎总开关信息获取工具类.
 *
 */
public class ServiceSwitchUtil {
    /**
     * The query URI is URL followed by TYPE.
     */
    private static String URL = "content://com.hihonor.search.provider/serviceswitch?type=";
    private static String TYPE = "1";
    private static String SUCCESS_CODE = "0";
    private static String SUCCESS_DATA = "true";

    private static String YOYO_URL = "content://com.hihonor.magicvoice.phonebase.provider" +
            ".UserExperienceProvider";

    private ServiceSwitchUtil() {
    }

    /**
     * 获取智慧引擎总开关状态.
     *
     * @return 总开关状态(true/false)
     */
    public static boolean getServiceSwitchStatus() {
        Context context = EnvUtil.getInstance().getContext();
        Uri url = Uri.parse(URL + TYPE);
        Cursor cursor = context.getContentResolver().query(url, null, null, null);
        if (cursor == null) {
            return false;
        }
        // Only the first row is read. The switch is on only when its code column equals "0" and
        // its data column equals "true", ignoring case; a null cursor counts as off.
        cursor.moveToFirst();
        String code = cursor.getString(cursor.getColumnIndex("code"));
        boolean isSwitchOn = false;
        if (code.equals(SUCCESS_CODE)) {
            String data = cursor.getString(cursor.getColumnIndex("data"));
            isSwitchOn = data.equalsIgnoreCase(SUCCESS_DATA);
        }
        cursor.close();
        return isSwitchOn;
    }

    /**
     * YOYO用户体验计划开关状态获取
     *
     * @return boolean
     */
    public static boolean getYoYoSwitchStatus() {
        Context context = EnvUtil.getInstance().getContext();
        Uri msgURI = Uri.parse(YOYO_URL);
        boolean msgUserExperienceSwitchFlag = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                // Empty method and argument strings are passed. A null Bundle, a missing "result"
                // key or any exception all give false.
                Bundle result = contentResolver.call(msgURI, "", "", null);
                if (result != null) {
                    msgUserExperienceSwitchFlag = result.getBoolean("result");
                    DSLog.d("yoyo switch status: " + msgUserExperienceSwitchFlag);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return msgUserExperienceSwitchFlag;
    }
}
