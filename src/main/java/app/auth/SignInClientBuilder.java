/*
 * Client factory for sign-in: when the API client connects it, it builds a SignInClient from the
 * context, looper, settings, sign-in options and both connection listeners.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import common.ClientSettings;
import signin.SignInClient;

final class SignInClientBuilder extends Api.AbstractClientBuilder {

  @Override
  public final Api.Client buildClient(Context context, Looper looper,
      ClientSettings clientSettings, Api.ApiOptions apiOptions,
      GoogleApiClient.ConnectionCallbacks connectedListener,
      GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    // The Api must be registered with GoogleSignInOptions, or this cast throws ClassCastException.
    GoogleSignInOptions options = (GoogleSignInOptions) apiOptions;
    return new SignInClient
        (context, looper, clientSettings,
         options, connectedListener, connectionFailedListener);
  }
}
