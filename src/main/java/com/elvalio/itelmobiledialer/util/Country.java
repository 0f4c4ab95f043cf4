/*
 * Parcelable value holding a country's name, ISO code, dialing code and flag drawable id, so it
 * can be passed between components in an Intent or Bundle.
 */
package com.elvalio.itelmobiledialer.util;

import android.os.Parcel;
import android.os.Parcelable;

public class Country implements Parcelable {
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override // android.os.Parcelable.Creator
        public final Country createFromParcel(Parcel parcel) {
            return new Country(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Country[] newArray(int i) {
            return new Country[i];
        }
    };
    public String dialingCode;
    public int drawableId;
    public String isoCode;
    public String name;

    /**
     * Takes the drawable id first, unlike the order used for the fields and the parcel.
     */
    Country(int i, String str, String str2, String str3) {
        this.name = str;
        this.isoCode = str2;
        this.dialingCode = str3;
        this.drawableId = i;
    }

    /**
     * Reads in the same order that writeToParcel writes (name, ISO, dialing code, drawable id);
     * changing one side without the other would shift every field.
     */
    protected Country(Parcel parcel) {
        this.name = parcel.readString();
        this.isoCode = parcel.readString();
        this.dialingCode = parcel.readString();
        this.drawableId = parcel.readInt();
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.isoCode);
        parcel.writeString(this.dialingCode);
        parcel.writeInt(this.drawableId);
    }

    @Override
    public final String toString() {
        // Multi-line text with one labelled field per line, suited to logging.
        return "Name : " + this.name + "\nISO : " + this.isoCode + "\nDialing code : " + this.dialingCode + "\nDrawable Id : " + this.drawableId;
    }
}
