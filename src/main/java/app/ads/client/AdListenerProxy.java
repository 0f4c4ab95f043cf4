/*
 * Calling side of the IAdListener binder protocol for a remote IBinder: each callback hands U0 a
 * parcel from z() and a fixed numeric code, and writes its one argument first where it has one.
 * The codes are the same ones AdListenerStub.H4 switches on, so a code changed here must also
 * change there.
 */
package app.ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.internal.ads.be;
import com.google.android.gms.internal.ads.zd;

public final class AdListenerProxy extends zd implements AdListener {
    AdListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdListener");
    }

    @Override
    public final void onAdClicked() {
        U0(z(), 1);
    }

    @Override
    public final void onAdClosed() {
        U0(z(), 3);
    }

    @Override
    public final void onAdLeftApplication() {
        U0(z(), 4);
    }

    @Override
    public final void onAdImpression() {
        U0(z(), 7);
    }

    @Override
    public final void onAdSwipeGestureClicked() {
        U0(z(), 9);
    }

    @Override
    public final void onAdOpened() {
        U0(z(), 5);
    }

    @Override
    public final void onAppEvent(zze zze) {
        Parcel parcel = z();
        be.d(parcel, zze);
        U0(parcel, 8);
    }

    @Override
    public final void onAdFailedToLoad(int i) {
        Parcel parcel = z();
        // Code 2 is the only call that carries an int, and AdListenerStub reads it back with
        // readInt before it dispatches.
        parcel.writeInt(i);
        U0(parcel, 2);
    }

    @Override
    public final void onAdLoaded() {
        U0(z(), 6);
    }
}
