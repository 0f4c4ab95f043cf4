/*
 * Binder-capable listener for an ad's lifecycle: loaded, failed with a zze error, opened, clicked
 * and closed.
 */
package app.ads.client;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zze;

public interface AdEventListener extends IInterface {
    void onAdLoaded();

    void onAdFailedToLoad(zze error);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
