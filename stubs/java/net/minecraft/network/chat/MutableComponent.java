// Stand-in for Minecraft's MutableComponent: a literal or translatable component whose style and
// siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String key;
    private final String literal;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String key, String literal, Object... args) {
        this.key = key;
        this.literal = literal;
        this.args = args;
    }

    /** The translation key, or null for literal text. */
    public String key() {
        return key;
    }

    public Object[] args() {
        return args;
    }

    @Override
    public String contents() {
        if (key == null) {
            return literal;
        }
        String format = Language.m_128107_().m_118919_(key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component component ? component.getString() : args[i];
        }
        try {
            // String.format accepts any Java conversion such as %d, while Minecraft's translated
            // text accepts only %s and %n$s placeholders.
            return args.length == 0 ? format : String.format(format, shown);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(key, literal, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    public MutableComponent m_130948_(Style newStyle) {
        style = newStyle;
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131157_(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            m_130940_(format);
        }
        return this;
    }

    @Override
    public String toString() {
        // Plain text here; Minecraft's toString prints a debug form of contents, style and
        // siblings.
        return getString();
    }
}
