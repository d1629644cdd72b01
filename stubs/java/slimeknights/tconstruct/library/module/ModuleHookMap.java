// Stand-in for Tinkers' Construct's ModuleHookMap: the modules registered for each hook, filled through
// its Builder (Modifier.registerHooks).
package slimeknights.tconstruct.library.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ModuleHookMap {
    public static final ModuleHookMap EMPTY = new ModuleHookMap(Map.of());

    private final Map<ModuleHook<?>, List<Object>> modules;

    private ModuleHookMap(Map<ModuleHook<?>, List<Object>> modules) {
        this.modules = modules;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasHook(ModuleHook<?> hook) {
        return modules.containsKey(hook);
    }

    /** Every module registered for the hook, in registration order. */
    public <T> List<T> getModules(ModuleHook<T> hook) {
        // Gives every module as a list, which is empty when the hook has none; Tinkers'
        // Construct's map instead gives one object per hook: the hook's default when nothing is
        // registered, or a merger of the modules when several are.
        List<Object> list = modules.get(hook);
        if (list == null) {
            return List.of();
        }
        List<T> result = new ArrayList<>(list.size());
        for (Object module : list) {
            result.add(hook.cast(module));
        }
        return result;
    }

    public static final class Builder {
        private final Map<ModuleHook<?>, List<Object>> modules = new LinkedHashMap<>();

        public Builder addHook(Object module, ModuleHook<?>... hooks) {
            for (ModuleHook<?> hook : hooks) {
                if (!hook.isValid(module)) {
                    throw new IllegalArgumentException("Module " + module + " does not implement the hook " + hook);
                }
                modules.computeIfAbsent(hook, h -> new ArrayList<>()).add(module);
            }
            return this;
        }

        public ModuleHookMap build() {
            Map<ModuleHook<?>, List<Object>> copy = new LinkedHashMap<>();
            modules.forEach((hook, list) -> copy.put(hook, List.copyOf(list)));
            return new ModuleHookMap(Collections.unmodifiableMap(copy));
        }
    }
}
