// Stand-in for SweetMagic's IMagic: a spell item with its type, elements, tier, recast, MF cost and
// the action a wand fires.
package sweetmagic.api.iitem;

import sweetmagic.api.emagic.SMElement;
import sweetmagic.api.emagic.SMMagicType;
import sweetmagic.api.iitem.info.MagicInfo;
import sweetmagic.api.iitem.info.PlayerInfo;
import sweetmagic.api.iitem.info.WandInfo;

public interface IMagic {
    SMMagicType getMagicType();

    SMElement getElement();

    SMElement getSubElement();

    int getTier();

    int getRecastTime();

    int getUseMF();

    /** Fires the spell; true when it took effect (MF is paid and the recast starts only then). */
    boolean onItemAction(PlayerInfo playerInfo, WandInfo wandInfo, MagicInfo magicInfo);
}
