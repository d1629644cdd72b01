// Stand-in for Tinkers' Construct's INumericToolStat: a number stat that modifiers add to or multiply.
package slimeknights.tconstruct.library.tools.stat;

public interface INumericToolStat<N extends Number> extends IToolStat<N> {
    void add(ModifierStatsBuilder builder, double value);

    void multiply(ModifierStatsBuilder builder, double factor);
}
