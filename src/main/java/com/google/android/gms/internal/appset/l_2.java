/*
 * Holds the task source c, which a_2.onTransact completes.
 */
package com.google.android.gms.internal.appset;

final class l_2 extends d_2 {
    final a5.i_2 c;

    l_2(a5.i_2 taskSource) {
        this.c = taskSource;
    }
}
