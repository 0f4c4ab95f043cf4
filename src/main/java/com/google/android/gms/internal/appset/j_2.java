/*
 * Builds the remote call that sends an empty zza request through the client's f_2 proxy. The reply
 * arrives in an l_2 wrapping the task source.
 */
package com.google.android.gms.internal.appset;

import com.google.android.gms.appset.zza;

public final class j_2 implements z3.j_2 {
    public j_2(m_2 owner) {  }

    @Override
    public final void a(com.google.android.gms.common.api.a_2.e_2 client, a5.i_2 taskSource) {
        ((f_2) ((c_2) client).z()).z(new zza(null, null), new l_2(taskSource));
    }
}
