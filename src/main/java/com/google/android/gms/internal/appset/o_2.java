/*
 * Combines the service-backed m_2 with a second source from i_2.d(context). a() runs m_2 and
 * passes its finished task through n_2 to b.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;

public final class o_2 implements q3.a_2 {
    private final m_2 a;
    private final q3.a_2 b;

    public o_2(Context context) {
        com.google.android.gms.common.b_2 availability = com.google.android.gms.common.b_2.c();
        this.a = new m_2(context, availability);
        this.b = i_2.d(context);
    }

    public static a5.h_2 b(o_2 manager, a5.h_2 task) {
        // Only when neither o() nor m() is true is the exception from j() examined. Every other
        // task is returned unchanged.
        if (!task.o() && !task.m()) {
            Exception exception = task.j();
            if (exception instanceof ApiException) {
                int statusCode = ((ApiException) exception).getStatusCode();
                // Codes 43001, 43002, 43003 and 17 switch to the second source. For example, m_2's
                // failure with status 17 ends up calling b.a(). Code 43000 and code 15 become new
                // failed tasks with readable messages, and other codes keep the original task.
                return (statusCode == 43001 || statusCode == 43002 || statusCode == 43003 || statusCode == 17) ?
                        manager.b.a() :
                        statusCode == 43000 ?
                                a5.k_2.d(new Exception("Failed to get app set ID due to an internal error. Please try again later.")) :
                                statusCode == 15
                                        ? a5.k_2.d(new Exception("The operation to get app set ID timed out. Please try again later."))
                                        : task;
            }
        }
        return task;
    }

    @Override
    public final a5.h_2<q3.b_2> a() {
        return this.a.a().h(new n_2(this));
    }
}
