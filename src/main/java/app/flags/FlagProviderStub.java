/*
 * Receives flag queries over Binder and answers them from a FlagValueProvider implemented by the
 * same object. The constructor registers this object under the IFlagProvider descriptor.
 * onTransact checks that descriptor, reads the arguments for the call code and asks the provider.
 * It then writes a no-exception header followed by the result.
 */
package app.flags;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import provider.FlagProvider;
import provider.FlagValueProvider;
import wrapper.IObjectWrapper;

public class FlagProviderStub extends Binder
  implements IInterface
{
  protected FlagProviderStub()
  {
    // Lets queryLocalInterface return this object for the descriptor, and makes
    // getInterfaceDescriptor return it for the check in onTransact.
    attachInterface(this, "com.google.android.gms.flags.IFlagProvider");
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    String name = null;
    boolean booleanResult = false;

    // Codes above 16777215, Binder's last user call code, go to Binder's own handling; user codes
    // must carry the matching interface token.
    if (code > 16777215)
      booleanResult = super.onTransact(code, data, reply, flags);
    else {
      data.enforceInterface(getInterfaceDescriptor());
    }

    if (booleanResult)
      return true;
    // The object must also implement FlagValueProvider, or any call reaching this line throws
    // ClassCastException.
    FlagProvider provider = (FlagValueProvider)this;
    switch (code) {
    case 1: {
      provider.init(IObjectWrapper.FlagBinderHelper.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      booleanResult = true;
      break;
    }
    case 2: {
      name = data.readString();
      // Reading the field makes sure ParcelUtils is initialised.
      int marker = ParcelUtils.booleanMarker;
      // Booleans travel as ints: any non-zero value reads as true, and the reply writes 1 or 0.
      boolean defaultValue = data.readInt() != 0;
      int source = data.readInt();
      boolean value = provider.getBooleanFlagValue(name, defaultValue, source);
      reply.writeNoException();
      reply.writeInt(value ? 1 : 0);
      booleanResult = true;
      break;
    }
    case 3: {
      name = data.readString();
      int defaultValue = data.readInt();
      int source = data.readInt();
      int value = provider.getIntFlagValue(name, defaultValue, source);
      reply.writeNoException();
      reply.writeInt(value);
      booleanResult = true;
      break;
    }
    case 4: {
      name = data.readString();
      long defaultValue = data.readLong();
      int source = data.readInt();
      long value = provider.getLongFlagValue(name, defaultValue, source);
      reply.writeNoException();
      reply.writeLong(value);
      booleanResult = true;
      break;
    }
    case 5: {
      name = data.readString();
      String value = data.readString();
      int source = data.readInt();
      String _value = provider.getStringFlagValue(name, value, source);
      reply.writeNoException();
      reply.writeString(_value);
      booleanResult = true;
    }
    }

    // Unknown codes leave this false, so Binder reports the transaction as unhandled.
    return booleanResult;
  }
}
