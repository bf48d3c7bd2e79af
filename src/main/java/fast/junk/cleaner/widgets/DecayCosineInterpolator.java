/*
 * Maps animation progress n to 1 − e^(−n/decay)·cos(frequency·n): it starts at 0 (n = 0 gives 1 −
 * 1·1), swings past 1 and settles near 1 as the exponential decays.
 */
package fast.junk.cleaner.widgets;

import android.view.animation.Interpolator;

public class DecayCosineInterpolator implements Interpolator
{
    double decay = 1.0;
    double frequency = 10.0;

    public DecayCosineInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float n) {
        return (float)(-1.0*Math.pow(Math.E, -n / decay) * Math.cos(frequency * n) + 1);
    }
}
