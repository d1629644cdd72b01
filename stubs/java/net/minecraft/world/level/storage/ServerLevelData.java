// Stand-in for Minecraft's ServerLevelData: a server level's clock and weather, readable and writable.
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    void m_6253_(long gameTime);

    void m_6247_(long dayTime);

    int m_6531_();

    void m_6399_(int rainTime);

    int m_6558_();

    void m_6398_(int thunderTime);

    void m_5565_(boolean raining);

    void m_5557_(boolean thundering);
}
