package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.content.Intent;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.elvalio.mobiledialerplus.R;

import java.util.List;

final class PermissionsListener implements MultiplePermissionsListener {
    final StartUpActivtiy startUpActivity;

    PermissionsListener(StartUpActivtiy startUpActivtiy) {
        this.startUpActivity = startUpActivtiy;
    }

    @Override // com.karumi.dexter.listener.multi.MultiplePermissionsListener
    public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        // Continuing immediately lets the request go on without showing an explanation first.
        permissionToken.continuePermissionRequest();
    }

    @Override // com.karumi.dexter.listener.multi.MultiplePermissionsListener
    public final void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        StartUpActivtiy activity;
        if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
            StartUpActivtiy startUpActivtiy = this.startUpActivity;
            AlertDialog.Builder builder = new AlertDialog.Builder(startUpActivtiy);
            builder.setTitle(startUpActivtiy.getString(R.string.need_permission));
            builder.setMessage(startUpActivtiy.getString(R.string.go_to_settings));
            // The dialog is not cancelable, so back presses and outside taps do nothing and the
            // user must choose one of the two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(startUpActivtiy.getString(R.string.go_to_settings_btn), new AppSettingsClickListener(startUpActivtiy));
            builder.setNegativeButton(startUpActivtiy.getString(R.string.cancel), new FinishOnClickListener(startUpActivtiy));
            builder.show();
            return;
        }
        if (!multiplePermissionsReport.areAllPermissionsGranted()) {
            activity = this.startUpActivity;
            activity.getString(R.string.app_permission_message_denied);
            // Asks again through the start-up activity's permission flow.
            activity.startPermissionFlow();
        } else if (multiplePermissionsReport.areAllPermissionsGranted()) {
            activity = this.startUpActivity;
            activity.startActivity(new Intent(activity, RootActivity.class));
            // Finishing removes the start-up screen from the back stack, so pressing back in
            // RootActivity does not return here.
            activity.finish();
        }
    }
}
