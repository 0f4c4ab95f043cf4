/*
 * Receiving side of the IAdListener binder protocol: H4 maps each incoming code to one AdListener
 * callback that a subclass implements. The codes are 1 clicked, 2 failed to load, 3 closed, 4 left
 * application, 5 opened, 6 loaded, 7 impression, 8 app event and 9 swipe-gesture click, the same
 * ones AdListenerProxy sends.
 */
package app.ads.client;

import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.internal.ads.ae;
import com.google.android.gms.internal.ads.be;

public abstract class AdListenerStub extends ae implements AdListener {
    /**
     * Any code outside 1 to 9 returns false before anything is written to parcel2, so the code is
     * left unhandled.
     */
    @Override
    protected final boolean H4(int i, Parcel parcel, Parcel parcel2) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i == 4) {
                        onAdLeftApplication();
                    } else if (i == 5) {
                        onAdOpened();
                    } else if (i == 6) {
                        onAdLoaded();
                    } else if (i != 7) {
                        if (i == 8) {
                            // Code 8 reads its zze argument with zze.CREATOR, so the sender must
                            // have written a zze in that position.
                            zze error = (zze) be.a(parcel, zze.CREATOR);
                            be.c(parcel);
                            onAppEvent(error);
                        } else if (i != 9) {
                            return false;
                        } else {
                            onAdSwipeGestureClicked();
                        }
                    } else {
                        onAdImpression();
                    }
                } else {
                    onAdClosed();
                }
            } else {
                int readInt = parcel.readInt();
                be.c(parcel);
                onAdFailedToLoad(readInt);
            }
        } else {
            onAdClicked();
        }
        // Every handled code gets a no-exception reply.
        parcel2.writeNoException();
        return true;
    }

    public AdListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAdListener");
    }
}
