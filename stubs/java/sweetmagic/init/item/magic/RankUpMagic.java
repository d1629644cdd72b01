// Stand-in for SweetMagic's RankUpMagic: a spell raising the casting wand's level by one.
package sweetmagic.init.item.magic;

import net.minecraft.world.item.ItemStack;
import sweetmagic.api.emagic.SMElement;
import sweetmagic.api.emagic.SMMagicType;
import sweetmagic.api.iitem.IWand;
import sweetmagic.api.iitem.info.MagicInfo;
import sweetmagic.api.iitem.info.PlayerInfo;
import sweetmagic.api.iitem.info.WandInfo;

public class RankUpMagic extends BaseMagicItem {
    public RankUpMagic(String name, int tier, int useMF) {
        super(name, SMMagicType.NORMAL, SMElement.ALL, tier, 20, useMF, false, name);
    }

    @Override
    public boolean onItemAction(PlayerInfo playerInfo, WandInfo wandInfo, MagicInfo magicInfo) {
        IWand wand = wandInfo.wand();
        if (playerInfo.client() || wand == null || wandInfo.level() >= wand.getMaxLevel()) {
            return playerInfo.client();
        }
        ItemStack stack = wandInfo.stack();
        wand.getNBT(stack).m_128405_(IWand.LEVEL, wandInfo.level() + 1);
        wand.checkAdavanced(playerInfo.player(), stack);
        return true;
    }
}
