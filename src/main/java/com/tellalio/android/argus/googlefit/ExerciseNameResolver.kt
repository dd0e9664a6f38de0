/*
 * Classifies a free-text exercise name by lowercasing it once in the constructor and running
 * substring tests against it. Small private keyword checks such as isPress or isLeg are combined
 * with the infix Boolean and/or into public predicates. Several of these accept spaced, joined,
 * hyphenated and underscored spellings. Matching ignores word order and position, so the
 * predicates overlap, and only isCycling and isWalking require the whole name to match.
 */
package com.tellalio.android.argus.googlefit

import java.util.Locale

class ExerciseNameResolver(exerciseName: String) {
	/**
	 * Lowercased with the default locale so that the lowercase keywords below match whatever
	 * casing the input used.
	 */
	val exerciseName: String = exerciseName.lowercase(Locale.getDefault())

	/**
	 * The infix and/or do not short-circuit, so every keyword in a predicate is checked; they
	 * share one precedence and group from left to right.
	 */
	fun isHighKneeRun(): Boolean = isHigh() and isKnee() and isRun()

	fun isHighRow(): Boolean = isHigh() and isRow()

	/**
	 * A name such as "hang power clean" satisfies this, isHangClean and isPowerClean together, so
	 * whichever predicate a caller tests first decides the outcome.
	 */
	fun isHangPowerClean(): Boolean = isHangClean() and isPower()

	fun isHangClean(): Boolean = contains("hang") and isClean()

	fun isGoodMorning(): Boolean = contains("good") and contains("morning")

	fun isFrontRaise(): Boolean = contains("front") and isRaise()

	fun isDeclineBenchPress(): Boolean = contains("decline") and isBenchPress()

	fun isCloseGripPushUp(): Boolean = isCloseGrip() and isPushup()

	/**
	 * Groups as ((bench and press) or "bench press") or "bench_press", so "bench-press" and "press
	 * on bench" both match through the first pair.
	 */
	fun isBenchPress(): Boolean = contains("bench") and isPress() or contains("bench press") or contains("bench_press")

	fun isCleanJerk(): Boolean = isClean() and contains("jerk")

	fun isChinUp(): Boolean = contains("chinup") or contains("chin up") or contains("chin-up") or contains("chin_up")

	private fun isCloseGrip(): Boolean = contains("close grip") or contains("close-grip") or contains("close_grip")

	fun isPushup(): Boolean = contains("push up") or contains("pushup") or contains("push-up") or contains("push_up")

	/**
	 * "close grip bench press" also satisfies isBenchPress on its own, so this is the narrower
	 * test.
	 */
	fun isCloseGripBenchPress(): Boolean = isCloseGrip() and isBenchPress()

	fun isChestDip(): Boolean = contains("chest") and isDip()

	fun isCalfRaise(): Boolean = isCalf() and contains("raise")

	fun isCalfPress(): Boolean = isCalf() and isPress()

	fun isBicepCurl(): Boolean = contains("bicep") and isCurl()

	fun isBackExtension(): Boolean = contains("back") and isExtension()

	// Matches any name containing "arnold", with or without "press".
	fun isArnoldPress(): Boolean = isArnold() and isPress() or isArnold()

	fun isHipThrust(): Boolean = isHip() and isThrust()

	fun isHipExtension(): Boolean = isHip() and isExtension()

	fun isInclineBenchPress(): Boolean = isIncline() and isBenchPress()

	fun isTwistingCrunch(): Boolean = isTwisting() and isCrunch()

	fun isHipRaise(): Boolean = isHip() and isRaise()

	fun isJMPress(): Boolean = contains("jm") and isPress()

	fun isJumpingJack(): Boolean = contains("jumping") and contains("jack")

	fun isLateralRaise(): Boolean = contains("lateral") and isRaise()

	fun isLegCurl(): Boolean = isLeg() and isCurl()

	fun isLegExtension(): Boolean = isLeg() and isExtension()

	fun isLegPress(): Boolean = isLeg() and isPress()

	fun isLegRaise(): Boolean = isLeg() and isRaise()

	fun isSideLunge(): Boolean = isSide() and isLunge()

	fun isRearLunge(): Boolean = isRear() and isLunge()

	fun isMilitaryPress(): Boolean = contains("military") and isPress()

	fun isPikePress(): Boolean = isPike() and isPress()

	fun isPikePushup(): Boolean = isPike() and isPushup()

	fun isPlank(): Boolean = contains("plank")

	fun isSidePlank(): Boolean = isSide() and isPlank()

	private fun isPower(): Boolean = contains("power")

	fun isPowerClean(): Boolean = isPower() and isClean()

	fun isRDLDeadlift(): Boolean = isRDL() and isDeadlift()

