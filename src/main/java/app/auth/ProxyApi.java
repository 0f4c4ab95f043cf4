/*
 * Holds one Api named "Auth.PROXY_API", built once at class load from a ProxyClientBuilder and a
 * new ClientKey.
 */
package app.auth;

import com.google.android.gms.common.api.Api;

public final class ProxyApi {
  public static final Api<NoOptions> proxyApi;

  static {
    Api.ClientKey clientKey =
        new Api.ClientKey<>();
    ProxyClientBuilder clientBuilder =
        new ProxyClientBuilder();
    proxyApi = new Api<NoOptions>(
        "Auth.PROXY_API", clientBuilder, clientKey);
  }

}
