/*
 * Options type that carries no values; any two instances compare equal.
 */
package app.auth;

import android.os.Bundle;

import com.google.android.gms.common.api.Api;

import java.util.Arrays;

public final class NoOptions implements Api.ApiOptions {
  static {
    new Bundle();
  }

  NoOptions() {
    throw null;
  }

  public final Bundle getBundle() {
    return new Bundle((Bundle) null);
  }
 
  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof NoOptions)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Always 31 (31 * 1 + 0 for one null element), so equal instances hash alike.
    return Arrays.hashCode(new Object[]{null});
  }

}
