package com.elvalio.itelmobiledialer.dialer;

/**
 * Both callbacks show the permission rationale again.
 */
final class StartUpRetryListener implements l7.c_2 {
    final StartUpActivtiy startUpActivity;

    StartUpRetryListener(StartUpActivtiy startUpActivtiy) {
        this.startUpActivity = startUpActivtiy;
    }

    @Override // l7.c_2
    public final void a() {
        this.startUpActivity.showPermissionRationale();
    }

    @Override // l7.c_2
    public final void b() {
        this.startUpActivity.showPermissionRationale();
    }
}
