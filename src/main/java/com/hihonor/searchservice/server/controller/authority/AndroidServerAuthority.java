/*
 * Decides and records which calling packages may read or write each search domain, and which
 * package owns each domain, with all storage going through the permission and domain DAOs obtained
 * from DataManager. doInit parses a bundled JSON whitelist into in-memory read and write maps from
 * domain to package names. Those maps are used only when setCallingPkgPermission grants a
 * permission, so that whitelisted packages receive the same grant as the caller. Read and write
 * checks run a short-circuit chain: a fixed privileged package list, an explicit database grant, a
 * DAO result of zero for the domain as a whole, and finally domain ownership. The check methods
 * and the grant method are synchronized on the instance; the delete, query and domain methods are
 * not.
 */
package com.hihonor.searchservice.server.controller.authority;

import com.google.gson.JsonSyntaxException;
import com.hihonor.searchservice.basic.server.controller.authority.Domain;
import com.hihonor.searchservice.basic.server.controller.authority.Permission;
import com.hihonor.searchservice.basic.server.controller.authority.SearchAuthority;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.tasker.db.dao.PermissionDao;
import com.hihonor.searchservice.server.controller.tasker.db.manager.DataManager;
import com.hihonor.searchservice.server.controller.tasker.db.po.DomainDbItem;
import com.hihonor.searchservice.server.util.PkgNameUtils;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 搜索鉴权类
 */
public final class AndroidServerAuthority extends SearchAuthority {
    private static final String TAG = "AndroidServerAuthority";

    /**
     * Package that is given a READ row for a domain whenever any caller is granted READ on it.
     */
    private static final String GLOBAL_SEARCH = "com.hihonor.search";

    /**
     * Packages that pass every read and write check before any database lookup is made.
     */
    private static final List<String> PRIVILEGE_PKG_LIST = Arrays.asList("com.hihonor.searchservice",
        "com.hihonor.searchservice.test", "com.example.searchservicekitsimple");

    /**
     * Classpath resource name that loadAuthorityItems reads through the class loader.
     */
    private static final String PERMISSION_WHITELIST = "authority_whitelist.json";

    /**
     * Domain to whitelisted package names for READ, filled only by doInit; duplicate JSON entries
     * add repeated names, which only repeat the delete-then-create step during a grant.
     */
    private final Map<String, List<String>> readPermissionWhiteList = new HashMap<>();

    private final Map<String, List<String>> writePermissionWhiteList = new HashMap<>();

    /**
     * Sorts each parsed entry by an exact, case-sensitive match on "READ" or "WRITE"; any other
     * permission value is dropped, and an empty array from a missing resource leaves both maps
     * empty.
     */
    @Override
    protected void doInit() {
        Permission[] permissions = loadAuthorityItems();
        for (Permission permission : permissions) {
            if (Objects.equals(permission.getPermission(), "READ")) {
                readPermissionWhiteList.computeIfAbsent(permission.getDomain(), k -> new ArrayList<>())
                    .add(permission.getCallingPkgName());
            }

            if (Objects.equals(permission.getPermission(), "WRITE")) {
                writePermissionWhiteList.computeIfAbsent(permission.getDomain(), k -> new ArrayList<>())
                    .add(permission.getCallingPkgName());
            }
        }
    }

    @Override
    public synchronized boolean checkPermissionForRead(String domain, String callingPkgName) {
        DataManager manager = DataManager.getInstance(EnvUtil.getInstance().getContext());
        // Admits the caller when it is privileged, when the DAO's per-caller check returns a
        // positive count, when the DAO's domain-wide check returns zero, or when the caller is the
        // domain or its owner; later tests run only if earlier ones fail.
        return PRIVILEGE_PKG_LIST.contains(callingPkgName) || manager.getPermissionDao()
            .checkPermissionForRead(domain, callingPkgName) > 0 || manager.getPermissionDao()
            .hasPermissionForRead(domain) == 0 || hasDomainPermission(domain, callingPkgName);
    }

    @Override
    public synchronized boolean checkPermissionForWrite(String domain, String callingPkgName) {
        DataManager manager = DataManager.getInstance(EnvUtil.getInstance().getContext());
        // Same chain as the read check but against the DAO's write queries; a READ grant does not
        // satisfy it.
        return PRIVILEGE_PKG_LIST.contains(callingPkgName) || manager.getPermissionDao()
            .checkPermissionForWrite(domain, callingPkgName) > 0 || manager.getPermissionDao()
            .hasPermissionForWrite(domain) == 0 || hasDomainPermission(domain, callingPkgName);
    }

    @Override
    public List<String> getAccessDomains(String callingPkgName) {
        // Returns the DAO's list as is, without taking the instance lock used by the check and
        // grant methods.
        return DataManager.getInstance(EnvUtil.getInstance().getContext())
            .getPermissionDao()
            .getAccessDomains(callingPkgName);
    }

