// Stand-in for the iftalab runtime-permission library's Android 13 helper: it asks for the
// permission that Android 13 made a run-time one, posting notifications.
package com.iftalab.runtimepermission.checker;

import android.app.Activity;
import android.content.pm.PackageManager;

public class Api33PermissionHelper {
    private static final String[] PERMISSIONS = {"android.permission.POST_NOTIFICATIONS"};

    public static Api33PermissionHelper create(Activity activity) {
        return new Api33PermissionHelper();
    }

    public void request(Activity activity, PermissionCallback callback) {
        if (activity.checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            callback.a();
        } else {
            PermissionRequestFragment.request(activity, PERMISSIONS, callback);
        }
    }
}
