// Stand-in for Minecraft's Attribute: a named attribute with its default value and bounds.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String f_22078_;
    private final double f_22076_;
    private final double f_22079_;
    private final double f_22080_;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.f_22078_ = descriptionId;
        this.f_22076_ = defaultValue;
        this.f_22079_ = min;
        this.f_22080_ = max;
    }

    public double m_22082_() {
        return f_22076_;
    }

    public double m_6740_(double value) {
        return Double.isNaN(value) ? f_22079_ : Math.max(f_22079_, Math.min(f_22080_, value));
    }
}
