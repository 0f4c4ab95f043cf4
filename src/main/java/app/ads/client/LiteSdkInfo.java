/*
 * Binder-capable interface that returns a zzen from getLiteSdkVersion and a tu from
 * getAdapterCreator.
 */
package app.ads.client;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zzen;
import com.google.android.gms.internal.ads.tu;

public interface LiteSdkInfo extends IInterface {
    zzen getLiteSdkVersion();

    tu getAdapterCreator();
}
