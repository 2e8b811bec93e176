/*
 * Boolean aliases for grant and deny results, plus the READ and WRITE permission strings.
 */
package com.hihonor.searchservice.basic.server.controller.authority;

/**
 * PermissionConstants 权限常量类
 */
public interface PermissionConstants {
    boolean DENIED = false;
    boolean GRANTED = true;
    String READ_PERMISSION = "READ";
    String WRITE_PERMISSION = "WRITE";
}
