// Stand-in for Minecraft's WorldBorder: the border's size, moving towards a target size over a number
// of ticks when asked to.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double size = 5.9999968E7D;
    private double lerpFrom;
    private double lerpTo;
    private long lerpTicks;
    private long lerpRemaining;

    public double getSize() {
        return size;
    }

    /** Moves from one size to another over the given time (50 ms per tick). */
    public void lerpSizeBetween(double from, double to, long millis) {
        this.size = from;
        this.lerpFrom = from;
        this.lerpTo = to;
        this.lerpTicks = Math.max(1, millis / 50L);
        this.lerpRemaining = lerpTicks;
    }

    public void tick() {
        if (lerpRemaining > 0) {
            lerpRemaining--;
            size = lerpTo + (lerpFrom - lerpTo) * lerpRemaining / lerpTicks;
        }
    }
}
