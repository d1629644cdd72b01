// Stand-in for Tinkers' Construct's ModDataNBT: modifier data keyed by ResourceLocation, written straight
// into the tool's CompoundTag.
package slimeknights.tconstruct.library.tools.nbt;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class ModDataNBT {
    protected final CompoundTag data;

    public ModDataNBT(CompoundTag data) {
        this.data = data;
    }

    public ModDataNBT() {
        this(new CompoundTag());
    }

    public CompoundTag getData() {
        return data;
    }

    public boolean contains(ResourceLocation key) {
        return data.m_128441_(key.toString());
    }

    public void remove(ResourceLocation key) {
        data.m_128473_(key.toString());
    }

    public int getInt(ResourceLocation key) {
        return data.m_128451_(key.toString());
    }

    public void putInt(ResourceLocation key, int value) {
        data.m_128405_(key.toString(), value);
    }

    public float getFloat(ResourceLocation key) {
        return data.m_128457_(key.toString());
    }

    public void putFloat(ResourceLocation key, float value) {
        data.m_128350_(key.toString(), value);
    }

    public boolean getBoolean(ResourceLocation key) {
        return data.m_128471_(key.toString());
    }

    public void putBoolean(ResourceLocation key, boolean value) {
        data.m_128379_(key.toString(), value);
    }
}
