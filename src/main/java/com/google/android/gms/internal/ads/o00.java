/*
 * Builds zzbvd objects from a parcel by reading tagged fields until the end position. Field 2
 * becomes the zzl request, field 3 becomes the string, and any other field is skipped.
 */
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class o00 implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new zzbvd[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        String str;
        int end = SafeParcelReader.A(parcel);
        zzl request = null;
        String str2 = null;
        while (true) {
            if (parcel.dataPosition() >= end) {
                SafeParcelReader.l(parcel, end);
                return new zzbvd(request, str2);
            }
            int header = parcel.readInt();
            // Casting to char keeps only the low 16 bits of the header, which select the field.
            // For example, a header of 0x00100002 selects field 2.
            switch ((char) header) {
                case 2:
                    // Each branch sets str so that str2 keeps its previous value unless field 3
                    // was read. A repeated field overwrites the earlier value.
                    str = str2;
                    request = SafeParcelReader.f(parcel, header, zzl.CREATOR);
                    break;
                case 3:
                    str = SafeParcelReader.g(parcel, header);
                    break;
                default:
                    SafeParcelReader.z(parcel, header);
                    str = str2;
                    break;
            }
            str2 = str;
        }
    }
}
