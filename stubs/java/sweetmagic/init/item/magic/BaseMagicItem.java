// Stand-in for SweetMagic's BaseMagicItem: a spell item with type, elements, tier, recast and MF cost;
// subclasses fire it in onItemAction.
package sweetmagic.init.item.magic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import sweetmagic.api.emagic.SMElement;
import sweetmagic.api.emagic.SMMagicType;
import sweetmagic.api.iitem.IMagic;
import sweetmagic.api.iitem.IWand;
import sweetmagic.api.iitem.info.WandInfo;

public abstract class BaseMagicItem extends Item implements IMagic {
    public final String name;
    public final String iconName;
    /** Passed as false by every caller; kept as given. */
    public final boolean flag;
    private final SMMagicType magicType;
    private final SMElement element;
    private final SMElement subElement;
    private final int tier;
    private final int recastTime;
    private final int useMF;

    public BaseMagicItem(String name, SMMagicType type, SMElement element, int tier, int recastTime, int useMF, boolean flag, String iconName) {
        this(name, type, element, null, tier, recastTime, useMF, flag, iconName);
    }

    public BaseMagicItem(String name, SMMagicType type, SMElement element, SMElement subElement, int tier, int recastTime, int useMF, boolean flag, String iconName) {
        super(new Item.Properties().m_41487_(1));
        this.name = name;
        this.magicType = type;
        this.element = element;
        this.subElement = subElement;
        this.tier = tier;
        this.recastTime = recastTime;
        this.useMF = useMF;
        this.flag = flag;
        this.iconName = iconName;
    }

    @Override
    public SMMagicType getMagicType() {
        return magicType;
    }

    @Override
    public SMElement getElement() {
        return element;
    }

    @Override
    public SMElement getSubElement() {
        return subElement;
    }

    @Override
    public int getTier() {
        return tier;
    }

    @Override
    public int getRecastTime() {
        return recastTime;
    }

    @Override
    public int getUseMF() {
        return useMF;
    }

    /** The casting wand's power at its level. */
    public float getPower(WandInfo wandInfo) {
        IWand wand = wandInfo.wand();
        return wand == null ? 1.0F : wand.getPower(wandInfo.level());
    }

    public MutableComponent tierTip(int tier) {
        return Component.m_237110_("tip.sweetmagic.tier", tier).m_130940_(ChatFormatting.GREEN);
    }

    /** The spell's own description lines. */
    public List<MutableComponent> magicToolTip(List<MutableComponent> toolTip) {
        toolTip.add(Component.m_237115_("magic.sweetmagic." + name).m_130940_(ChatFormatting.GOLD));
        return toolTip;
    }

    public void addTip(ItemStack stack, List<Component> toolTip) {
        toolTip.add(tierTip(tier));
        toolTip.add(Component.m_237110_("tip.sweetmagic.use_mf", useMF).m_130940_(ChatFormatting.AQUA));
        toolTip.add(Component.m_237110_("tip.sweetmagic.recast", recastTime / 20).m_130940_(ChatFormatting.AQUA));
        toolTip.addAll(magicToolTip(new ArrayList<>()));
    }

    @Override
    public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag flag) {
        addTip(stack, tooltip);
    }

    public void playSound(Player player, SoundEvent sound, float volume, float pitch) {
        player.m_9236_().m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, volume, pitch);
    }
}
