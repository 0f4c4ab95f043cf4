/*
 * A client builder that ignores the options argument. It creates a c_2 from the given context,
 * looper, settings and connection callbacks.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;
import android.os.Looper;

final class k_2 extends com.google.android.gms.common.api.a_2.a_3<c_2, com.google.android.gms.common.api.a_2.c_2.c_3> {
    @Override
    public final com.google.android.gms.common.api.a_2.e_2 b(Context context, Looper looper, a4.a_2 settings, com.google.android.gms.common.api.a_2.c_2 options, z3.c_2 callbacks, z3.i_2 listener) {
        com.google.android.gms.common.api.a_2.c_2.c_3 noOptions = (com.google.android.gms.common.api.a_2.c_2.c_3) options;
        return new c_2(context, looper, settings, callbacks, listener);
    }
}
