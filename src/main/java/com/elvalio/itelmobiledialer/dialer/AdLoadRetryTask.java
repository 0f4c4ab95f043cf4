/*
 * Runnable that loads the call-frame banner ads again on the activity held by the listener that
 * scheduled it.
 */
package com.elvalio.itelmobiledialer.dialer;

public final class AdLoadRetryTask implements Runnable {

    public final CallFrameAdListener adListener;

    public AdLoadRetryTask(CallFrameAdListener callFrameAdListener) {
        this.adListener = callFrameAdListener;
    }

    @Override
    public final void run() {
        CallFrameGUIActivity.loadAdmobAds(this.adListener.activity);
    }
}
