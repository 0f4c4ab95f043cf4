/*
 * Wraps a binder given by a subclass and returns that same binder from asBinder.
 */
package app.flags;

import android.os.IBinder;
import android.os.IInterface;

public class FlagProviderProxy implements IInterface
{
  private final IBinder binder;
  
  protected FlagProviderProxy(IBinder binder) {
    this.binder = binder;
  }
  
  public final IBinder asBinder() {
    return this.binder;
  }

}
