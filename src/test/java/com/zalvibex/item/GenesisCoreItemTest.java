/*
 * Checks the genesis core item: it is fire resistant, and its name is the en_us translation with
 * one sibling per character, the first two in different colours. Its tooltip is a blank line
 * followed by three translated lines in light purple, aqua and gold.
 */
package com.zalvibex.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

class GenesisCoreItemTest {
    @Test
    void nameIsTheTranslatedNameInRainbowLettersAndTooltipHasThreeColouredLines() {
        GenesisCoreItem core = new GenesisCoreItem();
        ItemStack stack = new ItemStack(core);
        assertTrue(core.fireResistant);

        String english = Language.m_128107_().m_118919_("item.sweetmagictinker.genesis_core");
        // Fails when no lang file on the class path holds the key, because the lookup then returns
        // the key itself.
        assertNotEquals("item.sweetmagictinker.genesis_core", english);
        Component name = stack.m_41786_();
        assertEquals(english, name.getString());
        assertEquals(english.length(), name.m_7360_().size());
        TextColor first = name.m_7360_().get(0).m_7383_().m_131135_();
        TextColor second = name.m_7360_().get(1).m_7383_().m_131135_();
        assertNotEquals(first, second);

        List<Component> tooltip = new ArrayList<>();
        // The second argument is null, so building the tooltip must not touch it.
        core.m_7373_(stack, null, tooltip, TooltipFlag.f_256752_);
        assertEquals(4, tooltip.size());
        assertEquals("", tooltip.get(0).getString());
        ChatFormatting[] colours = {ChatFormatting.LIGHT_PURPLE, ChatFormatting.AQUA, ChatFormatting.GOLD};
        for (int line = 1; line <= 3; line++) {
            MutableComponent text = (MutableComponent) tooltip.get(line);
            assertEquals("tooltip.sweetmagictinker.genesis_core." + line, text.key());
            assertTrue(Language.m_128107_().m_6722_(text.key()));
            assertEquals(TextColor.m_131266_(colours[line - 1].m_126665_()), text.m_7383_().m_131135_());
        }
    }
}
