/*
 * Holds one area code with its city and state, and lets Android pass it between components as a
 * Parcelable. The Parcel constructor must read the fields in the same order that writeToParcel
 * writes them.
 */
package com.thegrizzlylabs.geniusfax.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AreaCodeInfo implements Parcelable {

	public String areaCode;

	public String city;

	public String state;

	@Override
	public String toString() {
		// Leaves out the city, so two entries with the same code and state print the same.
		return areaCode + " " + state;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.areaCode);
		dest.writeString(this.city);
		dest.writeString(this.state);
	}

	protected AreaCodeInfo(Parcel in) {
		// Read in the order writeToParcel writes.
		this.areaCode = in.readString();
		this.city = in.readString();
		this.state = in.readString();
	}

	public static final Parcelable.Creator<AreaCodeInfo> CREATOR = new Parcelable.Creator<AreaCodeInfo>() {
		@Override
		public AreaCodeInfo createFromParcel(Parcel source) {
			return new AreaCodeInfo(source);
		}

		@Override
		public AreaCodeInfo[] newArray(int size) {
			return new AreaCodeInfo[size];
		}
	};
}
