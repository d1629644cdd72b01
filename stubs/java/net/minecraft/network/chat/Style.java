// Stand-in for Minecraft's Style: a text colour and the bold/italic formats.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, false, false);

    private final TextColor color;
    private final boolean bold;
    private final boolean italic;

    private Style(TextColor color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public TextColor m_131135_() {
        return color;
    }

    public boolean m_131154_() {
        return bold;
    }

    public boolean m_131161_() {
        return italic;
    }

    public Style m_131148_(TextColor newColor) {
        return new Style(newColor, bold, italic);
    }

    public Style m_131136_(Boolean newBold) {
        return new Style(color, newBold, italic);
    }

    public Style m_131155_(Boolean newItalic) {
        return new Style(color, bold, newItalic);
    }

    /** Applies a colour or a format. */
    public Style m_131157_(ChatFormatting format) {
        if (format.m_126665_() != null) {
            return m_131148_(TextColor.m_131266_(format.m_126665_()));
        }
        return switch (format) {
            case BOLD -> m_131136_(true);
            case ITALIC -> m_131155_(true);
            case RESET -> f_131099_;
            default -> this;
        };
    }
}
