/*
 * Turns a NamedExerciseWithSeries into a dotted Google Fit exercise identifier by testing its name
 * against a fixed, ordered chain of predicates on an ExerciseNameResolver. map holds the whole
 * rule table and returns the first matching identifier, or an empty string when no predicate
 * holds. canBeMapped is defined purely through map, so that empty string is the single
 * "unmappable" signal both methods share. The class keeps no state, so calls in any order give the
 * same result for the same name.
 */
package com.tellalio.android.argus.googlefit

import com.tellalio.android.argus.fitnessbuddy.exercises.NamedExerciseWithSeries

/**
 * Maps exercise names into Google Fit exercise types
 */
class GoogleFitExerciseMapperImpl : GoogleFitExerciseMapper {

    /**
     * Runs the full mapping and only checks for the empty-string fallback, so if map ever returned
     * a default type for unknown names, every exercise would count as mappable.
     */
    override fun canBeMapped(exercise: NamedExerciseWithSeries) = map(exercise).isNotEmpty()

    /**
     * A fresh resolver is built for each call from the exercise name. The when chain stops at the
     * first true predicate, so a name that satisfies several of them gets the identifier of
     * whichever branch comes first.
     */
    override fun map(exercise: NamedExerciseWithSeries): String {
        val name = exercise.name
        val nameResolver = ExerciseNameResolver(name)

        // More specific variants are checked before their general form
        val googleFitName = when {
            nameResolver.isArnoldPress() -> "press.shoulder.arnold"
            nameResolver.isBackExtension() -> "back_extension"
            nameResolver.isBicepCurl() -> "curl.bicep"
            nameResolver.isBurpee() -> "burpee"
            nameResolver.isCalfPress() -> "calf_press"
            nameResolver.isStandingCalfRaise() -> "calf_raise.standing"
            nameResolver.isSeatedCalfRaise() -> "calf_raise.seated"
            // The generic calf raise comes after the standing and seated variants. A name for
            // which both isStandingCalfRaise and isCalfRaise are true resolves to
            // calf_raise.standing; moving this line up would hide both variants.
            nameResolver.isCalfRaise() -> "calf_raise"
            nameResolver.isChestDip() -> "dip.chest"
            nameResolver.isTricepsDip() -> "dip.triceps"
            nameResolver.isDip() -> "dip"
            nameResolver.isChinUp() -> "chinup"
            nameResolver.isCleanJerk() -> "clean.jerk"
            nameResolver.isHangPowerClean() -> "clean.hang_power"
            nameResolver.isHangClean() -> "clean.hang"
            nameResolver.isPowerClean() -> "clean.power"
            nameResolver.isClean() -> "clean"
            nameResolver.isInclineBenchPress() -> "press.bench.incline"
            nameResolver.isDeclineBenchPress() -> "press.bench.decline"
            nameResolver.isCloseGripBenchPress() -> "press.bench.close_grip"
            nameResolver.isBenchPress() -> "press.bench"
            nameResolver.isCloseGripPushUp() -> "pushup.close_grip"
            nameResolver.isTwistingCrunch() -> "crunch.twisting"
            nameResolver.isCrunch() -> "crunch"
            nameResolver.isStraightLegDeadlift() -> "deadlift.straight_leg"
            nameResolver.isSingleLegDeadlift() -> "deadlift.single_leg"
            nameResolver.isRDLDeadlift() -> "deadlift.rdl"
            nameResolver.isDeadlift() -> "deadlift"
            nameResolver.isFly() -> "fly"
            nameResolver.isFrontRaise() -> "raise.front"
            nameResolver.isGoodMorning() -> "good_morning"
            nameResolver.isHighKneeRun() -> "run.high_knee"
            nameResolver.isHighRow() -> "row.high"
            nameResolver.isHipThrust() -> "hip_thrust"
            nameResolver.isHipExtension() -> "hip_extension"
            nameResolver.isHipRaise() -> "hip_raise"
            nameResolver.isJMPress() -> "press.jm"
            nameResolver.isJumpingJack() -> "jumping_jack"
            nameResolver.isRearLateralRaise() -> "raise.lateral.rear"
            nameResolver.isLateralRaise() -> "raise.lateral"
            nameResolver.isLegCurl() -> "leg_curl"
            nameResolver.isLegExtension() -> "leg_extension"
            nameResolver.isLegPress() -> "leg_press"
            nameResolver.isLegRaise() -> "leg_raise"
            nameResolver.isSideLunge() -> "lunge.side"
            nameResolver.isRearLunge() -> "lunge.rear"
            nameResolver.isLunge() -> "lunge"
            nameResolver.isMilitaryPress() -> "press.shoulder.military"
            nameResolver.isPikePress() -> "press.pike"
            nameResolver.isPikePushup() -> "pushup.pike"
            nameResolver.isSidePlank() -> "plank.side"
            nameResolver.isPlank() -> "plank"
            nameResolver.isPulldown() -> "pulldown"
            nameResolver.isPullover() -> "pullover"
            nameResolver.isPullup() -> "pullup"
            nameResolver.isPushup() -> "pushup"
            nameResolver.isUprightRow() -> "row.upright"
            nameResolver.isRow() -> "row"
            nameResolver.isRussianTwist() -> "russian_twist"
            nameResolver.isShoulderPress() -> "press.shoulder"
            nameResolver.isShrug() -> "shrug"
            nameResolver.isSingleLegHipBridge() -> "bridge.hip.single_leg"
            nameResolver.isTwistingSitup() -> "situp.twisting"
            nameResolver.isSitup() -> "situp"
            nameResolver.isSquat() -> "squat"
            nameResolver.isStepUp() -> "step_up"
            nameResolver.isSwing() -> "swing"
            nameResolver.isThruster() -> "thruster"
            nameResolver.isTricepsExtension() -> "triceps_extension"
            nameResolver.isVUps() -> "vups"
            nameResolver.isWallSit() -> "wall_sit"
            else -> ""
        }

        // An empty result is what canBeMapped treats as unmappable.
        return googleFitName
    }

}
