/*
 * Stand-in for com.hjq.permissions.Permission of XXPermissions (not the library): the permission
 * names that are used.
 */
package com.hjq.permissions;

public final class Permission {
    public static final String CAMERA = "android.permission.CAMERA";

    private Permission() {
    }
}
