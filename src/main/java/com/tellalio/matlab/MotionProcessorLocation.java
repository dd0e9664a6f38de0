/*
 * Immutable value holding one location fix: timestamp, coordinates, two accuracies, altitude and
 * speed. Instances come from the native processor, from an Android Location via fromLocation, or
 * from a Parcel. A fix can also be flattened into a Number row whose time is relative to a start
 * time. Equality and hashing cover all seven fields.
 */
package com.tellalio.matlab;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class MotionProcessorLocation implements Parcelable {

	public static final Parcelable.Creator<MotionProcessorLocation> CREATOR = new Parcelable.Creator<MotionProcessorLocation>() {

		@Override
		public MotionProcessorLocation createFromParcel(Parcel source) {
			return new MotionProcessorLocation(source);
		}

		@Override
		public MotionProcessorLocation[] newArray(int size) {
			return new MotionProcessorLocation[size];
		}

	};

	/**
	 * Row order is elapsed milliseconds, latitude, longitude, horizontal accuracy, altitude, then
	 * vertical accuracy; speed is left out. Example: a timestamp of 1,500 with a first time of
	 * 1,000 gives 500 as the first element.
	 */
	public static final Number[] toArray(long firstTimeInMilliseconds, MotionProcessorLocation motionProcessorLocation) {
		return new Number[] {
			motionProcessorLocation.getTimestamp() - firstTimeInMilliseconds,
			motionProcessorLocation.getLatitude(),
			motionProcessorLocation.getLongitude(),
			motionProcessorLocation.getHorizontalAccuracy(),
			motionProcessorLocation.getAltitude(),
			motionProcessorLocation.getVerticalAccuracy(),
		};
	}

	/**
	 * Android's single accuracy value fills both the horizontal and vertical accuracy, and
	 * altitude is narrowed from double to float.
	 */
	public static MotionProcessorLocation fromLocation(Location location) {
		return new MotionProcessorLocation(location.getTime(), location.getLongitude(), location.getLatitude(), location.getAccuracy(), (float)location.getAltitude(), location.getAccuracy(), location.getSpeed());
	}

	private final long mTimestamp;

	private final double mLongitude;

	private final double mLatitude;

	private final float mHorizontalAccuracy;

	private final float mAltitude;

	private final float mVerticalAccuracy;

	private final float mSpeed;

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
	 * other corrupts every value read back.
	 */
	protected MotionProcessorLocation(Parcel in) {
		mLongitude = in.readDouble();
		mLatitude = in.readDouble();
		mAltitude = in.readFloat();
		mHorizontalAccuracy = in.readFloat();
		mVerticalAccuracy = in.readFloat();
		mTimestamp = in.readLong();
		mSpeed = in.readFloat();
	}

	/**
	 * Argument order puts longitude before latitude, matching nativeAddLocation in
	 * MotionProcessorInterface.
	 */
	public MotionProcessorLocation(long timestamp, double longitude, double latitude, float horizontalAccuracy, float altitude, float verticalAccuracy, float speed) {
		mLongitude = longitude;
		mLatitude = latitude;
		mHorizontalAccuracy = horizontalAccuracy;
		mAltitude = altitude;
		mVerticalAccuracy = verticalAccuracy;
		mTimestamp = timestamp;
		mSpeed = speed;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public float getHorizontalAccuracy() {
		return mHorizontalAccuracy;
	}

	public float getAltitude() {
		return mAltitude;
	}

	public float getVerticalAccuracy() {
		return mVerticalAccuracy;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public float getSpeed() {
		return mSpeed;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MotionProcessorLocation)) return false;

		MotionProcessorLocation location = (MotionProcessorLocation) o;

		// Float.compare and Double.compare treat NaN as equal to itself and 0.0 as different from
		// -0.0, unlike ==.
		if (Float.compare(location.mAltitude, mAltitude) != 0) return false;
		if (Float.compare(location.mHorizontalAccuracy, mHorizontalAccuracy) != 0) return false;
		if (Double.compare(location.mLatitude, mLatitude) != 0) return false;
		if (Double.compare(location.mLongitude, mLongitude) != 0) return false;
		if (Float.compare(location.mSpeed, mSpeed) != 0) return false;
		// The long timestamp is widened to double for comparison.
		if (Double.compare(location.mTimestamp, mTimestamp) != 0) return false;
		if (Float.compare(location.mVerticalAccuracy, mVerticalAccuracy) != 0) return false;

		return true;
	}

	/**
	 * Builds a 31-based hash by mixing in each field in turn. Both zeros of a float field hash to
	 * 0, and the timestamp is hashed through its double bits, matching equals.
	 */
	@Override
	public int hashCode() {
		int result;
		long temp;
		temp = Double.doubleToLongBits(mLongitude);
		result = (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(mLatitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (mHorizontalAccuracy != +0.0f ? Float.floatToIntBits(mHorizontalAccuracy) : 0);
		result = 31 * result + (mAltitude != +0.0f ? Float.floatToIntBits(mAltitude) : 0);
		result = 31 * result + (mVerticalAccuracy != +0.0f ? Float.floatToIntBits(mVerticalAccuracy) : 0);
		temp = Double.doubleToLongBits(mTimestamp);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (mSpeed != +0.0f ? Float.floatToIntBits(mSpeed) : 0);
		return result;
	}

	@Override
	public String toString() {
		return "{ timestamp = " + mTimestamp + ", longitude = " + mLongitude + ", latitude = " + mLatitude + ", horizontalAccuracy = " + mHorizontalAccuracy + ", altitude = " + mAltitude + ", verticalAccuracy = " + mVerticalAccuracy + ", speed = " + mSpeed + " }";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor.
		dest.writeDouble(mLongitude);
		dest.writeDouble(mLatitude);
		dest.writeFloat(mAltitude);
		dest.writeFloat(mHorizontalAccuracy);
		dest.writeFloat(mVerticalAccuracy);
		dest.writeLong(mTimestamp);
		dest.writeFloat(mSpeed);
	}

}
