/*
 * Rebuilds a zzdu holding one int taken from safe-parcel field id 2; every other field is handed
 * to SafeParcelReader.z and not kept.
 */
package app.ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzdu;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelableIntCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.A(parcel);
        // Stays 0 when field 2 is absent, and if field 2 appears twice the later value wins.
        int i = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            if (((char) header) != 2) {
                SafeParcelReader.z(parcel, header);
            } else {
                i = SafeParcelReader.t(parcel, header);
            }
        }
        SafeParcelReader.l(parcel, end);
        return new zzdu(i);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzdu[i];
    }
}
