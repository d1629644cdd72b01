// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the code sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * Each constant is a bare new SimpleParticleType, unregistered and without an id, unlike
     * Minecraft, where each is registered in the particle type registry under its name.
     */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType();
    public static final SimpleParticleType f_123747_ = new SimpleParticleType();
    public static final SimpleParticleType f_123755_ = new SimpleParticleType();
    public static final SimpleParticleType f_123756_ = new SimpleParticleType();
    public static final SimpleParticleType f_123760_ = new SimpleParticleType();
    public static final SimpleParticleType f_123762_ = new SimpleParticleType();
    public static final SimpleParticleType f_123763_ = new SimpleParticleType();
    public static final SimpleParticleType f_123767_ = new SimpleParticleType();
    public static final SimpleParticleType f_123769_ = new SimpleParticleType();
    public static final SimpleParticleType f_123771_ = new SimpleParticleType();
    public static final SimpleParticleType f_123777_ = new SimpleParticleType();
    public static final SimpleParticleType f_123783_ = new SimpleParticleType();
    public static final SimpleParticleType f_123789_ = new SimpleParticleType();
    public static final SimpleParticleType f_123796_ = new SimpleParticleType();
    public static final SimpleParticleType f_123797_ = new SimpleParticleType();
    public static final SimpleParticleType f_123799_ = new SimpleParticleType();
    public static final SimpleParticleType f_123809_ = new SimpleParticleType();
    public static final SimpleParticleType f_123810_ = new SimpleParticleType();
    public static final SimpleParticleType f_123812_ = new SimpleParticleType();
    public static final SimpleParticleType f_123813_ = new SimpleParticleType();
    public static final SimpleParticleType f_123815_ = new SimpleParticleType();
    public static final SimpleParticleType f_175821_ = new SimpleParticleType();
    public static final SimpleParticleType f_175830_ = new SimpleParticleType();

    private ParticleTypes() {
    }
}
