// Stand-in for Minecraft's EquipmentSlot: the hand and armour slots, with their kind and name.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(Type.HAND, "mainhand"), OFFHAND(Type.HAND, "offhand"), FEET(Type.ARMOR, "feet"),
    LEGS(Type.ARMOR, "legs"), CHEST(Type.ARMOR, "chest"), HEAD(Type.ARMOR, "head");

    public enum Type { HAND, ARMOR }

    private final Type f_20733_;
    private final String f_20736_;

    EquipmentSlot(Type type, String name) {
        this.f_20733_ = type;
        this.f_20736_ = name;
    }

    public Type m_20743_() {
        return f_20733_;
    }

    public String m_20751_() {
        return f_20736_;
    }

    public boolean m_254934_() {
        return f_20733_ == Type.ARMOR;
    }
}
