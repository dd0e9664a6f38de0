/*
 * Geometry helpers for placing points and labels on the ring in canvas degrees, where 0 is 3
 * o'clock and angles grow clockwise. normalizeAngle turns a clockwise-from-12 angle into this
 * system.
 */
package com.tellalio.android.argus.view;

import android.graphics.Point;
import android.graphics.RectF;

public class CircleProgressMath {

	public static float TWELVE_O_CLOCK = 270;

	/**
	 * The radius comes from the width only; for example, angle 0 gives the midpoint of the
	 * rectangle's right edge.
	 */
	static Point onCircumference(RectF rect, double angle) {
		double radius = rect.width() / 2f;

		angle = toRadians(angle);

		double xD = Math.cos(angle) * radius;
		double yD = Math.sin(angle) * radius;

		xD += rect.centerX();
		yD += rect.centerY();

		return new Point(round(xD), round(yD));
	}

	private static int round(double input) {
		// Math.round rounds half up; the long result is then narrowed to int.
		return Long.valueOf(Math.round(input)).intValue();
	}

	static RectF squareOfSize(Point point, float width) {
		float w = width / 2f;
		return new RectF(point.x - w, point.y - w, point.x + w, point.y + w);
	}

	static double getDiagonal(int width, int height) {
		return Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
	}

	static Point calculateLabelLocation(int x, int size, int percentage, int height, int width) {
		float anglePercent = percentage;

		double diagonal = getDiagonal(width, height);

		// Example: width 30 and height 40 give a diagonal of 50 and a margin of 31.
		int margin = (int) (diagonal / 2 * 1.25d);

		RectF labelRect = new RectF(x - margin, 0, x + size + margin, 0 + size + margin);

		Point location = onCircumference(labelRect, normalizeAngle(anglePercent));
		int labelX = location.x - width / 2;
		labelX = (labelX > x + size / 2) ? labelX + 15 : labelX - 15;
		int labelY = location.y * 9 / 10 - (int) (height / 2.25d);

		return new Point(labelX, labelY);
	}

	/**
	 * Example: 0 becomes 270 (12 o'clock) and 90 becomes 0 (3 o'clock).
	 */
	static float normalizeAngle(float angle) {
		return (angle + 270) % 360;
	}

	private static double toRadians(double angle) {
		return angle * Math.PI / 180d;
	}
}
