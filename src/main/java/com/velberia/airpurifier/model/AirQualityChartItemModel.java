/*
 * Immutable chart entry of a label and two float values that Android can pass between components
 * as a Parcel; the public CREATOR field rebuilds it through AirQualityChartItemModelCreator.
 */
package com.velberia.airpurifier.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AirQualityChartItemModel implements Parcelable{

	public static final Parcelable.Creator CREATOR = new AirQualityChartItemModelCreator();
	private String label;
	private float primaryValue;
	private float secondaryValue;

	public AirQualityChartItemModel(String label, float primaryValue, float secondaryValue) {
		super();
		this.label = label;
		this.primaryValue = primaryValue;
		this.secondaryValue = secondaryValue;
	}

	public String getLabel() {
		return label;
	}

	public float getPrimaryValue() {
		return primaryValue;
	}
	public float getSecondaryValue() {
		return secondaryValue;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in
		// AirQualityChartItemModelCreator.fromParcel, or values land in the wrong fields.
		dest.writeString(label);
		dest.writeFloat(primaryValue);
		dest.writeFloat(secondaryValue);
	}
}
