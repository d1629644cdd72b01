// Stand-in for Minecraft's PrimaryLevelData: the level data a server keeps in fields.
package net.minecraft.world.level.storage;

public class PrimaryLevelData implements ServerLevelData {
    private long gameTime;
    private long dayTime;
    private int rainTime;
    private int thunderTime;
    private boolean raining;
    private boolean thundering;

    @Override
    public long m_6793_() {
        return gameTime;
    }

    @Override
    public void m_6253_(long gameTime) {
        this.gameTime = gameTime;
    }

    @Override
    public long m_6792_() {
        return dayTime;
    }

    @Override
    public void m_6247_(long dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public int m_6531_() {
        return rainTime;
    }

    @Override
    public void m_6399_(int rainTime) {
        this.rainTime = rainTime;
    }

    @Override
    public int m_6558_() {
        return thunderTime;
    }

    @Override
    public void m_6398_(int thunderTime) {
        this.thunderTime = thunderTime;
    }

    @Override
    public boolean m_6533_() {
        return raining;
    }

    @Override
    public void m_5565_(boolean raining) {
        this.raining = raining;
    }

    @Override
    public boolean m_6534_() {
        return thundering;
    }

    @Override
    public void m_5557_(boolean thundering) {
        this.thundering = thundering;
    }
}
