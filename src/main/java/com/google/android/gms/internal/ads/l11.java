/*
 * A shared stateless function that turns an ExecutionException into an r12 holding the exception's
 * cause, or holding the exception itself when it has no cause.
 */
package com.google.android.gms.internal.ads;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

public final class l11 implements d12 {
    public static final l11 a = new l11();

    private l11() {
    }

    @Override
    public final v12 zza(Object obj) {
        // Any other input type fails here with ClassCastException.
        Throwable throwable = (ExecutionException) obj;
        Throwable cause = throwable.getCause();
        if (cause != null) {
            throwable = throwable.getCause();
        }
        Objects.requireNonNull(throwable);
        return new r12(throwable);
    }
}
