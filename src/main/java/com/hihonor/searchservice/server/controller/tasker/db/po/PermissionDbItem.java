/*
 * Plain row holder linking a domain and calling name to a permission string.
 */
package com.hihonor.searchservice.server.controller.tasker.db.po;

/**
 * permission table structure
 */
public class PermissionDbItem {
    public int id;
    public String domain;
    public String callingName;
    public String permission;
}
