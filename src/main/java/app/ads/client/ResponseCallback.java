/*
 * Passes results on to a q instance: a failure sends error.B0() to its d method, and completion
 * sends the value fixed at construction to its e method.
 */
package app.ads.client;

import com.google.android.gms.ads.internal.client.zze;

public final class ResponseCallback extends ResultCallbackBase {
    private final androidx.datastore.preferences.protobuf.q callback;
    private final Object value;

    public ResponseCallback(androidx.datastore.preferences.protobuf.q callback, Object result) {
        this.callback = callback;
        this.value = result;
    }

    @Override
    public final void onResult(zze error) {
        androidx.datastore.preferences.protobuf.q callback = this.callback;
        if (callback != null) {
            callback.d(error.B0());
        }
    }

    @Override
    public final void onComplete() {
        androidx.datastore.preferences.protobuf.q callback = this.callback;
        // Completion is dropped when either the callback or the stored value is null.
        if (callback != null) {
            Object value = this.value;
            if (value != null) {
                callback.e(value);
            }
        }
    }
}
