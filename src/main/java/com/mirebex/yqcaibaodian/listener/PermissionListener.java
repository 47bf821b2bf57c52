/*
 * Callbacks for a permission outcome: granted, or a list of denied permission names.
 */
package com.mirebex.yqcaibaodian.listener;

import java.util.List;

public interface PermissionListener {
    void onGranted();
    void onDenied(List<String> deniedPermissions);
}
