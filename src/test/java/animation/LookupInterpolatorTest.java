/*
 * Checks that inputs at or beyond 0 and 1 give exactly 0 and 1, although the table starts at 0.2
 * and ends at 0.8. For these five entries, other inputs read the table at input × 4, so 0.5 lands
 * exactly on entry 2.
 */
package animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LookupInterpolatorTest {
    private final LookupInterpolator interpolator =
            new LookupInterpolator(new float[]{0.2f, 0.5f, 0.6f, 0.9f, 0.8f}) {
            };

    @Test
    public void clampsToZeroAndOneAndMixesTableEntries() {
        assertEquals(0f, interpolator.getInterpolation(-0.5f), 0f);
        assertEquals(0f, interpolator.getInterpolation(0f), 0f);
        assertEquals(1f, interpolator.getInterpolation(1f), 0f);
        assertEquals(1f, interpolator.getInterpolation(2f), 0f);
        assertEquals(0.6f, interpolator.getInterpolation(0.5f), 1e-6f);
        // 0.6 lies 0.4 of the way from entry 2 (0.6) to entry 3 (0.9).
        assertEquals(0.72f, interpolator.getInterpolation(0.6f), 1e-6f);
    }
}
