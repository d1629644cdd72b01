// Stand-in for Tinkers' Construct's StaticModifier: the handle of a modifier registered through a
// ModifierDeferredRegister, filled when the register is applied.
package slimeknights.tconstruct.library.modifiers.util;

import java.util.function.Supplier;

import slimeknights.tconstruct.library.modifiers.Modifier;
import slimeknights.tconstruct.library.modifiers.ModifierId;

public final class StaticModifier<T extends Modifier> implements Supplier<T> {
    private final ModifierId id;
    private T value;

    StaticModifier(ModifierId id) {
        this.id = id;
    }

    void bind(T modifier) {
        value = modifier;
    }

    public ModifierId getId() {
        return id;
    }

    public boolean isBound() {
        return value != null;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Modifier " + id + " is not registered yet");
        }
        return value;
    }

    @Override
    public String toString() {
        return "StaticModifier{" + id + "}";
    }
}
