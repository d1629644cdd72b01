// Stand-in for SweetMagic's SMElement: the elements a spell belongs to (codes in the mod depend on this order).
package sweetmagic.api.emagic;

public enum SMElement {
    FLAME, FROST, CYCLON, LIGHTNING, EARTH, SHINE, DARK, WATER, GRAVITY, BLAST, TOXIC, TIME, ALL;

    /** True when this element is one of the given ones. */
    public boolean is(SMElement... elements) {
        for (SMElement element : elements) {
            if (element == this) {
                return true;
            }
        }
        return false;
    }
}
