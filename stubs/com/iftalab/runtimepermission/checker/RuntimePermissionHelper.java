// Stand-in for the iftalab runtime-permission library's helper: it checks and asks for the
// dangerous (run-time) permissions that the app's manifest requests.
package com.iftalab.runtimepermission.checker;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import permissiondialog.PermissionResultListener;

public class RuntimePermissionHelper {
    private final Activity activity;

    private RuntimePermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static RuntimePermissionHelper getInstance(Activity activity) {
        return new RuntimePermissionHelper(activity);
    }

    public boolean hasPermissions() {
        return missingPermissions().length == 0;
    }

    public void requestPermissions(Activity activity, final PermissionResultListener listener) {
        PermissionRequestFragment.request(activity, missingPermissions(), new PermissionCallback() {
            @Override
            public void a() {
                listener.onGranted();
            }

            @Override
            public void b() {
                listener.onDenied();
            }
        });
    }

    private String[] missingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();
        try {
            for (String permission : packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (isDangerous(packageManager, permission)
                        && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return missing.toArray(new String[0]);
    }

    private static boolean isDangerous(PackageManager packageManager, String permission) {
        try {
            return (packageManager.getPermissionInfo(permission, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // Not a permission the system knows, so there is nothing to ask for.
            return false;
        }
    }
}
