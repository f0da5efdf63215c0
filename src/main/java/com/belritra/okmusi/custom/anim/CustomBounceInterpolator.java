/*
 * Maps progress t to |sin(2πt)| × (1 - t). For example, t = 0.25 gives 0.75, t = 0.5 gives 0, t =
 * 0.75 gives 0.25, and t = 1 gives 0.
 */
package com.belritra.okmusi.custom.anim;

import android.view.animation.Interpolator;

/**
 * A hop and a smaller second hop that both land back on 0, so a translation from 0 to d ends
 * where it started: |sin(2πt)| damped by (1 - t).
 */
public class CustomBounceInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.abs(Math.sin(2 * Math.PI * input)) * (1 - input));
    }
}
