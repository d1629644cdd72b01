// Stand-in for Mantle's TooltipKey: the modifier key held while a tooltip is shown.
package slimeknights.mantle.client;

public enum TooltipKey {
    NORMAL, SHIFT, CONTROL, ALT, UNKNOWN
}
