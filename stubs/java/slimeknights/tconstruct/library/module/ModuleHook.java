// Stand-in for Tinkers' Construct's ModuleHook: a named hook that modules (modifiers) implement; only
// objects of the hook's interface type can be registered for it.
package slimeknights.tconstruct.library.module;

import net.minecraft.resources.ResourceLocation;

public final class ModuleHook<T> {
    private final ResourceLocation name;
    private final Class<T> filter;

    public ModuleHook(ResourceLocation name, Class<T> filter) {
        this.name = name;
        this.filter = filter;
    }

    public ResourceLocation getName() {
        return name;
    }

    public boolean isValid(Object module) {
        return filter.isInstance(module);
    }

    public T cast(Object module) {
        return filter.cast(module);
    }

    @Override
    public String toString() {
        return "ModuleHook{" + name + "}";
    }
}
