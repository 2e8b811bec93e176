/*
 * Carries a system or device notification, an EventType plus string key/value parameters, across a
 * Parcel. The Parcel constructor reads exactly what writeToParcel writes, type ordinal first and
 * parameter map second, and CREATOR hands that constructor to Android.
 */
package com.hihonor.searchservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件通知event
 *
 */
public class NotifyEvent implements Parcelable {

    /**
     * Used when building an event to send; eventType stays null until setEventType is called, and
     * writeToParcel needs it set.
     */
    public NotifyEvent() {}

    public NotifyEvent(Parcel in) {
        eventType = EventType.values()[in.readInt()];
        // readHashMap always yields a HashMap, whatever Map type was written.
        params = in.readHashMap(this.getClass().getClassLoader());
    }

    private EventType eventType;

    private Map<String, String> params = new HashMap<String, String>();

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventType.ordinal());
        dest.writeMap(params);
    }

    public static final Creator<NotifyEvent> CREATOR = new Creator<NotifyEvent>() {
        @Override
        public NotifyEvent createFromParcel(Parcel in) {
            return new NotifyEvent(in);
        }

        @Override
        public NotifyEvent[] newArray(int size) {
            return new NotifyEvent[size];
        }
    };

    /**
     * Constants are sent by ordinal, so new ones belong at the end and both processes need the
     * same order.
     */
    public enum EventType {
        APP_INSTALLED,
        APP_UNINSTALLED,
        USER_REMOVED,
        USER_SWITCHED,
        PHONE_IDLE, // 设备空闲通知
        LOCALE_CHANGE, // 语言变更
        CONFIG_CHANGE, //配置变更
        CLONE_START,
        CLONE_COMPLETE,
        PACKAGE_CHANGED,
        U_DISK_MOUNTED,
        U_DISK_UNMOUNTED,
        KEEP_ALIVE,
        APP_DATA_CLEAR,
        PACKAGE_REMOVE,
        PACKAGE_ADD,
        UI_MODE_CHANGED,
        TIMER_PHONE_IDLE, // 定时器空闲通知
        PKG_DATABASE_CHANGED, // 应用数据库改变通知
        ROM_UPGRADE; //系统软件升级
    }
}
