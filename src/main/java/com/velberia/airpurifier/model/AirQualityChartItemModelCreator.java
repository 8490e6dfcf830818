/*
 * Rebuilds AirQualityChartItemModel instances from a Parcel and allocates typed arrays for
 * Android's Parcelable machinery; both interface methods delegate to the typed helpers below.
 */
package com.velberia.airpurifier.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AirQualityChartItemModelCreator implements Parcelable.Creator {
	
	@Override
	public AirQualityChartItemModel createFromParcel(Parcel source) {
		return fromParcel(source);
	}

	@Override
	public AirQualityChartItemModel[] newArray(int size) {
		return newTypedArray(size);
	}
	
	public AirQualityChartItemModel fromParcel(Parcel source) {
		// Arguments evaluate left to right, so the reads follow the write order: label, then
		// primary, then secondary.
		return new AirQualityChartItemModel(
			source.readString(),
			source.readFloat(),
			source.readFloat()
		);
	}
	
	public AirQualityChartItemModel[] newTypedArray(int size) {
		return new AirQualityChartItemModel[size];
	}

}
