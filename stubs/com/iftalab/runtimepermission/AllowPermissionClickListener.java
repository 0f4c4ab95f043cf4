// Stand-in for the iftalab runtime-permission library's "allow" button listener: it closes the
// permission dialog and asks the platform for the permissions.
package com.iftalab.runtimepermission;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.iftalab.runtimepermission.checker.RuntimePermissionHelper;

import permissiondialog.PermissionResultListener;

public class AllowPermissionClickListener implements View.OnClickListener {
    private final RuntimePermissionHelper helper;
    private final Dialog dialog;
    private final Activity activity;
    private final PermissionResultListener listener;

    public AllowPermissionClickListener(RuntimePermissionHelper helper, Dialog dialog, Activity activity, PermissionResultListener listener) {
        this.helper = helper;
        this.dialog = dialog;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        helper.requestPermissions(activity, listener);
    }
}
