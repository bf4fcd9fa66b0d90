package net.jalrivia.nationmod.util;

/**
 * Shared tick-interval maths.
 * Centralises the Math.max(1, base / scale) pattern.
 */
public final class TickTimer {

    private TickTimer() {}

    /**
     * Return an adjusted interval in ticks, reduced by the given shrink multiplier.
     * Guaranteed to return at least 1.
     *
     * @param baseTicks        the base interval
     * @param timeShrinkFactor multiplier (values below 1 are treated as 1); higher = shorter interval
     * @return the adjusted tick interval (minimum 1)
     */
    public static int adjustedInterval(int baseTicks, int timeShrinkFactor) {
        // Both limits keep the result at least 1. For example, base 100 with factor 3 gives 33,
        // and factor 0 gives 100. A base below the factor gives 1.
        return Math.max(1, baseTicks / Math.max(1, timeShrinkFactor));
    }
}
