/*
 * Maps the five ad lifecycle callbacks of AdListenerBase onto an AdListenerTarget given at
 * construction. Each callback is passed on unchanged except the failure, which hands over
 * error.A0() instead of the zze itself.
 */
package app.ads.client;

import com.google.android.gms.ads.internal.client.zze;

import ads.AdListenerTarget;

public final class AdListenerDelegate extends AdListenerBase{
    /**
     * May be null, in which case every callback does nothing.
     */
    private final AdListenerTarget listener;

    public AdListenerDelegate(AdListenerTarget listener){
        this.listener = listener;
    }

    /**
     * When a listener is set, error must be non-null, because A0 is called on it without a check.
     */
    @Override
    public final void onAdFailedToLoad(zze error) {
        AdListenerTarget listener = this.listener;
        if (listener != null) {
            listener.onAdFailedToLoad(error.A0());
        }
    }

    @Override
    public final void onAdLoaded() {
        AdListenerTarget listener = this.listener;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public final void onAdOpened() {
        AdListenerTarget listener = this.listener;
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    public final void onAdClicked() {
        AdListenerTarget listener = this.listener;
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public final void onAdClosed() {
        AdListenerTarget listener = this.listener;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
