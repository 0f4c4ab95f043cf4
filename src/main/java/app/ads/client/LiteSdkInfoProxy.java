/*
 * Calling side of the ILiteSdkInfo binder protocol: each getter calls R0 with code 1 or 2, the
 * codes LiteSdkInfoStub.H4 answers, and reads its result from the parcel R0 returns.
 */
package app.ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzen;
import com.google.android.gms.internal.ads.be;
import com.google.android.gms.internal.ads.su;
import com.google.android.gms.internal.ads.tu;
import com.google.android.gms.internal.ads.zd;

public final class LiteSdkInfoProxy extends zd implements LiteSdkInfo {
    LiteSdkInfoProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.ILiteSdkInfo");
    }

    @Override
    public final zzen getLiteSdkVersion() {
        Parcel parcel = R0(z(), 1);
        zzen version = (zzen) be.a(parcel, zzen.CREATOR);
        // The parcel is recycled only after the value has been read from it, so the read must stay
        // above this call.
        parcel.recycle();
        return version;
    }

    @Override
    public final tu getAdapterCreator() {
        Parcel parcel = R0(z(), 2);
        tu adapterCreator = su.I4(parcel.readStrongBinder());
        parcel.recycle();
        return adapterCreator;
    }
}
