package com.tellalio.android.argus.view;

import com.tellalio.android.argus.utils.Asserts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes list of segments and improves their positions.
 * It only changes positions. It doesn't do rotation. You must rotate everything manually.
 * Between the segments must be least minimumDistance degrees.
 * From first segment to last segment must be maximum maximumAcceptedAngle degrees.
 */
public final class CircleProgressLabelsSpreader {

	/**
	 * convertSegments lowers this when the segments cannot fit at this spacing.
	 */
	private static final int DEFAULT_MINIMUM_ANGULAR_DISTANCE = 30;

	/**
	 * Relative positions (distances between neighbouring elements), used to
	 * improve the absolute positions of elements.
	 */
	private class Distances {

		/**
		 * Entry 0 is the first angle measured from 0; every later entry is the gap to the previous
		 * angle.
		 */
		private final List<Integer> distances = new ArrayList<>();

		private Distances() {
			// we will use it as builder in shrankBy()
		}

		/**
		 * Imagine the angular line as a measuring tape. A distance is measured between
		 * each point where a segment is positioned. The measuring starts from the beginning,
		 * and the first segment will be placed on the beginning.
		 */
		private Distances(List<Integer> sorted) {
			this();

			// Sorts the caller's list in place.
			Collections.sort(sorted);

			int previous = 0;
			for (int i = 0; i < sorted.size(); i++) {
				int current = sorted.get(i);

				if (i > 0) {
					previous = sorted.get(i - 1);
				}

				distances.add(current - previous);
			}
		}

		/**
		 * Enforcing minimums can only grow the total, so the span is checked against the maximum
		 * afterwards. An empty list is returned unchanged.
		 */
		Distances improve() {
			if (distances.isEmpty()) {
				return this;
			} else {
				Distances d = enforceMinimums();

				int sum = d.sum();
				int diff = sum - mMaximumAcceptedAngle;

				return (diff > 0) ? d.shrankBy(diff) : d;
			}
		}

		/**
		 * Make sure that each distance is equal or greater than the minimum required.
		 */
		private Distances enforceMinimums() {
			Distances result = new Distances();

			for (int i = 0; i < distances.size(); i++) {

				int minimum = getMinimumFor(i);
				int current = distances.get(i);

				result.distances.add(Math.max(current, minimum));
			}

			return result;
		}

		/**
		 * Distributes the excess over the distances, proportionally to how much
		 * each of them exceeds its minimum.
		 */
		private Distances shrankBy(int diff) {
			// For example, with start 0, gap 30 and maximum 100, distances 10, 40, 60 have slack
			// 10, 10, 30 and an excess of 10. They lose 2, 2 and 6, giving 8, 38, 54, which sum to
			// 100.
			List<Number> ratios = new ArrayList<>();
			int idx = 0, I = 0, sumOfAll = 0;

			// first calculate how much each distance exceeds its minimum.
			for (Integer distance : distances) {
				int minimum = getMinimumFor(idx);
				int holdable = distance - minimum;
				ratios.add(holdable);

				sumOfAll += holdable;
				idx += 1;
			}

			List<Double> unnormalized = new ArrayList<Double>();
			for (Number n : ratios) {
				double r = (double) n.intValue() / (double) sumOfAll;
				unnormalized.add(r * (double)diff);
			}

			Distances newDistances = new Distances();

			for (Double h : unnormalized) {
				// The cast truncates, so the total can end a few degrees under the maximum.
				newDistances.distances.add((int) (Double.valueOf(distances.get(I)) - h));
				I += 1;
			}

			return newDistances;
		}

		private int getMinimumFor(int index) {
			// The first distance is measured from 0, so its minimum is the accepted start angle
			// rather than a gap.
			return index == 0 ? mMinimumAcceptedAngle : mMinimumDistance;
		}

		private Integer sum() {
			int r = 0;
			for (Integer d : distances) r += d;
			return r;
		}

		/**
		 * Rebuilds absolute angles as running sums of the distances. Fewer than two angles come
		 * back unchanged.
		 */
		List<Integer> applyOn(List<Integer> angles) {
			List<Integer> result = new ArrayList<>();

			if (angles.size() < 2) {
				result.addAll(angles);
				return result;
			}

			Number previous = 0;
			for (Integer r : distances) {
				int number = previous.intValue() + r.intValue();
				result.add(number);
				previous = number;
			}

			return result;
		}
	}

	public static class Angles {
		public final int oldAngle;
		public final int newAngle;

		public Angles(int oldAngle, int newAngle) {
			this.oldAngle = oldAngle;
			this.newAngle = newAngle;
		}

		@Override
		public String toString() {
			return "" + oldAngle + " -> " + newAngle;
		}
	}

