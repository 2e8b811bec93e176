package com.hihonor.searchservice.basic.server.controller.authority;

import com.hihonor.searchservice.basic.server.framework.component.InitializeableComponent;

import java.util.List;

/**
 * 权限管理类
 */
public abstract class SearchAuthority extends InitializeableComponent {

    /**
     * By domain create domain unique index data.
     *
     * @param domain the domain
     * @param owner the owner
     * @param description the permission description
     */
    public abstract void createDomain(String domain, String owner, String description);

    /**
     * By domain query Domain infos.
     *
     * @param domain the domain
     * @return Domain
     */
    public abstract Domain getDomainByName(String domain);

    /**
     * By owner query Domain infos.
     *
     * @param owner the owner
     * @return List of Domain
     */
    public abstract List<Domain> getDomainsByOwner(String owner);

    /**
     * By callingPkgName query accessed domains.
     *
     * @param callingPkgName the callingPkgName
     * @return List of domain
     */
    public abstract List<String> getAccessDomains(String callingPkgName);

    /**
     * By domain delete domain related infos.
     *
     * @param domain the domain
     */
    public abstract void deleteDomain(String domain);

    /**
     * By owner delete domain related infos.
     *
     * @param owner the owner
     */
    public abstract void deleteDomainByOwner(String owner);

    /**
     * By callingPkgName delete Permission related infos.
     *
     * @param callingPkgName the callingPkgName
     */
    public abstract void deletePermissionByCallingPkg(String callingPkgName);

    /**
     * By domain delete Permission related infos.
     *
     * @param domain the domain
     */
    public abstract void deletePermissionByDomain(String domain);

    /**
     * Set permissions for specified domain of caller
     *
     * @param callingPkgName the callingPkgName
     * @param domain the permission domain
     */
    public abstract void setCallingPkgPermission(String callingPkgName, String domain, String permission);

    /**
     * Delete permissions for specified domain of caller
     *
     * @param callingPkgName the callingPkgName
     * @param domain the permission domain
     */
    public abstract void deleteCallingPkgPermission(String callingPkgName, String domain, String permission);

    /**
     * find whether the Calling package has read permission or not for specified domain
     *
     * @param callingPkgName the callingPkgName
     * @param domain the permission domain
     * @return true or false to check
     */
    public abstract boolean checkPermissionForRead(String domain, String callingPkgName);

    /**
     * find whether the Calling package has write permission or not for specified domain
     *
     * @param callingPkgName the callingPkgName
     * @param domain the permission domain
     * @return true or false to check
     */
    public abstract boolean checkPermissionForWrite(String domain, String callingPkgName);
}
