/*
 * Pairs a permission name with the string resource id of the message shown when that permission is
 * denied; both values are set at construction and only read afterwards.
 */
package com.thegrizzlylabs.common.permission;

public class Permission {
    private String permissionName;
    private int permissionDeniedMessageResId;

    public Permission(String permissionName, int permissionDeniedMessageResId) {
        this.permissionName = permissionName;
        this.permissionDeniedMessageResId = permissionDeniedMessageResId;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public int getPermissionDeniedMessageResId() {
        return permissionDeniedMessageResId;
    }
}