	/**
	 * It changes only the angles.
	 */
	public static List<CircleProgressSegment> convertSegments(
			int acceptedFromAngle, int acceptedToAngle, List<CircleProgressSegment> segments
	) {
		// The gap is capped so that all segments fit in the range. For example, 0 to 300 with 12
		// segments gives 300 / 11 = 27.
		int minimumDistance = (segments.size() > 1)
				? Math.min((acceptedToAngle - acceptedFromAngle) / (segments.size() - 1), DEFAULT_MINIMUM_ANGULAR_DISTANCE)
				: DEFAULT_MINIMUM_ANGULAR_DISTANCE;

		CircleProgressLabelsSpreader engine = new CircleProgressLabelsSpreader(
				minimumDistance, acceptedFromAngle, acceptedToAngle
		);

		List<Integer> angles = new ArrayList<>();

		for (CircleProgressSegment s: segments) {
			angles.add(s.angle);
		}

		// Results come back in ascending angle order but are matched to segments by index, so
		// segments must be passed sorted by angle.
		List<Angles> result = engine.spreadKeepingDistance(angles);

		List<CircleProgressSegment> resultSegments = new ArrayList<>();

		int index = 0;
		for (CircleProgressSegment i : segments) {
			resultSegments.add(i.withAngle(result.get(index).newAngle));
			index += 1;
		}

		return resultSegments;
	}

	/**
	 * Minimum distance in degrees between neighbouring elements.
	 */
	private int mMinimumDistance = 0;

	/**
	 * New one is between 0 and 360, with 0 being at 12 o'clock postition.
	 */
	private int mMinimumAcceptedAngle = 0;

	/**
	 * New one is between 0 and 360, with 0 being at 12 o'clock postition.
	 */
	private int mMaximumAcceptedAngle = 360;

	public CircleProgressLabelsSpreader(int minimumDistance) {
		Asserts.assertTrue("minimumDistance can't be a negative number", minimumDistance >= 0);

		mMinimumDistance = minimumDistance;
	}

	public CircleProgressLabelsSpreader(int minimumDistance, int minimumAcceptedAngle, int maximumAcceptedAngle) {
		this(minimumDistance);

		Asserts.assertFalse("minimumAcceptedAngle can't be greater than maximumAcceptedAngle", minimumAcceptedAngle > maximumAcceptedAngle);
		Asserts.assertFalse("minimumAcceptedAngle cannot exceed 360 degrees", minimumAcceptedAngle > 360);
		Asserts.assertFalse("maximumAcceptedAngle cannot exceed 360 degrees", maximumAcceptedAngle > 360);

		mMinimumAcceptedAngle = minimumAcceptedAngle;
		mMaximumAcceptedAngle = maximumAcceptedAngle;
	}

	/**
	 * @return list where previous angle is always possible to be rotated to its newAngle without colliding with another item.
	 */
	public List<Angles> spreadKeepingDistance(List<Integer> actual) {
		Asserts.assertNotNull("angles can't be null", actual);

		// The copy keeps the caller's list unsorted.
		List<Integer> angles = new ArrayList<>(actual);
		Collections.sort(angles);

		// Angles at or before the start border, or at or after the end border, are moved onto that
		// border. improve then spreads them apart.
		List<Integer> afterPushingOut = pushOutOfForbiddenZone(angles);
		Distances distances = new Distances(afterPushingOut).improve();
		List<Integer> improved = distances.applyOn(afterPushingOut);

		List<Angles> result = new ArrayList<>();
		int idx = 0;

		for (Integer old : angles) {
			Integer anotherIndex = improved.get(idx);
			result.add(new Angles(old, anotherIndex));
			idx += 1;
		}

		return result;
	}

	private List<Integer> pushOutOfForbiddenZone(List<Integer> angles) {
		final boolean atFront = true;
		final boolean atBack  = false;

		List<Integer> front = pushOutOfForbiddenZone(angles, mMinimumAcceptedAngle, atFront);
		List<Integer> back  = pushOutOfForbiddenZone(front,  mMaximumAcceptedAngle, atBack);

		return back;
	}

	private List<Integer> pushOutOfForbiddenZone(List<Integer> angles, int border, boolean atFront) {
		List<Integer> result = new ArrayList<>(angles);

		if (result.isEmpty()) {
			return result;
		}

		// Decide if we will start at the first or last elements of the list.
		final int last = angles.size() - 1;
		// When start code to end code is increased by byStep, we go from start to the end.
		int start = atFront ? 0 : last;
		int end = atFront ? last : 0;
		int byStep = atFront ? 1 : -1;

		// Breaking at the first angle outside the zone is only valid because the list is sorted.
		for (int x = start; x != end + byStep; x += byStep) {
			Integer a = angles.get(x);

			// Are we inside the forbidden zone?
			boolean b = atFront ? a <= border : a >= border;

			// If we are out of forbidden zone, then all subsequent elements are too
			if (!b) {
				break;
			}

			result.set(x, border);
		}

		return result;
	}
}
