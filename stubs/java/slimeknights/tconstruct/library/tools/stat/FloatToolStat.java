// Stand-in for Tinkers' Construct's FloatToolStat: a float stat clamped to [min, max].
package slimeknights.tconstruct.library.tools.stat;

import net.minecraft.resources.ResourceLocation;

public final class FloatToolStat implements INumericToolStat<Float> {
    private final ResourceLocation name;
    private final float defaultValue;
    private final float minValue;
    private final float maxValue;

    public FloatToolStat(ResourceLocation name, float defaultValue, float minValue, float maxValue) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public ResourceLocation getName() {
        return name;
    }

    @Override
    public Float getDefaultValue() {
        return defaultValue;
    }

    public float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    @Override
    public void add(ModifierStatsBuilder builder, double value) {
        builder.update(this, value, 1.0);
    }

    @Override
    public void multiply(ModifierStatsBuilder builder, double factor) {
        builder.update(this, 0.0, factor);
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
