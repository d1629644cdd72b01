// Stand-in for Tinkers' Construct's Modifier: a registered modifier whose hooks are collected once from
// registerHooks, with its id, priority and (level-aware) display name.
package slimeknights.tconstruct.library.modifiers;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import slimeknights.tconstruct.library.module.ModuleHook;
import slimeknights.tconstruct.library.module.ModuleHookMap;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;

public class Modifier {
    public static final int DEFAULT_PRIORITY = 100;
    private static final String[] ROMAN = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private ModifierId id;
    private ModuleHookMap hooks;

    public Modifier() {
    }

    /** Called once, the first time the hooks are asked for; subclasses add the hooks they implement. */
    protected void registerHooks(ModuleHookMap.Builder hookBuilder) {
    }

    /**
     * This stub builds the hook map on the first request, so registerHooks can already see fields
     * a subclass set in its constructor; Tinkers' Construct builds it inside Modifier's
     * constructor, before subclass fields are assigned.
     */
    public final ModuleHookMap getHooks() {
        if (hooks == null) {
            ModuleHookMap.Builder builder = ModuleHookMap.builder();
            registerHooks(builder);
            hooks = builder.build();
        }
        return hooks;
    }

    public final <T> List<T> getHooks(ModuleHook<T> hook) {
        return getHooks().getModules(hook);
    }

    final void setId(ModifierId id) {
        if (this.id != null && !this.id.equals(id)) {
            throw new IllegalStateException("Modifier " + this.id + " cannot be registered again as " + id);
        }
        this.id = id;
    }

    public ModifierId getId() {
        if (id == null) {
            throw new IllegalStateException("Modifier " + getClass().getName() + " has no id yet");
        }
        return id;
    }

    public boolean isRegistered() {
        return id != null;
    }

    public int getPriority() {
        return DEFAULT_PRIORITY;
    }

    public boolean shouldDisplay(boolean advanced) {
        return true;
    }

    public String getTranslationKey() {
        return "modifier." + getId().m_135827_() + "." + getId().m_135815_();
    }

    public int getColor() {
        return 0xAAAAAA;
    }

    protected MutableComponent applyStyle(MutableComponent component) {
        return component.m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(getColor())));
    }

    public Component getDisplayName() {
        return applyStyle(Component.m_237115_(getTranslationKey()));
    }

    /** The name with the level appended, e.g. "Name II". */
    public Component getDisplayName(int level) {
        String numeral = level >= 0 && level < ROMAN.length ? ROMAN[level] : Integer.toString(level);
        return applyStyle(Component.m_237115_(getTranslationKey()).m_130946_(numeral.isEmpty() ? "" : " " + numeral));
    }

    public Component getDisplayName(IToolStackView tool, ModifierEntry entry) {
        return getDisplayName(entry.getLevel());
    }

    @Override
    public String toString() {
        return "Modifier{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
