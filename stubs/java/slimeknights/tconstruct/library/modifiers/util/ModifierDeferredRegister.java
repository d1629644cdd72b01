// Stand-in for Tinkers' Construct's ModifierDeferredRegister: modifiers of one mod, created and put in the
// modifier registry when the register event reaches the mod bus it was registered on; also starts the
// Tinkers tool event handlers on the Forge bus.
package slimeknights.tconstruct.library.modifiers.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegisterEvent;
import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierId;
import slimeknights.tconstruct.library.modifiers.ModifierManager;
import slimeknights.tconstruct.library.tools.helper.ToolEvents;

public class ModifierDeferredRegister {
    private final String modId;
    private final Map<StaticModifier<?>, Supplier<? extends Modifier>> entries = new LinkedHashMap<>();
    private boolean registered;

    protected ModifierDeferredRegister(String modId) {
        this.modId = modId;
    }

    public static ModifierDeferredRegister create(String modId) {
        return new ModifierDeferredRegister(modId);
    }

    public <T extends Modifier> StaticModifier<T> register(String name, Supplier<? extends T> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register modifier " + name + " after the modifiers were registered");
        }
        StaticModifier<T> holder = new StaticModifier<>(new ModifierId(modId, name));
        if (entries.keySet().stream().anyMatch(existing -> existing.getId().equals(holder.getId()))) {
            throw new IllegalArgumentException("Duplicate modifier " + holder.getId());
        }
        entries.put(holder, supplier);
        return holder;
    }

    public void register(IEventBus bus) {
        // RegisterEvent is posted once for each registry, so registerAll runs on the first of them
        // and the registered flag makes the later ones do nothing; Tinkers' Construct instead
        // fills modifiers from its own modifier registration event.
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, event -> registerAll());
        ToolEvents.init();
    }

    @SuppressWarnings("unchecked")
    private void registerAll() {
        if (registered) {
            return;
        }
        registered = true;
        for (Map.Entry<StaticModifier<?>, Supplier<? extends Modifier>> entry : entries.entrySet()) {
            Modifier modifier = entry.getValue().get();
            ModifierManager.register(entry.getKey().getId(), modifier);
            ((StaticModifier<Modifier>) entry.getKey()).bind(modifier);
        }
    }
}
