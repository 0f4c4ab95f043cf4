// Part of the stand-in for the iftalab runtime-permission library: a view-less fragment that asks
// the platform for permissions and hands the user's answer to the callback.
package com.iftalab.runtimepermission.checker;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PermissionRequestFragment extends Fragment {
    private String[] permissions;
    private PermissionCallback callback;

    static void request(Activity activity, String[] permissions, PermissionCallback callback) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "runtime_permission_request").commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
        getFragmentManager().beginTransaction().remove(this).commit();
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.a();
        } else {
            callback.b();
        }
    }
}