	/**
	 * Builds on isLateralRaise, so the name needs "rear", "lateral" and "raise" anywhere in it.
	 */
	fun isRearLateralRaise(): Boolean = isRear() and isLateralRaise()

	fun isShrug(): Boolean = contains("shrug")

	fun isUprightRow(): Boolean = isUpright() and isRow()

	fun isRussianTwist(): Boolean = contains("russian") and contains("twist")

	fun isSeatedCalfRaise(): Boolean = contains("seated") and isCalfRaise()

	fun isStandingCalfRaise(): Boolean = contains("standing") and isCalfRaise()

	fun isShoulderPress(): Boolean = contains("shoulder") and isPress()

	private fun isSingle(): Boolean = contains("single")

	private fun isSingleLeg(): Boolean = isSingle() and isLeg()

	fun isSingleLegDeadlift(): Boolean = isSingleLeg() and isDeadlift()

	fun isSingleLegHipBridge(): Boolean = isSingleLeg() and isHip() and contains("bridge")

	fun isTwistingSitup(): Boolean = isTwisting() and isSitup()

	fun isSitup(): Boolean = contains("situp") or contains("sit up") or contains("sit-up") or contains("sit_up")

	fun isSquat(): Boolean = contains("squat")

	/**
	 * Any name containing both "step" and "up" matches, such as "step-up" or "step up"; word order
	 * is not checked, so "up step" matches as well.
	 */
	fun isStepUp(): Boolean = contains("step") and contains("up")

	fun isStraightLegDeadlift(): Boolean = isStraight() and isLeg() and isDeadlift()

	fun isSwing(): Boolean = contains("swing")

	fun isThruster(): Boolean = contains("thruster")

	fun isTricepsDip(): Boolean = isTriceps() and isDip()

	fun isTricepsExtension(): Boolean = isTriceps() and isExtension()

	/**
	 * Needs only the letter "v" plus "ups", so "v-ups" matches, as does any other name holding a v
	 * and "ups".
	 */
	fun isVUps(): Boolean = contains("v") and contains("ups")

	/**
	 * "sit" is a substring test, so "wall sit" and "wall-sit" both match.
	 */
	fun isWallSit(): Boolean = contains("wall") and contains("sit")

	private fun isArnold(): Boolean = contains("arnold")

	fun isBurpee(): Boolean = contains("burpee")

	fun isFly(): Boolean = contains("fly")

	fun isDip(): Boolean = contains("dip")

	fun isDeadlift(): Boolean = contains("deadlift")

	fun isCrunch(): Boolean = contains("crunch")

	fun isClean(): Boolean = contains("clean")

	private fun isCurl(): Boolean = contains("curl")

	private fun isCalf(): Boolean = contains("calf")

	private fun isExtension(): Boolean = contains("extension")

	private fun isPress(): Boolean = contains("press")

	private fun isThrust(): Boolean = contains("thrust")

	private fun isHip(): Boolean = contains("hip")

	fun isRow(): Boolean = contains("row")

	private fun isHigh(): Boolean = contains("high")

	private fun isRun(): Boolean = contains("run")

	private fun isKnee(): Boolean = contains("knee")

	private fun isIncline(): Boolean = contains("incline")

	private fun isTwisting(): Boolean = contains("twisting")

	private fun isRaise(): Boolean = contains("raise")

	private fun isLeg(): Boolean = contains("leg")

	private fun isSide(): Boolean = contains("side")

	fun isLunge(): Boolean = contains("lunge")

	fun isPulldown(): Boolean = contains("pulldown") or contains("pull down") or contains("pull-down") or contains("pull_down")

	fun isPullover(): Boolean = contains("pullover") or contains("pull over") or contains("pull-over") or contains("pull_over")

	fun isPullup(): Boolean = contains("pullup") or contains("pull up") or contains("pull-up") or contains("pull_up")

	private fun isRear(): Boolean = contains("rear")

	private fun isPike(): Boolean = contains("pike")

	private fun isRDL(): Boolean = contains("rdl")

	private fun isUpright(): Boolean = contains("upright")

	private fun isTriceps(): Boolean = contains("triceps")

	private fun isStraight(): Boolean = contains("straight")

	/**
	 * The argument is not lowercased, so it must already be lowercase to ever match.
	 */
	fun contains(partOf: String): Boolean = exerciseName.contains(partOf)

	/**
	 * Takes a String, so it overloads rather than overrides Any.equals; it compares against the
	 * lowercased name, so equals("Cycling") is never true.
	 */
	fun equals(partOf: String): Boolean = exerciseName == partOf

	/**
	 * Exact match only: "Cycling" matches after lowercasing, but "indoor cycling" does not.
	 */
	fun isCycling(): Boolean = equals("cycling")

	fun isWalking(): Boolean = equals("walking")
}
