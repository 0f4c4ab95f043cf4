/*
 * Rebuilds a zzl request from a safe-parcel. It walks the parcel's fields up to an end position,
 * keeps each recognised field in a local chosen by its id, and then builds the zzl with all 24
 * values in id order. Field ids 1 to 24 match constructor arguments 1 to 24, the positions
 * AdRequestFactory and RequestParamsBuilder fill, so field 23 carries the value they pass as the
 * timeout.
 */
package app.ads.client;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.zzc;
import com.google.android.gms.ads.internal.client.zzfh;
import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class AdRequestParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reading stops once dataPosition reaches end, the value SafeParcelReader.A returns for
        // this parcel.
        int end = SafeParcelReader.A(parcel);
        // A local keeps its default of null, 0 or false when its field id never appears, and that
        // default is what reaches zzl.
        Bundle bundle = null;
        ArrayList<String> arrayList = null;
        String str2 = null;
        zzfh zzfh = null;
        Location location = null;
        String str3 = null;
        Bundle bundle2 = null;
        Bundle bundle3 = null;
        ArrayList<String> arrayList2 = null;
        String str4 = null;
        String str5 = null;
        zzc zzc = null;
        String str6 = null;
        ArrayList<String> arrayList3 = null;
        String str7 = null;
        long j = 0;
        int i = 0;
        int i2 = 0;
        boolean z = false;
        int i3 = 0;
        boolean z2 = false;
        boolean z3 = false;
        int i4 = 0;
        int i5 = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Casting the int header to char keeps its low 16 bits as the field id, so a header of
            // 0x00030017 selects case 23. If an id appears twice, the later read overwrites the
            // earlier value.
            switch ((char) header) {
                case 1:
                    i = SafeParcelReader.t(parcel, header);
                    break;
                case 2:
                    j = SafeParcelReader.v(parcel, header);
                    break;
                case 3:
                    bundle = SafeParcelReader.b(parcel, header);
                    break;
                case 4:
                    i2 = SafeParcelReader.t(parcel, header);
                    break;
                case 5:
                    arrayList = SafeParcelReader.i(parcel, header);
                    break;
                case 6:
                    z = SafeParcelReader.m(parcel, header);
                    break;
                case 7:
                    i3 = SafeParcelReader.t(parcel, header);
                    break;
                case 8:
                    z2 = SafeParcelReader.m(parcel, header);
                    break;
                case 9:
                    str2 = SafeParcelReader.g(parcel, header);
                    break;
                case 10:
                    // Fields 10, 11 and 19 are decoded with the CREATOR of zzfh, Location and zzc.
                    zzfh = SafeParcelReader.f(parcel, header, zzfh.CREATOR);
                    break;
                case 11:
                    location = SafeParcelReader.f(parcel, header, Location.CREATOR);
                    break;
                case 12:
                    str3 = SafeParcelReader.g(parcel, header);
                    break;
                case 13:
                    bundle2 = SafeParcelReader.b(parcel, header);
                    break;
                case 14:
                    bundle3 = SafeParcelReader.b(parcel, header);
                    break;
                case 15:
                    arrayList2 = SafeParcelReader.i(parcel, header);
                    break;
                case 16:
                    str4 = SafeParcelReader.g(parcel, header);
                    break;
                case 17:
                    str5 = SafeParcelReader.g(parcel, header);
                    break;
                case 18:
                    z3 = SafeParcelReader.m(parcel, header);
                    break;
                case 19:
                    zzc = SafeParcelReader.f(parcel, header, zzc.CREATOR);
                    break;
                case 20:
                    i4 = SafeParcelReader.t(parcel, header);
                    break;
                case 21:
                    str6 = SafeParcelReader.g(parcel, header);
                    break;
                case 22:
                    arrayList3 = SafeParcelReader.i(parcel, header);
                    break;
                case 23:
                    i5 = SafeParcelReader.t(parcel, header);
                    break;
                case 24:
                    str7 = SafeParcelReader.g(parcel, header);
                    break;
                // Ids outside 1 to 24 go to SafeParcelReader.z together with their header and are
                // not kept in any local.
                default:
                    SafeParcelReader.z(parcel, header);
                    break;
            }
        }
        SafeParcelReader.l(parcel, end);
        // The arguments follow field id order: i is field 1, j is field 2, bundle is field 3, and
        // so on up to str7 as field 24.
        return new zzl(i, j, bundle, i2, arrayList, z, i3, z2, str2, zzfh, location, str3, bundle2, bundle3, arrayList2, str4, str5, z3, zzc, i4, str6, arrayList3, i5, str7);
    }

    /**
     * Returns a zzl array of the requested length with every slot null.
     */
    @Override
    public final Object[] newArray(int i) {
        return new zzl[i];
    }
}
