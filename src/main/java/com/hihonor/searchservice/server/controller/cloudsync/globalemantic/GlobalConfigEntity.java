/*
 * Holds global semantic-search settings as plain fields: one global switch, per-domain feature
 * switches, sort switches and four string sets. Values are set through setters or constructors and
 * read through getters, with no validation and no link between fields, so any rule such as gating
 * on the global switch must be applied by callers. The sets are stored and returned by reference,
 * so changes made outside the object show through the getters.
 */
package com.hihonor.searchservice.server.controller.cloudsync.globalemantic;

import java.util.Set;

public class GlobalConfigEntity {
    /**
     * Setting this switch changes no other field in this class.
     */
    private boolean globalSwitch;

    /**
     * Like the other sets, this stays null until a setter or the full constructor supplies it.
     */
    private Set<String> appsSemanticBlackList;

    private Set<String> settingsSemanticBlackList;

    private boolean contactsSwitch;

    private boolean phoneticizeSwitch;

    private boolean appsSortSwitch;

    private boolean settingsSortSwitch;

    private boolean contactsSortSwitch;

    private boolean phoneticizeSortSwitch;

    /**
     * This list is named as a white list, while the other three sets are named as black lists.
     */
    private Set<String> appsSortWhiteList;

    private Set<String> settingsSortBlackList;

    /**
     * The caller's set is kept as given, not copied.
     */
    public void setAppsSemanticBlackList(Set<String> appsSemanticBlackList) {
        this.appsSemanticBlackList = appsSemanticBlackList;
    }

    public void setAppsSortSwitch(boolean appsSortSwitch) {
        this.appsSortSwitch = appsSortSwitch;
    }

    public void setAppsSortWhiteList(Set<String> appsSortWhiteList) {
        this.appsSortWhiteList = appsSortWhiteList;
    }

    public void setContactsSortSwitch(boolean contactsSortSwitch) {
        this.contactsSortSwitch = contactsSortSwitch;
    }

    public void setContactsSwitch(boolean contactsSwitch) {
        this.contactsSwitch = contactsSwitch;
    }

    public void setGlobalSwitch(boolean globalSwitch) {
        this.globalSwitch = globalSwitch;
    }

    public void setPhoneticizeSortSwitch(boolean phoneticizeSortSwitch) {
        this.phoneticizeSortSwitch = phoneticizeSortSwitch;
    }

    public void setPhoneticizeSwitch(boolean phoneticizeSwitch) {
        this.phoneticizeSwitch = phoneticizeSwitch;
    }

    public void setSettingsSemanticBlackList(Set<String> settingsSemanticBlackList) {
        this.settingsSemanticBlackList = settingsSemanticBlackList;
    }

    public void setSettingsSortBlackList(Set<String> settingsSortBlackList) {
        this.settingsSortBlackList = settingsSortBlackList;
    }

    public void setSettingsSortSwitch(boolean settingsSortSwitch) {
        this.settingsSortSwitch = settingsSortSwitch;
    }

    /**
     * Leaves every switch false and every set null until setters run.
     */
    public GlobalConfigEntity() {}

    /**
     * Arguments come in this order: the global switch, the two semantic lists, the contacts and
     * phoneticize switches, the four sort switches, then the two sort lists. The booleans are
     * adjacent, so swapping two of them still compiles without any error.
     */
    public GlobalConfigEntity(boolean globalSwitch,
            Set<String> appsSemanticBlackList,
            Set<String> settingsSemanticBlackList,
            boolean contactsSwitch,
            boolean phoneticizeSwitch,
            boolean appsSortSwitch,
            boolean settingsSortSwitch,
            boolean contactsSortSwitch,
            boolean phoneticizeSortSwitch,
            Set<String> appsSortWhiteList,
            Set<String> settingsSortBlackList) {
        this.globalSwitch = globalSwitch;
        this.appsSemanticBlackList = appsSemanticBlackList;
        this.settingsSemanticBlackList = settingsSemanticBlackList;
        this.contactsSwitch = contactsSwitch;
        this.phoneticizeSwitch = phoneticizeSwitch;
        this.appsSortSwitch = appsSortSwitch;
        this.settingsSortSwitch = settingsSortSwitch;
        this.contactsSortSwitch = contactsSortSwitch;
        this.phoneticizeSortSwitch = phoneticizeSortSwitch;
        this.appsSortWhiteList = appsSortWhiteList;
        this.settingsSortBlackList = settingsSortBlackList;
    }

    /**
     * 获取全局语义配置开关
     *
     * @return 全局语义配置开关boolean值
     */
    public boolean isGlobalSwitch() {
        return globalSwitch;
    }

    /**
     * 获取原子服务语义特性名单
     *
     * @return 原子服务语义特性名单集合
     */
    public Set<String> getAppsSemanticBlackList() {
        // Returns the stored reference, which may be null.
        return appsSemanticBlackList;
    }

    /**
     * 获取系统设置语义特性名单
     *
     * @return 系统设置语义特性名单集合
     */
    public Set<String> getSettingsSemanticBlackList() {
        return settingsSemanticBlackList;
    }

    /**
     * 获取联系人语义特性开关
     *
     * @return 联系人语义特性开关boolean值
     */
    public boolean isContactsSwitch() {
        return contactsSwitch;
    }

    /**
     * 获取音拼化语义特性开关
     *
     * @return 音拼化语义特性开关boolean值
     */
    public boolean isPhoneticizeSwitch() {
        return phoneticizeSwitch;
    }

    /**
     * 获取应用排序开关
     *
     * @return 应用排序开关boolean值
     */
    public boolean isAppsSortSwitch() {
        return appsSortSwitch;
    }

    /**
     * 获取系统设置排序开关
     *
     * @return 系统设置排序开关boolean值
     */
    public boolean isSettingsSortSwitch() {
        return settingsSortSwitch;
    }

    /**
     * 获取联系人排序开关
     *
     * @return 联系人排序开关boolean值
     */
    public boolean isContactsSortSwitch() {
        return contactsSortSwitch;
    }

    /**
     * 获取音拼音排序开关
     *
     * @return 音拼音排序开关boolean值
     */
    public boolean isPhoneticizeSortSwitch() {
        return phoneticizeSortSwitch;
    }

    /**
     * 获取原子服务排序名单
     *
     * @return 原子服务排序名单集合
     */
    public Set<String> getAppsSortWhiteList() {
        // Returns the stored reference, which may be null.
        return appsSortWhiteList;
    }

    /**
     * 获取系统设置排序名单
     *
     * @return 系统设置排序名单集合
     */
    public Set<String> getSettingsSortBlackList() {
        return settingsSortBlackList;
    }

    /**
     * Only the global switch is set here, so every other switch is false and every set is null.
     */
    public GlobalConfigEntity(boolean globalSwitch) {
        this.globalSwitch = globalSwitch;
    }
}
