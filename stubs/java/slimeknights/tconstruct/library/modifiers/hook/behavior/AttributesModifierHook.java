// Stand-in for Tinkers' Construct's AttributesModifierHook: attribute modifiers a tool gives in a slot;
// getHeldAttributeModifiers adds the attack damage stat in the main hand and asks every modifier.
package slimeknights.tconstruct.library.modifiers.hook.behavior;

import java.util.UUID;
import java.util.function.BiConsumer;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.ModifierHooks;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public interface AttributesModifierHook {
    UUID ATTACK_DAMAGE_UUID = UUID.nameUUIDFromBytes("tconstruct:tool_attack_damage".getBytes());

    void addAttributes(IToolStackView tool, ModifierEntry modifier, EquipmentSlot slot, BiConsumer<Attribute, AttributeModifier> consumer);

    /** A broken tool gives nothing. */
    static Multimap<Attribute, AttributeModifier> getHeldAttributeModifiers(IToolStackView tool, EquipmentSlot slot) {
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        if (tool.isBroken()) {
            return builder.build();
        }
        // Only attack damage is added for the main hand in this stub; Tinkers' Construct also adds
        // the tool's attack speed stat there.
        if (slot == EquipmentSlot.MAINHAND) {
            builder.put(Attributes.f_22281_, new AttributeModifier(ATTACK_DAMAGE_UUID, "tconstruct.tool.attack_damage",
                    tool.getStats().get(ToolStats.ATTACK_DAMAGE), AttributeModifier.Operation.ADDITION));
        }
        for (ModifierEntry entry : tool.getModifierList()) {
            for (AttributesModifierHook hook : entry.getHooks(ModifierHooks.ATTRIBUTES)) {
                hook.addAttributes(tool, entry, slot, builder::put);
            }
        }
        return builder.build();
    }
}
