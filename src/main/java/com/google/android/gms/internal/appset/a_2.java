/*
 * A Binder callback registered under the IAppSetIdCallback descriptor. Transaction 1 carries an
 * optional Status and an optional zzc, each preceded by an int that is 0 when absent. The zzc is
 * converted to q3.b_2, and either that info or an ApiException built from the status is passed to
 * the task source held by the l_2 subclass.
 */
package com.google.android.gms.internal.appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class a_2 extends Binder implements IInterface {
    protected a_2() {
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes above 16777215 are first offered to Binder's own handling. Lower codes must carry
        // this interface's token, or enforceInterface throws.
        if (i > 16777215) {
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        // Both casts mean this only works when the runtime object is an l_2.
        d_2 callback = (d_2) this;
        boolean z = false;
        if (i == 1) {
            Parcelable.Creator<Status> statusCreator = Status.CREATOR;
            // reading b_2.a makes sure b_2 is initialized
            int classInit = b_2.a;
            Status status = (Status) (parcel.readInt() == 0 ? null : statusCreator.createFromParcel(parcel));
            Parcelable.Creator<zzc> infoCreator = zzc.CREATOR;
            zzc parcelInfo = (zzc) (parcel.readInt() == 0 ? null : infoCreator.createFromParcel(parcel));
            l_2 adapter = (l_2) callback;
            q3.b_2 info = null;
            if (parcelInfo != null) {
                info = new q3.b_2(parcelInfo.A0(), parcelInfo.zza());
            }
            // When F0() on the status is true, the converted info goes to c(...). Otherwise an
            // ApiException wrapping the status goes to b(...).
            if (status.F0()) {
                adapter.c.c(info);
            } else {
                adapter.c.b(new ApiException(status));
            }
            z = true;
        }
        // Any code other than 1 that reaches this point returns false.
        return z;
    }
}