    @Override
    public synchronized void setCallingPkgPermission(String domain, String callingPkgName, String permission) {
        PermissionDao permissionDao = DataManager.getInstance(EnvUtil.getInstance().getContext()).getPermissionDao();
        // The row for this exact domain, package and permission is removed before insertion, so a
        // repeated grant replaces it.
        deleteCallingPkgPermission(domain, callingPkgName, permission);
        permissionDao.createCallingPkgPermission(domain, callingPkgName, permission);

        // Every READ grant also grants READ to the global search package; WRITE grants do not.
        if (Objects.equals(permission, "READ")) {
            deleteCallingPkgPermission(domain, GLOBAL_SEARCH, permission);
            permissionDao.createCallingPkgPermission(domain, GLOBAL_SEARCH, permission);
        }

        if (Objects.equals(permission, "READ")) {
            // getOrDefault makes a domain with no whitelist entry loop zero times, and
            // requireNonNull can fail only if a null list was stored, which doInit never does.
            // Example: WRITE on "notes" with write whitelist {notes: [a, b]} yields rows for the
            // caller, a and b; any other permission string yields only the caller's row.
            for (String pkgName : Objects.requireNonNull(
                readPermissionWhiteList.getOrDefault(domain, new ArrayList<>()))) {
                deleteCallingPkgPermission(domain, pkgName, "READ");
                permissionDao.createCallingPkgPermission(domain, pkgName, "READ");
            }
        }

        if (Objects.equals(permission, "WRITE")) {
            for (String pkgName : Objects.requireNonNull(
                writePermissionWhiteList.getOrDefault(domain, new ArrayList<>()))) {
                deleteCallingPkgPermission(domain, pkgName, "WRITE");
                permissionDao.createCallingPkgPermission(domain, pkgName, "WRITE");
            }
        }
        DSLog.it(TAG, "create %s %s permission", domain, permission);
    }

    @Override
    public void deleteCallingPkgPermission(String domain, String callingPkgName, String permission) {
        DataManager.getInstance(EnvUtil.getInstance().getContext())
            .getPermissionDao()
            .deleteCallingPkgPermission(domain, callingPkgName, permission);
    }

    @Override
    public void deletePermissionByCallingPkg(String callingPkgName) {
        DataManager.getInstance(EnvUtil.getInstance().getContext())
            .getPermissionDao()
            .deleteCallingPkgAllPermission(callingPkgName);
        DSLog.it(TAG, "delete callingPkgName: %s permission", callingPkgName);
    }

    @Override
    public void deletePermissionByDomain(String domain) {
        DataManager.getInstance(EnvUtil.getInstance().getContext())
            .getPermissionDao()
            .deleteDomainAllPermission(domain);
        DSLog.it(TAG, "delete domain: %s permission", domain);
    }

    @Override
    public void createDomain(String domain, String owner, String description) {
        // The extend field is stored as null on creation.
        DataManager.getInstance(EnvUtil.getInstance().getContext())
            .getDomainDao()
            .insertItem(new DomainDbItem(domain, owner, description, null));
    }

    @Override
    public void deleteDomain(String domain) {
        // Only the domain name is filled in on the item passed to the DAO for deletion.
        DataManager.getInstance(EnvUtil.getInstance().getContext())
            .getDomainDao()
            .deleteItem(new DomainDbItem(domain, null, null, null));
    }

    @Override
    public void deleteDomainByOwner(String owner) {
        DataManager.getInstance(EnvUtil.getInstance().getContext())
            .getDomainDao()
            .deleteDomainByOwner(owner);
    }

    @Override
    public List<Domain> getDomainsByOwner(String owner) {
        List<DomainDbItem> dbItems = DataManager.getInstance(EnvUtil.getInstance().getContext())
            .getDomainDao()
            .queryDomainsByOwner(owner);
        List<Domain> domains = new ArrayList<>();
        // A null DAO result yields an empty list rather than null.
        if (dbItems != null) {
            dbItems.forEach(
                item -> domains.add(new Domain(item.domain, item.owner, item.description, item.extend)));
        }
        return domains;
    }

    @Override
    public Domain getDomainByName(String domainName) {
        DomainDbItem domainDbItem = DataManager.getInstance(EnvUtil.getInstance().getContext())
            .getDomainDao()
            .queryDomainByName(domainName);
        if (domainDbItem != null) {
            return new Domain(domainDbItem.domain, domainDbItem.owner, domainDbItem.description, domainDbItem.extend);
        }
        // When no row exists, a Domain is built on the fly with the owner derived by PkgNameUtils
        // and empty description and extend; nothing is written to the database.
        return new Domain(domainName, PkgNameUtils.getPkgNameByIndexName(domainName), "", "");
    }

    /**
     * The caller passes when its package name equals the domain name itself or the owner; the
     * owner comes from the stored row, or from PkgNameUtils when there is none, matching
     * getDomainByName.
     */
    private boolean hasDomainPermission(String domain, String callingPkgName) {
        DomainDbItem dbItem = DataManager.getInstance(EnvUtil.getInstance().getContext())
            .getDomainDao()
            .queryDomainByName(domain);
        String owner = dbItem == null ? PkgNameUtils.getPkgNameByIndexName(domain) : dbItem.owner;
        return Objects.equals(domain, callingPkgName) || Objects.equals(owner, callingPkgName);
    }

    /**
     * Returns an empty array when the class loader or resource is missing or the JSON is
     * malformed. Lines are joined without separators, which still parses as JSON. On an I/O error
     * the failure is logged and parsing continues with whatever text was read. Closing the reader
     * closes the resource stream.
     */
    private Permission[] loadAuthorityItems() {
        // 获取类加载器对象
        ClassLoader classLoader = getClass().getClassLoader();
        if (classLoader == null) {
            DSLog.et(TAG, "classLoader null");
            return new Permission[0];
        }
        InputStream inputStream = classLoader.getResourceAsStream(PERMISSION_WHITELIST);
        if (inputStream == null) {
            DSLog.et(TAG, "inputStream null");
            return new Permission[0];
        }
        StringBuilder jsonStr = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                jsonStr.append(line);
            }
        } catch (UnsupportedEncodingException e) {
            DSLog.et(TAG, "Unsupported character encoding: %s", PERMISSION_WHITELIST);
        } catch (IOException e) {
            DSLog.et(TAG, "File %s not found", PERMISSION_WHITELIST);
        }
        try {
            return GsonEx.getGson().fromJson(jsonStr.toString(), Permission[].class);
        } catch (JsonSyntaxException e) {
            DSLog.et(TAG, "file format error:", e.getMessage());
            return new Permission[0];
        }
    }
}
