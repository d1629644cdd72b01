// Stand-in for Tinkers' Construct's SlotType: a named kind of modifier slot.
package slimeknights.tconstruct.library.tools;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SlotType {
    private static final Map<String, SlotType> TYPES = new LinkedHashMap<>();

    public static final SlotType UPGRADE = getOrCreate("upgrades");
    public static final SlotType ABILITY = getOrCreate("abilities");
    public static final SlotType DEFENSE = getOrCreate("defense");
    public static final SlotType SOUL = getOrCreate("souls");

    private final String name;

    private SlotType(String name) {
        this.name = name;
    }

    public static synchronized SlotType getOrCreate(String name) {
        return TYPES.computeIfAbsent(name, SlotType::new);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
