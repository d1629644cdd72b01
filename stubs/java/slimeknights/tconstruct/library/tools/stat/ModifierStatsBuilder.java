// Stand-in for Tinkers' Construct's ModifierStatsBuilder: collects what modifiers add to and multiply
// each stat by, then builds the final stats as (base + added) * multiplier.
package slimeknights.tconstruct.library.tools.stat;

import java.util.LinkedHashMap;
import java.util.Map;

import slimeknights.tconstruct.library.tools.nbt.StatsNBT;

public final class ModifierStatsBuilder {
    private final Map<FloatToolStat, double[]> updates = new LinkedHashMap<>();

    private ModifierStatsBuilder() {
    }

    public static ModifierStatsBuilder builder() {
        return new ModifierStatsBuilder();
    }

    void update(FloatToolStat stat, double added, double factor) {
        double[] change = updates.computeIfAbsent(stat, s -> new double[] {0.0, 1.0});
        change[0] += added;
        change[1] *= factor;
    }

    /** Stats given by the base or changed by a modifier; the others keep their defaults. */
    public StatsNBT build(Map<IToolStat<?>, Float> base) {
        Map<IToolStat<?>, Float> values = new LinkedHashMap<>();
        for (IToolStat<?> stat : ToolStats.getAllStats()) {
            if (!(stat instanceof FloatToolStat floatStat) || (!base.containsKey(stat) && !updates.containsKey(stat))) {
                continue;
            }
            double[] change = updates.getOrDefault(floatStat, new double[] {0.0, 1.0});
            float start = base.containsKey(stat) ? base.get(stat) : floatStat.getDefaultValue();
            values.put(stat, floatStat.clamp((float) ((start + change[0]) * change[1])));
        }
        return new StatsNBT(values);
    }
}
