// Stand-in for Minecraft's AttributeInstance: a base value plus modifiers by id, combined as vanilla
// does (additions, then base multipliers, then total multipliers), clamped by the attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute f_22087_;
    private final Map<UUID, AttributeModifier> f_22090_ = new LinkedHashMap<>();
    private double f_22091_;

    public AttributeInstance(Attribute attribute) {
        this.f_22087_ = attribute;
        this.f_22091_ = attribute.m_22082_();
    }

    public void m_22118_(AttributeModifier modifier) {
        if (f_22090_.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void m_22120_(UUID id) {
        f_22090_.remove(id);
    }

    public double m_22135_() {
        double value = f_22091_;
        for (AttributeModifier modifier : f_22090_.values()) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                value += modifier.m_22218_();
            }
        }
        double result = value;
        for (AttributeModifier modifier : f_22090_.values()) {
            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) {
                result += value * modifier.m_22218_();
            }
        }
        for (AttributeModifier modifier : f_22090_.values()) {
            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                result *= 1.0D + modifier.m_22218_();
            }
        }
        return f_22087_.m_6740_(result);
    }
}
