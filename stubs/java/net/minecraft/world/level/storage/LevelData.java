// Stand-in for Minecraft's LevelData: the read side of a level's clock and weather.
package net.minecraft.world.level.storage;

public interface LevelData {
    long m_6793_();

    long m_6792_();

    boolean m_6533_();

    boolean m_6534_();
}
