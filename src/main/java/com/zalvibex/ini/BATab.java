/*
 * Registers the mod's items and a single creative tab under the sweetmagictinker namespace, using
 * two Forge deferred registers that create their entries only once they are registered on a mod
 * event bus. The tab's contents come from a lambda that walks every entry of ITEMS. It skips the
 * time clock and any item implementing IModifiable, then adds every entry of ModFluids.ITEMS. All
 * item lookups happen inside suppliers, so they resolve only after registration has run.
 */
package com.zalvibex.ini;

import com.zalvibex.fluid.ModFluids;
import com.zalvibex.item.GenesisCoreItem;
import com.zalvibex.item.magic.GenesisRewriteMagic;
import com.zalvibex.item.magic.InvincibleMagic;
import com.zalvibex.item.magic.MeteorJudgementMagic;
import com.zalvibex.item.magic.PhaseRefractionMagic;
import com.zalvibex.item.magic.TimeStopMagic;
import com.zalvibex.item.timeclock;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import slimeknights.tconstruct.library.tools.item.IModifiable;

public class BATab {
    /**
     * Every item registered here is offered to the tab filter below, so a new registration shows
     * in the tab unless isHiddenTabItem or isToolTabItem rejects it.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "sweetmagictinker");

    /**
     * Registered like the others but kept out of the creative tab by isHiddenTabItem.
     */
    public static final RegistryObject<Item> TIME_CLOCK =
            ITEMS.register("time_clock", timeclock::new);

    /**
     * Also read lazily by the tab builder through the supplier passed to m_257737_.
     */
    public static final RegistryObject<Item> MAGIC_TIME_STOP =
            ITEMS.register("magic_time_stop", TimeStopMagic::new);

    public static final RegistryObject<Item> MAGIC_INVINCIBLE =
            ITEMS.register("magic_invincible", InvincibleMagic::new);

    public static final RegistryObject<Item> MAGIC_METEOR_JUDGEMENT =
            ITEMS.register("magic_meteor_judgement", MeteorJudgementMagic::new);

    public static final RegistryObject<Item> MAGIC_PHASE_REFRACTION =
            ITEMS.register("magic_phase_refraction", PhaseRefractionMagic::new);

    public static final RegistryObject<Item> MAGIC_GENESIS_REWRITE =
            ITEMS.register("magic_genesis_rewrite", GenesisRewriteMagic::new);

    /**
     * Plain items without their own class, built with the same single properties call that
     * GenesisCoreItem's constructor uses.
     */
    public static final RegistryObject<Item> STARDUST_ALLOY =
            ITEMS.register("stardust_alloy", () -> new Item(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> PHASE_PRISM =
            ITEMS.register("phase_prism", () -> new Item(new Item.Properties().m_41486_()));

    public static final RegistryObject<Item> GENESIS_CORE =
            ITEMS.register("genesis_core", GenesisCoreItem::new);

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "sweetmagictinker");

    /**
     * The builder runs only when this registry object is resolved, and the entry lambda runs
     * later, when the tab's contents are built, so its get() calls find registered items. The tab
     * is placed after CreativeModeTabs.f_256797_.
     */
    public static final RegistryObject<CreativeModeTab> Sweetmagictinker_TAB =
            CREATIVE_MODE_TABS.register("sweetmagictinker_tab", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("Sweetmagictinker_tab"))
                    .withTabsBefore(CreativeModeTabs.f_256797_)
                    .m_257737_(() -> MAGIC_TIME_STOP.get().m_7968_())
                    .m_257501_((parameters, output) -> {
                        // Both predicates must be false for an item to be added; for example, a
                        // modifiable tool registered in ITEMS is left out.
                        for (RegistryObject<Item> item : ITEMS.getEntries()) {
                            if (!isHiddenTabItem(item.get()) && !isToolTabItem(item.get())) {
                                output.m_246326_(item.get());
                            }
                        }

                        // Fluid items skip both filters, so every ModFluids entry is listed after
                        // this mod's own items.
                        for (RegistryObject<Item> item : ModFluids.ITEMS.getEntries()) {
                            output.m_246326_(item.get());
                        }
                    })
                    .m_257652_());

    /**
     * Any Item implementing the Tinkers' Construct IModifiable interface counts as a tool and is
     * excluded from this tab.
     */
    private static boolean isToolTabItem(Item item) {
        return item instanceof IModifiable;
    }

    /**
     * Identity comparison against the resolved registry object, so only that exact TIME_CLOCK
     * instance is hidden.
     */
    private static boolean isHiddenTabItem(Item item) {
        return item == TIME_CLOCK.get();
    }
}
