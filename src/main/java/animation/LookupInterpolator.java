/*
 * Maps an animation fraction to a value by linear interpolation over an evenly spaced table
 * supplied by subclasses, returning exactly 0 or 1 for inputs at or beyond the ends.
 */
package animation;

import android.view.animation.Interpolator;

abstract class LookupInterpolator implements Interpolator {
    private final float[] values;
    private final float step;

    protected LookupInterpolator(float[] values) {
        this.values = values;
        this.step = 1.0f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }

        if (input <= 0.0f) {
            return 0.0f;
        }

        // With five entries step is 0.25; input 0.6 gives position 2 and weight 0.4, so the result
        // is values[2] + 0.4 * (values[3] - values[2]); the min keeps position + 1 inside the
        // table.
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);

        // Linear interpolation between the two neighbouring table entries
        float quantized = position * step;
        float difference = input - quantized;
        float weight = difference / step;

        return values[position] + (weight * (values[position + 1] - values[position]));
    }
}
