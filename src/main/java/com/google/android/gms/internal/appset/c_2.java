/*
 * Configures the shared service client for the IAppSetService binder. It supplies the interface
 * descriptor, the bind action, the client id 300 and the feature list from q3.e_2.b. It turns the
 * connected IBinder into an f_2 proxy.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

public final class c_2 extends com.google.android.gms.common.internal.c_2 {

    protected c_2(Context context, Looper looper, a4.a_2 settings, z3.c_2 callbacks, z3.i_2 listener) {
        super(context, looper, 300, settings, callbacks, listener);
    }

    @Override
    public final int l() {
        return 212800000;
    }

    @Override
    protected final String A() {
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    protected final String B() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    protected final boolean D() {
        return true;
    }

    @Override
    public final Feature[] t() {
        return q3.e_2.b;
    }

    @Override
    protected final IInterface r(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
        // When the binder lives in the same process, the existing f_2 is reused instead of
        // creating a new proxy. A null binder yields null.
        if (queryLocalInterface instanceof f_2) {
            return (f_2) queryLocalInterface;
        }
        return new f_2(iBinder);
    }
}
