/*
 * String constants naming search indexes, one per data source as their comments state: apps,
 * uninstalled apps, files, contacts, calendar, gallery, messages, email, notes, sensitive content
 * categories, hidden apps and settings. Most equal the source package name, and a few add a suffix
 * for a sub-category.
 */
package com.hihonor.searchservice.server.util;

/**
 * Interface fields are implicitly public static final, so these are compile-time constants shared
 * by every caller.
 */
public interface IndexNameConstant {
    /**
     * 应用安装
     */
    String APP_SERVICE = "com.hihonor.searchservice.appservice";

    /**
     *最近打开应用
     */
    String LAUNCHER = "com.hihonor.android.launcher";
    /**
     *卸载应用
     */
    String RECOVERY_APP = "com.hihonor.android.recovery_apps";
    /**
     * 文件
     */
    String FILE = "com.hihonor.searchservice.file";
    /**
     * 联系人
     */
    String CONTACT = "com.hihonor.contacts";
    /**
     * 日历
     */
    String CALENDAR = "com.hihonor.calendar";

    /**
     * 图库
     */
    String GALLERY = "com.hihonor.photos";

    /**
     * 短信
     */
    String MMS = "com.hihonor.mms";

    /**
     * 电子邮件
     */
    String EMAIL = "com.hihonor.email";

    /**
     * 备忘录
     */
    String NOTEPAD = "com.hihonor.notepad";

    /**
     * 敏感图片请求
     */
    String RISK_GALLERY = "com.hihonor.photos.senstive";
    /**
     * YOYO小助手敏感消息会话
     */
    String RISK_YOYO_ASSISTANT = "com.hihonor.aipluginengine.risk.YOYO-assistant";
    /**
     * 节日消息会话
     */
    String RISK_HNCALENDAR = "com.hihonor.aipluginengine.risk.hncalendar";
    /**
     * 敏感应用
     */
    String RISK_BASE = "com.hihonor.aipluginengine.risk.base";
    /**
     * 隐藏应用
     */
    String SYSTEM_MANAGER_HIDEAPP = "com.hihonor.systemmanager.hideapp";

    // 设置
    String SETTING = "com.android.settings";
}
