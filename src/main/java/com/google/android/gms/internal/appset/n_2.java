/*
 * A task continuation that hands each finished task to o_2.b for the owning o_2.
 */
package com.google.android.gms.internal.appset;

public final class n_2 implements a5.b_2 {
    public final o_2 c;

    public n_2(o_2 owner) {
        this.c = owner;
    }

    @Override
    public final Object a(a5.h_2 task) {
        return o_2.b(this.c, task);
    }
}
