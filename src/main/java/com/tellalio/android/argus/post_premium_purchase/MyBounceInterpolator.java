package com.tellalio.android.argus.post_premium_purchase;

import android.view.animation.Interpolator;

/**
 * A damped spring: overshoots the end value and settles on it. The amplitude sets how slowly the
 * bounce dies out, the frequency how many swings it makes.
 */
class MyBounceInterpolator implements Interpolator {

    private final double amplitude;
    private final double frequency;

    MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}
