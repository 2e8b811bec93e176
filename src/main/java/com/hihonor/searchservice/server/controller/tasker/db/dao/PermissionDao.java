package com.hihonor.searchservice.server.controller.tasker.db.dao;

import com.hihonor.searchservice.server.controller.tasker.db.po.PermissionDbItem;
import com.hihonor.searchservice.server.databases.SearchDao;

import java.util.List;

/**
 * Permission records keyed by calling package and domain. The long results of the check methods
 * come from the implementation, so their meaning is defined there.
 */
public interface PermissionDao extends SearchDao<PermissionDbItem> {
    // =========================读权限===================
    /**
     * 判断是否允许指定相应的domain的读 该接口适用于判断某一个调用方是否可以读取
     *
     * @param callingPkgName callingPkgName
     * @param domain         domain
     * @return result
     */
    long checkPermissionForRead(String callingPkgName, String domain);

    /**
     * 判断调用方是否拥有读权限
     *
     * @param callingPkgName callingPkgName
     * @return result
     */
    long hasPermissionForRead(String callingPkgName);

    // =========================更新权限===================
    /**
     * 判断是否允许指定相应的domain的更新 该接口适用于判断某一个调用方是否可以更改
     *
     * @param callingPkgName callingPkgName
     * @param domain         domain
     * @return result
     */
    long checkPermissionForWrite(String callingPkgName, String domain);

    /**
     * 判断调用方是否拥有更新权限
     *
     * @param callingPkgName callingPkgName
     * @return result
     */
    long hasPermissionForWrite(String callingPkgName);

    /**
     * 创建调用方权限
     *
     * @param callingPkgName callingPkgName
     * @param domain         domain
     * @param permission     permission
     */
    void createCallingPkgPermission(String callingPkgName, String domain, String permission);

    /**
     * 删除调用方权限
     *
     * @param callingPkgName callingPkgName
     * @param domain         domain
     * @param permission     permission
     */
    void deleteCallingPkgPermission(String callingPkgName, String domain, String permission);

    /**
     * 删除调用方所有的权限
     *
     * @param callingPkgName callingPkgName
     */
    void deleteCallingPkgAllPermission(String callingPkgName);

    /**
     * 删除domain所有的权限
     *
     * @param domain domain
     */
    void deleteDomainAllPermission(String domain);

    /**
     * 查询调用方可访问的domain列表
     *
     * @param callingPkgName callingPkgName
     */
    List<String> getAccessDomains(String callingPkgName);
}
