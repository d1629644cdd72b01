// Stand-in for Tinkers' Construct's IToolStackView: a built tool's modifiers, stats, data and damage.
package slimeknights.tconstruct.library.tools.nbt;

import slimeknights.tconstruct.library.tools.stat.ToolStats;

public interface IToolStackView extends IToolContext {
    StatsNBT getStats();

    ModDataNBT getVolatileData();

    int getDamage();

    void setDamage(int damage);

    boolean isBroken();

    default boolean isUnbreakable() {
        return false;
    }

    default int getCurrentDurability() {
        return isBroken() ? 0 : Math.max(0, getStats().getInt(ToolStats.DURABILITY) - getDamage());
    }
}
