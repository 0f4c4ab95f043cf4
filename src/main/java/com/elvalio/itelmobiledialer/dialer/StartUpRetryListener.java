package com.elvalio.itelmobiledialer.dialer;

import com.iftalab.runtimepermission.checker.PermissionCallback;

/**
 * Both callbacks show the permission rationale again.
 */
final class StartUpRetryListener implements PermissionCallback {
    final StartUpActivtiy startUpActivity;

    StartUpRetryListener(StartUpActivtiy startUpActivtiy) {
        this.startUpActivity = startUpActivtiy;
    }

    @Override // com.iftalab.runtimepermission.checker.PermissionCallback
    public final void a() {
        this.startUpActivity.showPermissionRationale();
    }

    @Override // com.iftalab.runtimepermission.checker.PermissionCallback
    public final void b() {
        this.startUpActivity.showPermissionRationale();
    }
}
