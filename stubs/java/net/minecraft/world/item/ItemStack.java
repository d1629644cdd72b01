// Stand-in for Minecraft's ItemStack (with Forge's additions): an item, a count and a CompoundTag,
// with damage kept through the item's Forge damage methods, and the item's use, tick and tooltip hooks.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** Loads a stack saved by m_41739_: {id, Count, tag}. */
    public static ItemStack m_41712_(CompoundTag saved) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(saved.m_128461_("id")));
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, saved.m_128451_("Count"));
        if (saved.m_128441_("tag")) {
            stack.tag = saved.m_128469_("tag").m_6426_();
            item.m_142312_(stack.tag);
        }
        return stack;
    }

    public CompoundTag m_41739_(CompoundTag saved) {
        ResourceLocation id = item == null ? null : ForgeRegistries.ITEMS.getKey(item);
        saved.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        saved.m_128344_("Count", (byte) count);
        if (tag != null) {
            saved.m_128365_("tag", tag.m_6426_());
        }
        return saved;
    }

    /** The item, or air for an empty stack. */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    public int m_41613_() {
        return count;
    }

    public void m_41764_(int newCount) {
        count = newCount;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** Whether the item is in the tag, as read from the tag's data files. */
    public boolean m_204117_(TagKey<Item> itemTag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        return id != null && itemTag.members().contains(id);
    }

    public static boolean m_41728_(ItemStack first, ItemStack second) {
        if (first.m_41720_() != second.m_41720_()) {
            return false;
        }
        return first.m_41619_() && second.m_41619_() || Objects.equals(first.tag, second.tag);
    }

    public int m_41741_() {
        return m_41720_().getMaxStackSize(this);
    }

    public boolean m_41768_() {
        return m_41720_().isDamaged(this);
    }

    public int m_41773_() {
        return m_41720_().getDamage(this);
    }

    public void m_41721_(int damage) {
        m_41720_().setDamage(this, damage);
    }

    /** The name shown for the stack. */
    public Component m_41786_() {
        // Minecraft first returns a custom name kept in the tag's display compound; this stub
        // always asks the item.
        return m_41720_().m_7626_(this);
    }

    public Rarity m_41791_() {
        return m_41720_().m_41460_(this);
    }

    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    /**
     * Minecraft also refuses the use in adventure mode without a matching place tag and awards the
     * item-used stat; this stub only calls the item.
     */
    public InteractionResult m_41661_(UseOnContext context) {
        return m_41720_().m_6225_(context);
    }

    public void m_41666_(Level level, Entity entity, int slot, boolean selected) {
        if (!m_41619_()) {
            item.m_6883_(this, level, entity, slot, selected);
        }
    }

    public int m_41779_() {
        return m_41720_().m_8105_(this);
    }

    public void m_41674_(Level level, LivingEntity entity, int timeLeft) {
        m_41720_().m_5551_(this, level, entity, timeLeft);
    }

    /** The name and the item's tooltip lines. */
    public List<Component> m_41651_(Level level, TooltipFlag flag) {
        // Minecraft also colours the name by rarity and adds enchantment and attribute modifier
        // lines; none of those appear here.
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        m_41720_().m_7373_(this, level, lines, flag);
        return lines;
    }

    @Override
    public String toString() {
        return count + " " + (m_41619_() ? "air" : ForgeRegistries.ITEMS.getKey(item));
    }
}
