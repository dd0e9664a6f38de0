/*
 * Immutable value pairing calories and a meal-type string with an angle derived from a percentage.
 * Equality and hashing use all three fields.
 */
package com.tellalio.android.argus.view;

public final class CircleProgressSegment {
	public final int calories;
	/**
	 * Angle is measured clockwise from 12 o'clock.
	 */
	public final int angle;
	public final String mealType;

	public CircleProgressSegment(int calories, int percentage, String type) {
		this.calories = calories;
		// Example: 50% gives 180, and 150% is capped at 100, giving 360.
		this.angle = (Math.min(percentage, 100) * 360) / 100;
		this.mealType = type == null ? "" : type;
	}

	public CircleProgressSegment withAngle(int a) {
		// The integer round trip can lose degrees: 100 becomes 27%, which becomes 97.
		int percent = (a * 100) / 360;
		return new CircleProgressSegment(this.calories, percent, this.mealType);
	}

	@Override
	public String toString() {
		return String.format(
				"CircleProgressSegment{calories=%d, angle=%d, mealType='%s'}",
				this.calories, this.angle, this.mealType
		);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CircleProgressSegment that = (CircleProgressSegment) o;

		if (angle != that.angle) return false;
		if (calories != that.calories) return false;
		if (mealType != null ? !mealType.equals(that.mealType) : that.mealType != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = angle;
		result = 31 * result + calories;
		result = 31 * result + (mealType != null ? mealType.hashCode() : 0);
		return result;
	}
}
