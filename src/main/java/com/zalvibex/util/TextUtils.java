package com.zalvibex.util;

import java.awt.Color;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public class TextUtils {
    public static MutableComponent rainbow(String text) {
        MutableComponent result = Component.m_237119_();
        long time = System.currentTimeMillis();
        // The hue advances by 1 every 10 ms. Example: baseHue 350 and i = 2 give (350 + 30) % 360
        // = 20.
        int baseHue = (int)((time / 10) % 1000);

        for (int i = 0; i < text.length(); i++) {
            // Neighbouring characters are 15 degrees of hue apart.
            int hue = (baseHue + i * 15) % 360;
            int rgb = Color.HSBtoRGB(hue / 360f, 1f, 1f);
            Style style = Style.f_131099_.m_131148_(TextColor.m_131266_(rgb));
            result.m_7220_(
                    Component.m_237113_(String.valueOf(text.charAt(i)))
                            .m_130948_(style)
            );
        }
        return result;
    }

    /**
     * Only the flattened string of text is used, so the styles of the given component are not
     * carried over.
     */
    public static MutableComponent rainbow(Component text) {
        MutableComponent result = Component.m_237119_();
        long time = System.currentTimeMillis();
        int baseHue = (int)((time / 10) % 1000);

        // getString() is called again for every character and on every loop check.
        for (int i = 0; i < text.getString().length(); i++) {
            int hue = (baseHue + i * 15) % 360;
            int rgb = Color.HSBtoRGB(hue / 360f, 1f, 1f);
            Style style = Style.f_131099_.m_131148_(TextColor.m_131266_(rgb));
            result.m_7220_(
                    Component.m_237115_(String.valueOf(text.getString().charAt(i)))
                            .m_130948_(style)
            );
        }
        return result;
    }

    /**
     * Each call returns a new component with only the colour set on an empty style.
     */
    public static Component color(String text, int rgb) {
        Style style = Style.f_131099_.m_131148_(TextColor.m_131266_(rgb));
        return Component.m_237113_(text).m_130948_(style);
    }

    public static Component orange(String text) {
        return color(text, 0xFFA500);
    }

    public static Component cyan(String text) {
        return color(text, 0x00FFFF);
    }

    public static Component white(String text) {
        return color(text, 0xFFFFFF);
    }

    public static String getString(String text) {
        return Component.m_237115_(text).getString();
    }
}
