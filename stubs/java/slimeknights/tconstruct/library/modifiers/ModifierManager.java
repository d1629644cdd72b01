// Stand-in for Tinkers' Construct's ModifierManager: the registry of modifiers by id; unknown ids resolve
// to an empty modifier without hooks.
package slimeknights.tconstruct.library.modifiers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ModifierManager {
    private static final Map<ModifierId, Modifier> MODIFIERS = new LinkedHashMap<>();
    private static final Map<ModifierId, Modifier> UNKNOWN = new LinkedHashMap<>();

    private ModifierManager() {
    }

    public static synchronized void register(ModifierId id, Modifier modifier) {
        Modifier existing = MODIFIERS.get(id);
        if (existing != null && existing != modifier) {
            throw new IllegalArgumentException("Duplicate modifier " + id);
        }
        modifier.setId(id);
        MODIFIERS.put(id, modifier);
    }

    public static synchronized boolean contains(ModifierId id) {
        return MODIFIERS.containsKey(id);
    }

    public static synchronized Modifier getValue(ModifierId id) {
        Modifier modifier = MODIFIERS.get(id);
        if (modifier == null) {
            // In this stub each unknown id gets its own cached hookless modifier carrying that id,
            // whereas Tinkers' Construct hands back one shared default modifier.
            modifier = UNKNOWN.computeIfAbsent(id, key -> {
                Modifier empty = new Modifier();
                empty.setId(key);
                return empty;
            });
        }
        return modifier;
    }

    public static synchronized Map<ModifierId, Modifier> getAllValues() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(MODIFIERS));
    }
}
