/*
 * Service side of ILiteSdkInfo: asInterface gives callers a LiteSdkInfo for a binder, and H4
 * answers codes 1 and 2 by calling the subclass getters and writing their results.
 */
package app.ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzen;
import com.google.android.gms.internal.ads.ae;
import com.google.android.gms.internal.ads.be;
import com.google.android.gms.internal.ads.tu;

public abstract class LiteSdkInfoStub extends ae implements LiteSdkInfo {
    public static LiteSdkInfo asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A binder that lives in this process returns its own LiteSdkInfo here; any other binder
        // is wrapped in a LiteSdkInfoProxy.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
        if (queryLocalInterface instanceof LiteSdkInfo) {
            return (LiteSdkInfo) queryLocalInterface;
        }
        return new LiteSdkInfoProxy(iBinder);
    }

    @Override
    protected final boolean H4(int i, Parcel parcel, Parcel parcel2) {
        if (i == 1) {
            zzen liteSdkVersion = getLiteSdkVersion();
            // In the reply, the no-exception marker comes before the result.
            parcel2.writeNoException();
            be.e(parcel2, liteSdkVersion);
        } else if (i != 2) {
            // Codes other than 1 and 2 return false and write nothing to the reply.
            return false;
        } else {
            tu adapterCreator = getAdapterCreator();
            parcel2.writeNoException();
            be.f(parcel2, adapterCreator);
        }
        return true;
    }

    public LiteSdkInfoStub() {
        super("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
    }
}
