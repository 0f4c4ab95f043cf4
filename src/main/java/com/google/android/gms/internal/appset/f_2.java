/*
 * A client-side proxy for IAppSetService. z sends one request together with a callback binder as
 * transaction 1 and waits for the reply. Any remote error is surfaced by readException and
 * rethrown unchecked.
 */
package com.google.android.gms.internal.appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.appset.zza;

public final class f_2 implements IInterface {

    private final String v;
    private final IBinder c;

    f_2(IBinder iBinder) {
        this.c = iBinder;
        this.v = "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final IBinder asBinder() {
        return this.c;
    }

    public final void z(zza request, e_2 callback) {
        try {
            Parcel obtain = Parcel.obtain();
            obtain.writeInterfaceToken(this.v);
            // reading b_2.a makes sure b_2 is initialized
            int classInit = b_2.a;
            // The 1 marks the following parcelable as present, matching the int-then-object layout
            // that a_2 reads on the callback side.
            obtain.writeInt(1);
            request.writeToParcel(obtain, 0);
            // The callback is sent as a binder so the service can call back into it later.
            obtain.writeStrongBinder((IBinder) callback);
            Parcel obtain2 = Parcel.obtain();
            try {
                this.c.transact(1, obtain, obtain2, 0);
                obtain2.readException();
            } finally {
                obtain.recycle();
                obtain2.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
