// Stand-in for Minecraft's AttributeModifier: an id, a name, an amount and how it combines.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    private final UUID f_22194_;
    private final String f_22193_;
    private final double f_22191_;
    private final Operation f_22192_;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.f_22194_ = id;
        this.f_22193_ = name;
        this.f_22191_ = amount;
        this.f_22192_ = operation;
    }

    public UUID m_22209_() {
        return f_22194_;
    }

    public Operation m_22217_() {
        return f_22192_;
    }

    public double m_22218_() {
        return f_22191_;
    }
}
