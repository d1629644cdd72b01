// Stand-in for Tinkers' Construct's StatsNBT: a built tool's stat values; stats not set read as their
// default.
package slimeknights.tconstruct.library.tools.nbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import slimeknights.tconstruct.library.tools.stat.IToolStat;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public final class StatsNBT {
    public static final StatsNBT EMPTY = new StatsNBT(Map.of());

    private final Map<IToolStat<?>, Float> values;

    public StatsNBT(Map<IToolStat<?>, Float> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public boolean hasStat(IToolStat<?> stat) {
        return values.containsKey(stat);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(IToolStat<T> stat) {
        Float value = values.get(stat);
        return value == null ? stat.getDefaultValue() : (T) value;
    }

    public int getInt(IToolStat<? extends Number> stat) {
        return get(stat).intValue();
    }

    public Map<IToolStat<?>, Float> getValues() {
        return values;
    }

    public CompoundTag serializeToNBT() {
        CompoundTag tag = new CompoundTag();
        values.forEach((stat, value) -> tag.m_128350_(stat.getName().toString(), value));
        return tag;
    }

    public static StatsNBT readFromNBT(CompoundTag tag) {
        Map<IToolStat<?>, Float> values = new LinkedHashMap<>();
        for (IToolStat<?> stat : ToolStats.getAllStats()) {
            String key = stat.getName().toString();
            if (tag.m_128441_(key)) {
                values.put(stat, tag.m_128457_(key));
            }
        }
        return new StatsNBT(values);
    }

    @Override
    public String toString() {
        return "StatsNBT" + values;
    }
}
