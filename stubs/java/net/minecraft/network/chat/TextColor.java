// Stand-in for Minecraft's TextColor: an RGB text colour.
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb);
    }

    public int m_131265_() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TextColor that && value == that.value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
