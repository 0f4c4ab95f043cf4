/*
 * Builds an AuthClient when the Google API client connects this Api, handing over the context,
 * looper, settings and both listeners unchanged.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import authclient.AuthClient;
import common.ClientSettings;

final class AuthClientBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper,
        ClientSettings clientSettings, Api.ApiOptions apiOptions,
        GoogleApiClient.ConnectionCallbacks connectedListener,
        GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // Throws ClassCastException unless the Api was built with AuthApis.AuthOptions.
        AuthApis.AuthOptions options = (AuthApis.AuthOptions) apiOptions;
        return new AuthClient(context, looper, clientSettings, options, connectedListener, connectionFailedListener);
    }
}
