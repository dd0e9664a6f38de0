/*
 * Immutable record of one step-counter sample from the native processor: timestamp, speed,
 * cumulative distance and steps per minute. Static helpers turn a record into a two-element Number
 * pair of elapsed time and one measure. The Parcelable methods let records cross process or
 * component boundaries. Equality and hashing cover all four fields.
 */
package com.tellalio.matlab;

import android.os.Parcel;
import android.os.Parcelable;

public class MotionProcessorStepCounterDetail implements Parcelable {

	public static final Parcelable.Creator<MotionProcessorStepCounterDetail> CREATOR = new Parcelable.Creator<MotionProcessorStepCounterDetail>() {

		@Override
		public MotionProcessorStepCounterDetail createFromParcel(Parcel source) {
			return new MotionProcessorStepCounterDetail(source);
		}

		@Override
		public MotionProcessorStepCounterDetail[] newArray(int size) {
			return new MotionProcessorStepCounterDetail[size];
		}

	};

	/**
	 * Each helper subtracts the first timestamp, so a record at 61,000 ms with a first time of
	 * 1,000 yields 60,000 as the first element.
	 */
	public static final Number[] toStepsPerMinuteArray(long firstTimeStampInMilliseconds, MotionProcessorStepCounterDetail motionProcessorStepCounterDetail) {
		return new Number[] {
			motionProcessorStepCounterDetail.getTimestamp() - firstTimeStampInMilliseconds,
			motionProcessorStepCounterDetail.getStepsPerMinute(),
		};
	}

	public static final Number[] toSpeedArray(long firstTimeStampInMilliseconds, MotionProcessorStepCounterDetail motionProcessorStepCounterDetail) {
		return new Number[] {
			motionProcessorStepCounterDetail.getTimestamp() - firstTimeStampInMilliseconds,
			motionProcessorStepCounterDetail.getSpeed(),
		};
	}

	/**
	 * Adds the offset to the stored distance: 120.5 stored plus an offset of 300 gives 420.5.
	 */
	public static final Number[] toCumulativeDistanceArray(long firstTimeStampInMilliseconds, MotionProcessorStepCounterDetail motionProcessorStepCounterDetail, float cumulativeDistanceOffset) {
		return new Number[] {
			motionProcessorStepCounterDetail.getTimestamp() - firstTimeStampInMilliseconds,
			motionProcessorStepCounterDetail.getCumulativeDistance() + cumulativeDistanceOffset,
		};
	}

	private final long timestamp;

	private final float speed;

	private final float cumulativeDistance;

	private final float stepsPerMinute;

	/**
	 * Reads in the order writeToParcel writes: timestamp, speed, cumulative distance, then steps
	 * per minute.
	 */
	protected MotionProcessorStepCounterDetail(Parcel in) {
		timestamp = in.readLong();
		speed = in.readFloat();
		cumulativeDistance = in.readFloat();
		stepsPerMinute = in.readFloat();
	}

	/**
	 * Takes steps per minute before speed, unlike the field and parcel order, so positional
	 * callers must follow this signature.
	 */
	public MotionProcessorStepCounterDetail(long timestamp, float stepsPerMinute, float speed, float cumulativeDistance) {
		this.timestamp = timestamp;
		this.speed = speed;
		this.cumulativeDistance = cumulativeDistance;
		this.stepsPerMinute = stepsPerMinute;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public float getSpeed() {
		return speed;
	}

	public float getCumulativeDistance() {
		return cumulativeDistance;
	}

	public float getStepsPerMinute() {
		return stepsPerMinute;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MotionProcessorStepCounterDetail)) return false;

		MotionProcessorStepCounterDetail that = (MotionProcessorStepCounterDetail) o;

		// Float.compare distinguishes 0.0 from -0.0 and treats NaN as equal to itself.
		if (Float.compare(that.cumulativeDistance, cumulativeDistance) != 0) return false;
		if (Float.compare(that.speed, speed) != 0) return false;
		if (Float.compare(that.stepsPerMinute, stepsPerMinute) != 0) return false;
		if (timestamp != that.timestamp) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the timestamp's high and low halves together, then mixes in each float with factor
		// 31. Both float zeros hash to 0.
		int result = (int) (timestamp ^ (timestamp >>> 32));
		result = 31 * result + (speed != +0.0f ? Float.floatToIntBits(speed) : 0);
		result = 31 * result + (cumulativeDistance != +0.0f ? Float.floatToIntBits(cumulativeDistance) : 0);
		result = 31 * result + (stepsPerMinute != +0.0f ? Float.floatToIntBits(stepsPerMinute) : 0);
		return result;
	}

	@Override
	public String toString() {
		return "{ timestamp = " + timestamp + ", speed = " + speed + ", cumulativeDistance = " + cumulativeDistance + ", stepsPerMinute = " + stepsPerMinute + " }";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor above.
		dest.writeLong(timestamp);
		dest.writeFloat(speed);
		dest.writeFloat(cumulativeDistance);
		dest.writeFloat(stepsPerMinute);
	}

}
