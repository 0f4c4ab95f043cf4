/*
 * Service side of the IMobileAdsSettingManager binder protocol: H4 reads each incoming code's
 * arguments from parcel and calls the matching MobileAdsSettingManager method on the subclass.
 * Setter-style codes share one no-exception reply written after the switch. The getter codes 7, 8,
 * 9 and 13 write their own reply and return early. Codes outside 1 to 18 return false and write
 * nothing.
 */
package app.ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzff;
import com.google.android.gms.internal.ads.ae;
import com.google.android.gms.internal.ads.be;
import com.google.android.gms.internal.ads.su;
import com.google.android.gms.internal.ads.tu;
import com.google.android.gms.internal.ads.yr;
import com.google.android.gms.internal.ads.zr;

import java.util.List;

public abstract class MobileAdsSettingManagerStub extends ae implements MobileAdsSettingManager {
    @Override
    protected final boolean H4(int i, Parcel parcel, Parcel parcel2) {
        boolean z;
        boolean muted;
        float volume;
        boolean z3 = false;
        // Each case reads its arguments in the order the caller wrote them: code 5 reads the
        // binder before the string and code 6 reads the string before the binder, so the two
        // layouts cannot be swapped.
        switch (i) {
            case 1:
                initialize();
                break;
            case 2:
                float readFloat = parcel.readFloat();
                be.c(parcel);
                setAppVolume(readFloat);
                break;
            case 3:
                String appId = parcel.readString();
                be.c(parcel);
                setAppId(appId);
                break;
            case 4:
                int i2 = be.b;
                int readInt = parcel.readInt();
                // Booleans arrive as ints and any non-zero value counts as true, so 2 also gives
                // true.
                if (readInt != 0) {
                    z3 = true;
                }
                be.c(parcel);
                setAppMuted(z3);
                break;
            case 5:
                // The binder is turned into a BinderWrapper through FlagBinderHelper.asInterface
                // before the ad unit string is read.
                wrapper.BinderWrapper loadWrapper = wrapper.BinderWrapper.FlagBinderHelper.asInterface(parcel.readStrongBinder());
                String adUnit = parcel.readString();
                be.c(parcel);
                loadForAdUnit(loadWrapper, adUnit);
                break;
            case 6:
                String menuArgument = parcel.readString();
                wrapper.BinderWrapper menuWrapper = wrapper.BinderWrapper.FlagBinderHelper.asInterface(parcel.readStrongBinder());
                be.c(parcel);
                openDebugMenu(menuWrapper, menuArgument);
                break;
            case 7:
                volume = getAppVolume();
                parcel2.writeNoException();
                parcel2.writeFloat(volume);
                // Returns here so that the shared no-exception write below is not added to the
                // reply a second time.
                return true;
            case 8:
                muted = isAppMuted();
                parcel2.writeNoException();
                int i3 = be.b;
                // Sent back as 1 for true and 0 for false, the same encoding that codes 4 and 17
                // read.
                parcel2.writeInt(muted ? 1 : 0);
                return true;
            case 9:
                String version = getVersionString();
                parcel2.writeNoException();
                parcel2.writeString(version);
                return true;
            case 10:
                String plugin = parcel.readString();
                be.c(parcel);
                setPlugin(plugin);
                break;
            case 11:
                // Codes 11 and 12 each take a strong binder and convert it to the expected
                // callback type before calling the setter.
                tu adapterCreator = su.I4(parcel.readStrongBinder());
                be.c(parcel);
                setAdapterCreator(adapterCreator);
                break;
            case 12:
                zr initializationListener = yr.I4(parcel.readStrongBinder());
                be.c(parcel);
                setInitializationListener(initializationListener);
                break;
            case 13:
                List statuses = getAdapterStatuses();
                parcel2.writeNoException();
                // writeTypedList writes the list size and then each element, or -1 when the list
                // is null.
                parcel2.writeTypedList(statuses);
                return true;
            case 14:
                // Code 14 decodes a zzff with zzff.CREATOR, so the caller must have written a zzff
                // in that position.
                zzff configuration = (zzff) be.a(parcel, zzff.CREATOR);
                be.c(parcel);
                setRequestConfiguration(configuration);
                break;
            case 15:
                disableAdapterInitialization();
                break;
            case 16:
                IBinder readStrongBinder = parcel.readStrongBinder();
                AdInspectorClosedListener closedListener = null;
                // A null binder leaves closedListener null, and openAdInspector is then called
                // with null.
                if (readStrongBinder != null) {
                    // A listener in this process is used directly, and a remote one is wrapped in
                    // AdInspectorClosedListenerProxy.
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
                    if (queryLocalInterface instanceof AdInspectorClosedListener) {
                        closedListener = (AdInspectorClosedListener) queryLocalInterface;
                    } else {
                        closedListener = new AdInspectorClosedListenerProxy(readStrongBinder);
                    }
                }
                be.c(parcel);
                openAdInspector(closedListener);
                break;
            case 17:
                int i4 = be.b;
                int readInt2 = parcel.readInt();
                if (readInt2 != 0) {
                    z = true;
                } else {
                    z = false;
                }
                be.c(parcel);
                setSameAppKeyEnabled(z);
                break;
            case 18:
                String option = parcel.readString();
                be.c(parcel);
                setAppOption(option);
                break;
            default:
                return false;
        }
        parcel2.writeNoException();
        return true;
    }

    public MobileAdsSettingManagerStub() {
        super("com.google.android.gms.ads.internal.client.IMobileAdsSettingManager");
    }
}
