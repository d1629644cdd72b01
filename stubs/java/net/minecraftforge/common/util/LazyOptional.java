// Stand-in for Forge's LazyOptional: a value supplied on first use, or none.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T value;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    public Optional<T> resolve() {
        if (supplier == null) {
            return Optional.empty();
        }
        if (value == null) {
            // Forge throws when the supplier gives null; this stub returns empty and asks the
            // supplier again next time.
            value = supplier.get();
        }
        return Optional.ofNullable(value);
    }

    /** The mapped value, resolved when asked for. */
    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        return supplier == null ? empty() : of(() -> resolve().map(mapper).orElse(null));
    }

    public T orElse(T other) {
        return resolve().orElse(other);
    }
}
