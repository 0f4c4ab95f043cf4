/*
 * Client factory for the proxy Api: it casts the options to NoOptions and passes them, with the
 * context, looper, settings and listeners, to the f_2 client's constructor.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import callbacks.ClientCallbacks;
import callbacks.ConnectionListener;
import common.ClientSettings;

final class ProxyClientBuilder extends Api.AbstractClientBuilder {

  @Override
  public final Api.Client buildClient(Context context, Looper looper,
      ClientSettings clientSettings, Api.ApiOptions apiOptions,
      ClientCallbacks connectedListener,
      ConnectionListener connectionFailedListener) {
    // Throws ClassCastException for any other options type.
    NoOptions options = (NoOptions) apiOptions;
    return new com.google.android.gms.internal.auth.f_2
        (context, looper, clientSettings,
         options, connectedListener, connectionFailedListener);
  }
}
