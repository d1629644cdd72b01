// Stand-in for SweetMagic's SMMagicType: how a spell is cast (SHOT and CHARGE fire when the wand is released).
package sweetmagic.api.emagic;

public enum SMMagicType {
    SHOT, NORMAL, CHARGE, FIELD, SUMMON, BOSS;

    /** True when this type is one of the given ones. */
    public boolean is(SMMagicType... types) {
        for (SMMagicType type : types) {
            if (type == this) {
                return true;
            }
        }
        return false;
    }

    /** Cast on release after charging rather than on use. */
    public boolean isCharge() {
        return this == SHOT || this == CHARGE;
    }
}
