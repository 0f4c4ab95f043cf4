/*
 * Binder-capable callback interface with one completion signal, onCompleted, which takes no
 * arguments.
 */
package app.ads.client;

import android.os.IInterface;

public interface ActionCallback extends IInterface {
    void onCompleted();
}
