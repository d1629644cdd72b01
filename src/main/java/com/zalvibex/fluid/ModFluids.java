/*
 * Registers molten fluids for the "sweetmagictinker" namespace through four deferred registers:
 * fluid types, fluids, blocks and items. Each static MoltenFluid field registers five linked
 * entries: a type, a source fluid, a flowing fluid, a liquid block and a bucket. Their suppliers
 * refer to each other only through RegistryObject handles, so nothing is resolved until the
 * registers fire. The shared properties() builder ties the source and flowing fluids to the same
 * type, bucket and block. TintedMoltenFluidType gives each fluid its own client textures and tint
 * color.
 */
package com.zalvibex.fluid;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModFluids {
    
    // 熔融贴图路径
    private static final ResourceLocation CRYSTAL_STILL = new ResourceLocation("tconstruct", "fluid/molten/ore/amethyst/still");
    /**
     * There are two still/flowing texture pairs. The constructor picks the metal pair when isMetal
     * is true and the crystal pair otherwise.
     */
    private static final ResourceLocation CRYSTAL_FLOWING = new ResourceLocation("tconstruct", "fluid/molten/ore/amethyst/flowing");
    private static final ResourceLocation METAL_STILL = new ResourceLocation("tconstruct", "fluid/molten/ore/gold/still");
    private static final ResourceLocation METAL_FLOWING = new ResourceLocation("tconstruct", "fluid/molten/ore/gold/flowing");
    
    /**
     * These registers only create entries once they are attached to the mod event bus, which is a
     * standard Forge rule. The RegistryObject fields below resolve only after that registration
     * has run.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(
        ForgeRegistries.Keys.FLUID_TYPES, "sweetmagictinker");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(
        ForgeRegistries.FLUIDS, "sweetmagictinker");
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(
        ForgeRegistries.BLOCKS, "sweetmagictinker");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(
        ForgeRegistries.ITEMS, "sweetmagictinker");
    
    // 注册所有熔融流体（带颜色参数）
    public static final MoltenFluid MOLTEN_ALTERNATIVE_INGOT = new MoltenFluid(
        "molten_alternative_ingot", -8488028, 950, true);
    /**
     * The arguments are the registry name, a packed tint color, the type's temperature and the
     * texture choice. The name is reused with a "flowing_" prefix and with "_fluid" and "_bucket"
     * suffixes. Two fluids with the same name would therefore register the same ids twice.
     */
    public static final MoltenFluid MOLTEN_AETHER_CRYSTAL = new MoltenFluid(
        "molten_aether_crystal", -13021005, 700, false);
    public static final MoltenFluid MOLTEN_DIVINE_CRYSTAL = new MoltenFluid(
        "molten_divine_crystal", -6369537, 850, false);
    public static final MoltenFluid MOLTEN_PURE_CRYSTAL = new MoltenFluid(
        "molten_pure_crystal", -5067354, 950, false);
    public static final MoltenFluid MOLTEN_DEUS_CRYSTAL = new MoltenFluid(
        "molten_deus_crystal", -13007256, 1100, false);
    public static final MoltenFluid MOLTEN_COSMOS_LIGHT = new MoltenFluid(
        "molten_cosmos_light", -12302219, 1250, true);
    public static final MoltenFluid MOLTEN_COSMIC_CRYSTAL = new MoltenFluid(
        "molten_cosmic_crystal", -4940322, 1300, false);
    public static final MoltenFluid MOLTEN_FLUORITE = new MoltenFluid(
        "molten_fluorite", -7555899, 700, false);
    public static final MoltenFluid MOLTEN_REDBERYL = new MoltenFluid(
        "molten_redberyl", -963971, 850, false);
    public static final MoltenFluid MOLTEN_WISH_CRYSTAL = new MoltenFluid(
        "molten_wish_crystal", -924428, 1250, false);
    public static final MoltenFluid MOLTEN_ENDER_SHARD = new MoltenFluid(
        "molten_ender_shard", -11900508, 750, false);
    public static final MoltenFluid MOLTEN_ELECTRONIC_ORB = new MoltenFluid(
        "molten_electronic_orb", -67788, 1050, false);
    public static final MoltenFluid MOLTEN_STARDUST_ALLOY = new MoltenFluid(
        "molten_stardust_alloy", -8664065, 1450, true);
    public static final MoltenFluid MOLTEN_PHASE_PRISM = new MoltenFluid(
        "molten_phase_prism", -30473, 1350, false);
    public static final MoltenFluid MOLTEN_GENESIS_CORE = new MoltenFluid(
        "molten_genesis_core", -7643905, 1650, false);

    /**
     * Holds the five registry handles for one molten fluid. They are all created in the
     * constructor, so building an instance is the whole registration.
     */
    public static class MoltenFluid {
        public final RegistryObject<FluidType> type;
        public final RegistryObject<FlowingFluid> source;
        public final RegistryObject<FlowingFluid> flowing;
        public final RegistryObject<LiquidBlock> block;
        public final RegistryObject<Item> bucket;
        
        /**
         * Read only by properties() when the source and flowing fluids are built. The value is 20
         * for metal fluids and 16 for crystal fluids.
         */
        private final int tickRate;
        
        private MoltenFluid(String name, int color, int temperature, boolean isMetal) {
            ResourceLocation stillTexture = isMetal ? METAL_STILL : CRYSTAL_STILL;
            ResourceLocation flowingTexture = isMetal ? METAL_FLOWING : CRYSTAL_FLOWING;
            this.tickRate = isMetal ? 20 : 16;
            
            this.type = FLUID_TYPES.register(name, () -> 
                new TintedMoltenFluidType(name, color, temperature, stillTexture, flowingTexture));
            
            // properties() is called inside the supplier and not in the constructor. By the time
            // the supplier runs, all five handle fields are assigned. An eager call here would
            // pass null for the bucket and block handles.
            this.source = FLUIDS.register(name, () ->
                new ForgeFlowingFluid.Source(properties()));
            
            this.flowing = FLUIDS.register("flowing_" + name, () ->
                new ForgeFlowingFluid.Flowing(properties()));
            
            // The block is given the source handle rather than a fluid instance, so it resolves
            // the fluid lazily. The last property maps every block state to the constant 8.
            this.block = BLOCKS.register(name + "_fluid", () ->
                new LiquidBlock(source, BlockBehaviour.Properties.m_60926_(Blocks.f_49991_)
                    .m_222994_()
                    .m_278788_()
                    .m_280170_()
                    .m_60953_(state -> 8)));
            
            // The bucket holds the same source handle, so filling or emptying it refers to the
            // still fluid and not to the flowing variant.
            this.bucket = ITEMS.register(name + "_bucket", () ->
                new BucketItem(source, new Item.Properties()
                    .m_41495_(Items.f_42446_)
                    .m_41487_(1)
                    .m_41486_()));
        }
        
        // 统一流体属性
        private ForgeFlowingFluid.Properties properties() {
            // The same builder is used for both the source and the flowing fluid, so they share
            // one type, bucket and block. With levelDecreasePerBlock(2), the level drops by two
            // per block instead of one, which shortens how far the fluid flows.
            // slopeFindDistance(2) limits how far away it looks for a downhill path.
            return new ForgeFlowingFluid.Properties(type, source, flowing)
                .bucket(bucket)
                .block(block)
                .slopeFindDistance(2)        
                .levelDecreasePerBlock(2)    
                .tickRate(this.tickRate)       
                .explosionResistance(100.0f);
        }
    }
    
    // 带颜色的流体类型
    private static class TintedMoltenFluidType extends FluidType {
        /**
         * The tint and the two texture paths are fixed per instance and are only returned through
         * the client extension.
         */
        private final int tint;
        private final ResourceLocation still;
        private final ResourceLocation flowing;
        
        private TintedMoltenFluidType(String name, int tint, int temperature, 
                                     ResourceLocation still, ResourceLocation flowing) {
            // Density and viscosity are set well above FluidType's default of 1000, and
            // temperature comes from each fluid's constructor argument. Every molten type shares
            // light level 8.
            super(FluidType.Properties.create()
                .descriptionId("fluid.sweetmagictinker." + name)
                .density(3000)
                .viscosity(6000)
                .temperature(temperature)
                .lightLevel(8));
            this.tint = tint;
            this.still = still;
            this.flowing = flowing;
        }
        
        @Override
        public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
            // Forge calls this hook to gather client rendering data. Each type returns its own
            // textures and tint, so a single class covers both the metal-textured and the
            // crystal-textured fluids.
            consumer.accept(new IClientFluidTypeExtensions() {
                @Override
                public ResourceLocation getStillTexture() { return still; }
                
                @Override
                public ResourceLocation getFlowingTexture() { return flowing; }
                
                @Override
                public int getTintColor() { return tint; }
            });
        }
    }
}
