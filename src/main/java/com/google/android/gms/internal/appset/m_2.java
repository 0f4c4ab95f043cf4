/*
 * An API entry point for AppSet whose a() checks availability on the stored context first. When
 * the check returns 0, it runs a call built from q3.e_2.a and a j_2, whose result flows back
 * through the l_2 callback. Otherwise it returns an already-failed task with status code 17, which
 * o_2 treats as a cue to use its fallback.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class m_2 extends com.google.android.gms.common.api.b_2<com.google.android.gms.common.api.a_2.c_2.c_3> implements q3.a_2 {
    /**
     * The API descriptor is shared by every instance and pairs the name with k_2, which builds the
     * c_2 clients.
     */
    private static final com.google.android.gms.common.api.a_2<com.google.android.gms.common.api.a_2.c_2.c_3> m = new com.google.android.gms.common.api.a_2<>("AppSet.API", new k_2(), new com.google.android.gms.common.api.a_2.f_2<>());
    private final Context k;
    private final com.google.android.gms.common.b_2 l;

    m_2(Context context, com.google.android.gms.common.b_2 availability) {
        super(context, m, com.google.android.gms.common.api.a_2.c_2.f, com.google.android.gms.common.api.b_2.a_2.c);
        this.k = context;
        this.l = availability;
    }

    @Override
    public final a5.h_2<q3.b_2> a() {
        if (this.l.d(this.k, 212800000) == 0) {
            z3.l_2.a_2 builder = z3.l_2.a();
            builder.d(q3.e_2.a);
            builder.b(new j_2(this));
            builder.c();
            builder.e();
            return f(builder.a());
        }
        return a5.k_2.d(new ApiException(new Status(17, (String) null)));
    }
}
