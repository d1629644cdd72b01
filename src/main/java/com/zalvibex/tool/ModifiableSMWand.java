/*
 * Turns the spell wand into a modifier-based tool by keeping a tool-data layer on the same
 * ItemStack. Most item callbacks (damage, enchantments, attributes, rarity, name, mining, repair,
 * tooltips) first ensure that tool data is initialized, then delegate to the tool library's hooks.
 * Spell casting and mana handling stay in the wand superclass, and the modifiers adjust cost,
 * cooldown, charge time and power. Mana lives in two places, the MagiaFluxModifier store and the
 * wand NBT key "mf", and getMF/setMF write the modifier value back to the NBT on each call so the
 * two stay equal. A separate level system in the NBT keys "level" and "exp" computes exp gains,
 * level thresholds and the stage label the tooltip shows.
 */
package com.zalvibex.tool;

import com.zalvibex.Modifier.InverseRouletteModifier;
import com.zalvibex.Modifier.MagiaFluxModifier;
import com.zalvibex.Modifier.MagicMasteryModifier;
import com.zalvibex.Modifier.SpellCircuitModifier;
import com.zalvibex.Modifier.StardustOathModifier;
import com.zalvibex.Modifier.SweetMagicSpellSynergy;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LogicalSidedProvider;
import net.minecraftforge.fml.LogicalSide;

import org.jetbrains.annotations.NotNull;

import slimeknights.mantle.client.SafeClientAccess;
import slimeknights.tconstruct.library.modifiers.ModifierEntry;
import slimeknights.tconstruct.library.modifiers.hook.behavior.AttributesModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.behavior.EnchantmentModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.display.DurabilityDisplayModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.EntityInteractionModifierHook;
import slimeknights.tconstruct.library.modifiers.hook.interaction.InventoryTickModifierHook;
import slimeknights.tconstruct.library.modifiers.modules.build.RarityModule;
import slimeknights.tconstruct.library.tools.IndestructibleItemEntity;
import slimeknights.tconstruct.library.tools.capability.ToolCapabilityProvider;
import slimeknights.tconstruct.library.tools.definition.ToolDefinition;
import slimeknights.tconstruct.library.tools.definition.module.display.ToolNameHook;
import slimeknights.tconstruct.library.tools.definition.module.mining.IsEffectiveToolHook;
import slimeknights.tconstruct.library.tools.definition.module.mining.MiningSpeedToolHook;
import slimeknights.tconstruct.library.tools.helper.ModifierUtil;
import slimeknights.tconstruct.library.tools.helper.ToolBuildHandler;
import slimeknights.tconstruct.library.tools.helper.ToolDamageUtil;
import slimeknights.tconstruct.library.tools.helper.ToolHarvestLogic;
import slimeknights.tconstruct.library.tools.helper.TooltipUtil;
import slimeknights.tconstruct.library.tools.item.IModifiableDisplay;
import slimeknights.tconstruct.library.tools.nbt.IToolStackView;
import slimeknights.tconstruct.library.tools.nbt.StatsNBT;
import slimeknights.tconstruct.library.tools.nbt.ToolStack;
import slimeknights.tconstruct.library.tools.stat.ToolStats;
import slimeknights.tconstruct.tools.TinkerToolActions;

import sweetmagic.api.iitem.IMagic;
import sweetmagic.api.iitem.IPorch;
import sweetmagic.api.iitem.IWand;
import sweetmagic.api.iitem.info.MagicInfo;
import sweetmagic.api.iitem.info.PlayerInfo;
import sweetmagic.api.iitem.info.WandInfo;
import sweetmagic.init.ItemInit;
import sweetmagic.init.PotionInit;
import sweetmagic.init.SoundInit;
import sweetmagic.init.item.magic.RankUpMagic;
import sweetmagic.init.item.magic.SMWand;

/**
 * 可强化的魔法棍类
 * 继承自SweetMagicCore的SMWand类，添加工具强化系统
 */
public class ModifiableSMWand extends SMWand implements IModifiableDisplay {
    /**
     * Definition handed to the tool library when initializing or verifying tool data, building the
     * render stack, naming the item and choosing tooltip hide flags.
     */
    private final ToolDefinition toolDefinition;
    /**
     * Stack limit from the constructor; getMaxStackSize returns it only while the stack's m_41768_
     * check is false and returns 1 otherwise.
     */
    private final int maxStackSize;

    /**
     * Display stack cached per item instance and filled by getRenderTool on its first call.
     */
    protected ItemStack toolForRendering;
    //===== 常量定义 =====
    private static final int DEFAULT_WAND_TIER_INT = 5; //默认等级
    /**
     * Besides going to the superclass, this is the base that tool durability is added to in
     * getDurabilityBackedMaxMF, so a tool with 500 durability gets 100500 max MF.
     */
    private static final int DEFAULT_MAX_MF = 100000; //最大魔法值
    private static final int DEFAULT_SLOT_COUNT = 40; //默认槽位数量
    private static final String WAND_ITEM_NAME = "modifiable_sm_wand"; //魔法棍物品名称
    private static final Tier DEFAULT_WAND_TIER = new Tier() {
        @Override
        public int m_6609_() {
            return 1000; // 耐久
        }

        @Override
        public float m_6624_() {
            return 8f; // 挖掘速度
        }

        @Override
        public float m_6631_() {
            return 0f; // 攻击伤害加成
        }

        @Override
        public int m_6604_() {
            return 2; // 挖掘等级
        }

        @Override
        public int m_6601_() {
            return 10; // 附魔能力
        }

        @Override
        public @NotNull Ingredient m_6282_() {
             return Ingredient.m_43929_(Items.f_42585_); // 修复材料
        }
    };
    
    // ==================== 经验系统参数 ====================
    private static final int MAX_LEVEL = 100000; // 最大等级
    /**
     * Exp cost of level 1 and the constant part of every threshold in getNeedExp.
     */
    private static final double BASE_EXP = 100.0;        // 基础经验
    private static final double GROWTH_FACTOR = 1.15;    // 增长因子
    /**
     * Multiplier on the natural log of the level in getNeedExp.
     */
    private static final double SCALING_FACTOR = 1000.0;  // 缩放因子
    /**
     * The superclass receives the fixed name, tier 5, 100000 MF and 40 slots, and the other two
     * values are kept for the tool-library calls.
     */
    public ModifiableSMWand(ToolDefinition toolDefinition, int maxStackSize) {
        super(WAND_ITEM_NAME, DEFAULT_WAND_TIER_INT, DEFAULT_MAX_MF, DEFAULT_SLOT_COUNT);
        this.toolDefinition = toolDefinition;
        this.maxStackSize = maxStackSize;
    }

    @NotNull
    @Override
    public ToolDefinition getToolDefinition() {
        return toolDefinition;
    }
    //获取渲染工具
    @Override
    @OnlyIn(Dist.CLIENT)
    @NotNull
    public ItemStack getRenderTool() {
        // Once this field is set it is returned as is, so the render stack is built at most once
        // per item instance.
        if (toolForRendering == null) {
            // if we have a valid world, populate the tool to render
            // if not the tool will be built later, once the client world loads
            if (LogicalSidedProvider.CLIENTWORLD.get(LogicalSide.CLIENT).isPresent()) {
                toolForRendering = ToolBuildHandler.buildToolForRendering(this, getToolDefinition());
            } else {
                toolForRendering = ItemStack.f_41583_;
            }
        }
        return toolForRendering != null ? toolForRendering : ItemStack.f_41583_;
    }
    
    /**
     * 获取属性修饰
     */
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Wraps the stack as a tool view so both overloads answer from the same held-attribute
        // hook.
        return getAttributeModifiers(ToolStack.from(stack), slot);
    }

    /**
     * 获取属性修饰（工具堆叠视图版本）
     */
    @NotNull
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(@NotNull IToolStackView tool, @NotNull EquipmentSlot slot) {
        return AttributesModifierHook.getHeldAttributeModifiers(tool, slot);
    }

    //获取最大堆叠
    @Override
    public int getMaxStackSize(ItemStack stack) {
        return stack.m_41768_() ? 1 : this.maxStackSize;
    }

    //是否可附魔
    @Override
    public boolean m_8120_(@NotNull ItemStack stack) {
        // Every stack counts as enchantable; which enchantments the table may apply is filtered in
        // canApplyAtEnchantingTable.
        return true;
    }

    @Override
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        return super.isBookEnchantable(stack, book);
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Rejects the five armor categories outright and leaves every other category to the
        // superclass check.
        return enchantment.f_44672_ != EnchantmentCategory.ARMOR &&
               enchantment.f_44672_ != EnchantmentCategory.ARMOR_HEAD &&
               enchantment.f_44672_ != EnchantmentCategory.ARMOR_CHEST &&
               enchantment.f_44672_ != EnchantmentCategory.ARMOR_LEGS &&
               enchantment.f_44672_ != EnchantmentCategory.ARMOR_FEET &&
               super.canApplyAtEnchantingTable(stack, enchantment);
    }

    //获取附魔等级
    @Override
    public int getEnchantmentLevel(ItemStack stack, Enchantment enchantment) {
        // Single-level lookups and the full map in getAllEnchantments both go through
        // EnchantmentModifierHook, so the two answers come from the same data.
        return EnchantmentModifierHook.getEnchantmentLevel(stack, enchantment);
    }

    /**
     * Gets all the enchantments on the item from its tool data
     */
    @Override
    public Map<Enchantment, Integer> getAllEnchantments(ItemStack stack) {
        return EnchantmentModifierHook.getAllEnchantments(stack);
    }
    //获取初始能力
    @Nullable
    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // Each stack gets a tool capability provider, so capabilities are resolved through the
        // tool system.
        return new ToolCapabilityProvider(stack);
    }
    /**
     * Ensures the given compound tag has all required fields when the stack is initialized
     */
    @Override
    public void m_142312_(@NotNull CompoundTag nbt) {
        // Runs on stack initialization so the tag holds the fields the tool definition requires
        // before other callbacks read it.
        ToolStack.verifyTag(this, nbt, getToolDefinition());
    }

    /**
     * Called when the player crafts the tool to redirect to our modifiable system
     */
    @Override
    public void m_7836_(@NotNull ItemStack stack, @NotNull Level worldIn, @NotNull Player playerIn) {
        // Tool data is initialized before the superclass crafted callback runs, so that callback
        // sees a complete tool tag.
        ToolStack.ensureInitialized(stack, getToolDefinition());
        super.m_7836_(stack, worldIn, playerIn);
    }

    /**
     * Gets the rarity of this tool
     */
    @Override
    public @NotNull Rarity m_41460_(@NotNull ItemStack stack) {
        // A stored rarity past the end of the enum is clamped to the last entry; with the four
        // vanilla rarities, a value of 7 selects index 3.
        int rarity = ModifierUtil.getVolatileInt(stack, RarityModule.RARITY);
        return Rarity.values()[Math.min(rarity, Rarity.values().length - 1)];
    }

    /**
     * Determines if this tool has a custom entity
     */
    @Override
    public boolean hasCustomEntity(ItemStack stack) {
        // Whether the dropped entity is replaced is decided by the indestructible-entity helper,
        // and createEntity builds that replacement.
        return IndestructibleItemEntity.hasCustomEntity(stack);
    }

    /**
     * Creates the custom entity for this tool when it is tossed into the world
     */
    @Override
    public Entity createEntity(Level world, Entity original, ItemStack stack) {
        return IndestructibleItemEntity.createFrom(world, original, stack);
    }

    //==================== 基础游戏行为覆盖 ====================

    /**
     * Gets the mining speed from the tool's modifiers.
     */
    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        // Initialization comes first so a stack crafted without tool data still reports stat-based
        // mining speed.
        ToolStack.ensureInitialized(stack, getToolDefinition());
        return MiningSpeedToolHook.getDestroySpeed(stack, state);
    }

    /**
     * 魔法掌握强化减少魔力消耗
     */
    @Override
    public int getCostMF(Player player, ItemStack stack, MagicInfo magicInfo) {
        // Only the first MagicMasteryModifier in the list is applied; its reduction is subtracted
        // and the result floored at 0, so a base of 300 with a 350 reduction costs 0.
        int baseCost = super.getCostMF(player, stack, magicInfo);
        ToolStack toolStack = getInitializedToolStack(stack);
        int cost = baseCost;

        for (ModifierEntry entry : toolStack.getModifierList()) {
            if (entry.getModifier() instanceof MagicMasteryModifier mastery) {
                cost = Math.max(0, cost - mastery.getManaReduction(toolStack, entry));
                break;
            }
        }

        return cost;
    }

    @Override
    public int getMF(ItemStack stack) {
        // Tool data is initialized before the modifier store is read, so a fresh stack has a
        // defined MF value.
        ToolStack toolStack = getInitializedToolStack(stack);
        int value = MagiaFluxModifier.getMF(toolStack);
        // 旧 NBT 中的魔力值更高时迁移过来
        int legacy = getNBT(stack).m_128451_("mf");
        // A larger value in the old "mf" NBT key is moved into the modifier; the value is then
        // re-read because the modifier may store less than it was given.
        if (legacy > value) {
            MagiaFluxModifier.setMF(toolStack, legacy);
            value = MagiaFluxModifier.getMF(toolStack);
        }
        // Writing the result back on every read keeps the NBT equal to the modifier value, which
        // also means the migration above cannot repeat once done.
        getNBT(stack).m_128405_("mf", value);
        return value;
    }

    @Override
    public void setMF(ItemStack stack, int mf) {
        ToolStack toolStack = getInitializedToolStack(stack);
        MagiaFluxModifier.setMF(toolStack, mf);
        // Mirrors the value the modifier actually kept, not the raw argument, so any limit the
        // modifier applies also reaches the NBT.
        getNBT(stack).m_128405_("mf", MagiaFluxModifier.getMF(toolStack));
    }

    @Override
    public boolean canUseMagic(ItemStack stack, int mf) {
        // Reads through getMF, so the legacy migration and NBT sync happen as part of this check.
        return getMF(stack) >= mf;
    }

    @Override
    public int setMF(Player player, ItemStack stack, MagicInfo magicInfo) {
        // Only computes the MF left after this spell's cost, floored at 0, without storing it; 120
        // MF with a cost of 150 gives 0.
        return Math.max(0, getMF(stack) - getCostMF(player, stack, magicInfo));
    }

    @Override
    public int getRecastTime(Player player, ItemStack stack, MagicInfo info) {
        // The first MagicMasteryModifier scales the cooldown by (1 - boost), truncates it and
        // keeps at least 1 tick; a base of 40 with a boost of 0.25 gives 30.
        int baseTime = super.getRecastTime(player, stack, info);
        ToolStack toolStack = getInitializedToolStack(stack);
        int recastTime = baseTime;

        for (ModifierEntry entry : toolStack.getModifierList()) {
            if (entry.getModifier() instanceof MagicMasteryModifier mastery) {
                float speedBoost = mastery.getCastingSpeedBoost(toolStack, entry);
                recastTime = Math.max(1, (int)(recastTime * (1.0f - speedBoost)));
                break;
            }
        }

        // The long value from m_46467_ is clamped to Integer.MAX_VALUE before the cast so the int
        // passed to both modifiers cannot wrap negative; the circuit adjustment runs before the
        // roulette adjustment.
        int now = (int) Math.min(Integer.MAX_VALUE, player.m_9236_().m_46467_());
        recastTime = SpellCircuitModifier.modifyRecastTime(toolStack, info.magic(), now, recastTime);
        return InverseRouletteModifier.modifyRecastTime(toolStack, now, recastTime);
    }

    @Override
    public void magicAction(PlayerInfo playerInfo, WandInfo wandInfo, MagicInfo magicInfo) {
        // Keeps the superclass order of pre-check, action and after-step, and stops before
        // onAction when the pre-check fails.
        if (!magicActionBeforeCheck(playerInfo, wandInfo, magicInfo)) return;

        boolean success = onAction(playerInfo, wandInfo, magicInfo);
        magicActionAfter(playerInfo, wandInfo, magicInfo, success);

        // Only successful server-side casts with a spell notify the two modifiers, and the cost
        // they get is recomputed through getCostMF, so it includes the mastery reduction.
        if (success && !playerInfo.client() && magicInfo.magic() != null) {
            ToolStack toolStack = getInitializedToolStack(wandInfo.stack());
            int paidCost = getCostMF(playerInfo.player(), wandInfo.stack(), magicInfo);
            SpellCircuitModifier.onSuccessfulCast(toolStack, playerInfo.player(), wandInfo.stack(), magicInfo.magic(), paidCost);
            InverseRouletteModifier.onSuccessfulCast(toolStack, playerInfo.player(), wandInfo.stack(), magicInfo.magic(), paidCost);
        }
    }

    @Override
    public boolean onAction(PlayerInfo playerInfo, WandInfo wandInfo, MagicInfo magicInfo) {
        IMagic magic = magicInfo.magic();

        // Returning before the push means a null spell never opens a spell context, so the finally
        // block has nothing to clear.
        if (magic == null) {
            return false;
        }

        // The context is pushed before the spell runs and cleared in finally, so it covers only
        // this cast even if onItemAction throws.
        SweetMagicSpellSynergy.pushSpellContext(playerInfo.player(), wandInfo.stack(), magic);
        IToolStackView tool = null;
        boolean preparedPursuit = false;
        boolean success = false;
        try {
            if (!playerInfo.client()) {
                tool = SweetMagicSpellSynergy.getToolView(wandInfo.stack());
                // Domain spell preparation happens only off the client; on the client tool stays
                // null and preparedPursuit stays false, and each later use of tool is guarded by
                // one of those conditions.
                preparedPursuit = SpellCircuitModifier.prepareDomainSpell(tool, playerInfo.player(), magic);
            }

            success = magic.onItemAction(playerInfo, wandInfo, magicInfo);
            if (success && !playerInfo.client() && SpellCircuitModifier.isPresent(tool)) {
                SpellCircuitModifier.onDomainSpellSuccess(tool, playerInfo.player(), magic);
            }
            return success;
        } finally {
            // Because success is still false when onItemAction throws, a prepared domain spell is
            // cancelled on failure and on exceptions alike.
            if (!success && preparedPursuit) {
                SpellCircuitModifier.cancelPreparedDomainSpell(tool);
            }
            SweetMagicSpellSynergy.clearSpellContext();
        }
    }

    @Override
    public float getPower(float level) {
        // The sum of a linear term, a term capped at 5 and a term that shrinks with level and is
        // held in [0, 5.8]. Level 1 gives 0.2 + 0 + 5.8 = 6.0, and level 11 gives 2.2 + 2.55 +
        // 4.89 = 9.64 before the synergy adjustment.
        float basePower = level * 0.2f + Math.min((level - 1.0f) * 0.255f, 5.0f) +
                Math.min(Math.max(6.0f * (1.0f - (level - 1.0f) * 0.0185f), 0.0f), 5.8f);
        return SweetMagicSpellSynergy.modifyActiveSpellPower(basePower);
    }

    @Override
    public int getMaxMF(ItemStack stack) {
        ToolStack toolStack = getInitializedToolStack(stack);

        // The durability-backed value is the floor; a MagiaFlux maximum only counts when it is
        // larger. Durability 1000 gives 101000, so a MagiaFlux maximum of 150000 wins and one of
        // 80000 does not.
        int durabilityBackedMaxMF = getDurabilityBackedMaxMF(toolStack);
        if (MagiaFluxModifier.hasModifier(toolStack)) {
            return Math.max(durabilityBackedMaxMF, MagiaFluxModifier.getMaxMF(toolStack));
        }

        return durabilityBackedMaxMF;
    }

    /**
     * 默认魔力上限加上工具耐久
     */
    private int getDurabilityBackedMaxMF(ToolStack toolStack) {
        StatsNBT stats = toolStack.getStats();
        int maxDurability = stats.getInt(ToolStats.DURABILITY);
        return saturatedAdd(DEFAULT_MAX_MF, maxDurability);
    }

    private static int saturatedAdd(int left, int right) {
        // Negative durability counts as 0, and the sum is done in long so a very large durability
        // saturates at Integer.MAX_VALUE instead of wrapping.
        long result = (long) left + Math.max(0, right);
        return result > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) result;
    }

    private ToolStack getInitializedToolStack(ItemStack stack) {
        // Every MF, cost and cooldown path uses this helper, so each of them reads tool data that
        // has already been initialized.
        ToolStack.ensureInitialized(stack, getToolDefinition());
        return ToolStack.from(stack);
    }

    /**
     * Called when you right click with this item in hand
     */
    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        ToolStack.ensureInitialized(stack, getToolDefinition());
        ToolStack toolStack = ToolStack.from(stack);
        // When the m_6144_ check holds and the tool has the time-control trait, the use toggles
        // stardust time and never reaches the superclass cast.
        if (player.m_6144_() && StardustOathModifier.hasTimeControl(toolStack)) {
            // Only the non-client side toggles and sends the message; mode 2 selects the night
            // message and any other mode the day message.
            if (!world.m_5776_()) {
                int mode = StardustOathModifier.toggleStardustTime(toolStack, world);
                player.m_5661_(Component.m_237115_(mode == 2
                    ? "message.sweetmagictinker.stardust_time.night"
                    : "message.sweetmagictinker.stardust_time.day"), true);
                player.m_36335_().m_41524_(this, 40);
            }
            // Returning here, on both sides, keeps the superclass use flow from also running on
            // the same click.
            return InteractionResultHolder.m_19092_(stack, world.m_5776_());
        }

        return super.m_7203_(world, player, hand);
    }

    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext context) {
        ItemStack stack = context.m_43722_();
        // Only initialization is added before the superclass handles use on a block.
        ToolStack.ensureInitialized(stack, getToolDefinition());

        return super.m_6225_(context);
    }

    @Override
    public void m_5551_(@NotNull ItemStack stack, @NotNull Level level, @NotNull LivingEntity entity, int timeLeft) {
        ToolStack.ensureInitialized(stack, getToolDefinition());
        int adjustedTimeLeft = timeLeft;
        // Remaining time is converted to used ticks, adjusted by the synergy, then converted back.
        // With duration 72000 and timeLeft 71980, 20 ticks are used, and if the synergy returns
        // 30, the superclass gets 71970. Without a player and a magic item in the slot, timeLeft
        // passes through unchanged.
        if (entity instanceof Player player && !stack.m_41619_()) {
            ItemStack magicStack = getSlotItem(player, new WandInfo(stack));
            if (!magicStack.m_41619_() && magicStack.m_41720_() instanceof IMagic magic) {
                int duration = m_8105_(stack);
                int usedTicks = Math.max(0, duration - timeLeft);
                int modifiedTicks = SweetMagicSpellSynergy.modifyChargeTicks(stack, player, magic, usedTicks);
                adjustedTimeLeft = Math.max(0, duration - modifiedTicks);
            }
        }

        super.m_5551_(stack, level, entity, adjustedTimeLeft);
    }

    /**
     * Adds information to the tooltip
     */
    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        ToolStack.ensureInitialized(stack, getToolDefinition());
        // The tool library's lines come first, then the level stage lines, then the superclass
        // tooltip at the end.
        TooltipUtil.addInformation(this, stack, level, tooltip, SafeClientAccess.getTooltipKey(), flag);

        // 添加经验和等级信息
        if (!isCreativeWand()) {
            // Level data is read from the wand NBT, not from the tool data, because the same tag
            // is written by levelUpCheck.
            CompoundTag tags = getNBT(stack);
            int currentlevel = tags.m_128451_("level");
            int maxLevel = getMaxLevel();

            // 等级阶段显示
            String stage = getLevelStage(currentlevel);
            tooltip.add(Component.m_237110_("tooltip.sweetmagictinker.wand_stage", new Object[]{stage}).m_130940_(ChatFormatting.GOLD));

            // 已到达最大等级提示
            if (currentlevel >= maxLevel) {
                tooltip.add(Component.m_237115_("tooltip.sweetmagictinker.max_level").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
            }
        } else {
            // Creative wands show only this line instead of stage information.
            tooltip.add(Component.m_237115_("tooltip.sweetmagictinker.creative_wand").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        
        super.m_7373_(stack, level, tooltip, flag);
    }
    // ==================== 工具耐久与显示 ====================
    
    @Override
    public boolean isDamaged(ItemStack stack) {
        ToolStack.ensureInitialized(stack, getToolDefinition());
        ToolStack toolStack = ToolStack.from(stack);
        // The stack counts as damaged when tool damage is positive, when the tool is broken, or
        // when the superclass reports damage.
        return toolStack.getDamage() > 0 || toolStack.isBroken() || super.isDamaged(stack);
    }

     @Override
     public boolean m_41465_() {
         return true;
     }

    @Override
    public int getMaxDamage(ItemStack stack) {
        // The reported maximum and the current damage both come from the tool data, so durability
        // is judged by tool damage rather than by the superclass.
        return ToolDamageUtil.getFakeMaxDamage(stack);
    }

    @Override
    public int getDamage(ItemStack stack) {
        return ToolStack.from(stack).getDamage();
    }

    @Override
    public void setDamage(ItemStack stack, int damage) {
        ToolStack.from(stack).setDamage(damage);
    }

    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T damager, Consumer<T> onBroken) {
        // The tool utility applies the damage itself, and returning 0 means the caller adds no
        // further damage.
        ToolDamageUtil.handleDamageItem(stack, amount, damager, onBroken);
        return 0;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The durability bar is shown only on a single stack and only when the display hook allows
        // it.
        return stack.m_41613_() == 1 && DurabilityDisplayModifierHook.showDurabilityBar(stack);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        return DurabilityDisplayModifierHook.getDurabilityRGB(stack);
    }

    @Override
    public int m_142158_(ItemStack stack) {
        return DurabilityDisplayModifierHook.getDurabilityWidth(stack);
    }

    @Override
    public void m_6883_(ItemStack stack, Level world, Entity entity, int itemSlot, boolean isSelected) {
        super.m_6883_(stack, world, entity, itemSlot, isSelected);
        // The superclass tick runs first, then the held-modifier inventory ticks.
        InventoryTickModifierHook.heldInventoryTick(stack, world, entity, itemSlot, isSelected);
    }

    @Override
    public boolean isRepairable(@NotNull ItemStack stack) {
        // Both repair checks accept any stack, so whether a repair material fits is not decided
        // here.
        return true;
    }

    @Override
    public boolean m_6832_(@NotNull ItemStack toRepair, @NotNull ItemStack repair) {
        return true;
    }

    @Override
    public int getDefaultTooltipHideFlags(@NotNull ItemStack stack) {
        return TooltipUtil.getModifierHideFlags(getToolDefinition());
    }

    @Override
    public @NotNull Component m_7626_(@NotNull ItemStack stack) {
        // The display name comes from the tool name hook, which receives the definition and the
        // stack.
        return ToolNameHook.getName(getToolDefinition(), stack);
    }
    //交互行为处理
    
    /**
     * Performs a left click on an entity, handling any damage cancel logic
     */
    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) {
        // Stacks of more than one item return true, which cancels the attack without running
        // modifier hooks.
        if (stack.m_41613_() > 1) {
            return true;
        }
        ToolStack.ensureInitialized(stack, getToolDefinition());
        return EntityInteractionModifierHook.leftClickEntity(stack, player, target);
    }
    
    /**
     * Handles breaking a block, called both from client and server. Return true to prevent further processing.
     */
    @Override
    public boolean onBlockStartBreak(ItemStack stack, BlockPos pos, Player player) {
        // Stacks of more than one item return true to stop further break processing; a single
        // stack lets the harvest logic decide.
        return stack.m_41613_() > 1 || ToolHarvestLogic.handleBlockBreak(stack, pos, player);
    }

    /**
     * Called when a block is broken to damage the tool
     */
    @Override
    public boolean m_6813_(ItemStack stack, Level worldIn, BlockState state, BlockPos pos, LivingEntity entityLiving) {
        // Block-break damage and its side effects are handled entirely by the harvest logic.
        return ToolHarvestLogic.mineBlock(stack, worldIn, state, pos, entityLiving);
    }

    @Override
    public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) {
        // only if the tool can perform the disable shield action
        return this.canPerformAction(stack, TinkerToolActions.SHIELD_DISABLE);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) {
        // Only a single stack can perform tool actions, and canDisableShield inherits this rule.
        if (stack.m_41613_() != 1) {
            return false;
        }
        ToolStack.ensureInitialized(stack, getToolDefinition());
        return ModifierUtil.canPerformAction(ToolStack.from(stack), toolAction);
    }

    @Override
    public boolean isCorrectToolForDrops(@NotNull ItemStack stack, @NotNull BlockState state) {
        // As in canPerformAction, stacks of more than one item never count as effective for drops.
        if (stack.m_41613_() != 1) {
            return false;
        }
        ToolStack.ensureInitialized(stack, getToolDefinition());
        return IsEffectiveToolHook.isEffective(ToolStack.from(stack), state);
    }

    /**
     * The fixed cap of 100000 that levelUpCheck and the tooltip compare against.
     */
    public int getMaxLevel() {
        return MAX_LEVEL;
    }

    // 基于等级级别的经验需求算法
    public int getNeedExp(int nextLevel) {
        // A nextLevel of 1 or below costs 100, and any level above MAX_LEVEL returns
        // Integer.MAX_VALUE, so it can never be reached.
        if (nextLevel <= 1) {
            return (int)BASE_EXP;
        }

        if (nextLevel > MAX_LEVEL) {
            return Integer.MAX_VALUE;
        }

        // Otherwise the cost is 100 + 1000·ln(n) + 10n, raised to at least 100 + 50(n-1). For n=2
        // that is 813 against a floor of 150, and for n=100 it is 5705 against 5050; from n=122 on
        // the linear floor is larger.
        double level = (double)nextLevel;

        // 基础值
        double exp = BASE_EXP +
                // 对数部分：低等级轻微增长
                Math.log(level) * SCALING_FACTOR +
                // 线性部分：随等级缓慢增长
                level * 10;


        // 设置最小经验要求
        exp = Math.max(exp, (double)(BASE_EXP + (nextLevel - 1) * 50));

        // The result is capped at Integer.MAX_VALUE/2 before the cast.
        return (int) Math.min(exp, Integer.MAX_VALUE/2);
    }

    public int getAddExp(Player player, MagicInfo magicInfo) {

        try {
            IMagic magic = magicInfo.magic();
            ItemStack wandStack = IWand.getWand(player);
            // The level comes from the wand found through IWand.getWand, and an empty result
            // counts as level 1.
            int currentLevel = wandStack.m_41619_() ? 1 : getWandLevel(wandStack);

            int baseExp = 1;

            if (magic != null) {
                // One exp per 10 MF of spell cost, at least 1; a 250 MF spell gives 25 base exp.
                baseExp = Math.max(magic.getUseMF() / 10, 1);
            }

            // 根据等级调整经验倍率，低等级获得经验更多
            double multiplier = 1.0;
            // The level bands match getLevelStage up to 50000; above that the multiplier stays at
            // 1.5.
            if (currentLevel < 1000) {
                multiplier = 5.0;
            } else if (currentLevel < 10000) {
                multiplier = 3.0;
            } else if (currentLevel < 50000) {
                multiplier = 2.0;
            }else{
                multiplier = 1.5;
            }

            // 经验加成效果
            float addPower = 1.0F;

            try {
                // Any failure in the potion lookup is swallowed, so the bonus factor simply stays
                // where it was.
                addPower += getPotionLevel(player, PotionInit.increased_experience);
            } catch (Exception e) {

            }

            try {
                ItemStack leg = player.m_6844_(EquipmentSlot.LEGS);
                if (leg != null && leg.m_41720_() != null && !(magic instanceof RankUpMagic)) {
                    if (leg.m_41720_() instanceof IPorch) {
                        IPorch porch = (IPorch) leg.m_41720_();
                        // Each counted accessory adds 0.125 to the factor, and RankUpMagic spells
                        // skip this bonus.
                        addPower += 0.125F * porch.acceCount(leg, ItemInit.magicians_grobe, 8);
                    }
                }
            } catch (Exception e) {

            }

            // Truncated toward zero; 25 base exp × 5 × 1.25 = 156.25 gives 156.
            return (int)(baseExp * multiplier * addPower);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure prints the stack trace and grants no exp.
            return 0;
        }
    }

    public void levelUpCheck(Level world, Player player, ItemStack stack, int addExp, boolean isFirst) {
        // Creative wands never gain exp or levels.
        if (isCreativeWand()) return;

        CompoundTag tags = getNBT(stack);
        int level = tags.m_128451_("level");
        int exp = tags.m_128451_("exp");
        int maxLevel = getMaxLevel();

        // 已经是最大等级
        if (level >= maxLevel) {
            // 仍然检查进阶条件
            checkAdavanced(player, stack);
            return;
        }

        // 添加新经验
        int totalExp = exp + addExp;

        // 记录是否升级
        boolean leveledUp = false;

        // 循环检查是否能升级
        while (totalExp >= getNeedExp(level + 1) && level < maxLevel) {
            int needExp = getNeedExp(level + 1);
            totalExp -= needExp;
            level++;
            leveledUp = true;
        }

        // 更新数据
        tags.m_128405_("level", level);
        tags.m_128405_("exp", totalExp);

        // 检查进阶并播放升级音效
        if (leveledUp) {
            checkAdavanced(player, stack);

            // The level-up sound plays at most once per call, only when isFirst is set and the
            // level is not client side.
            if (isFirst && !world.m_5776_()) {
                playSound(world, player, SoundInit.LEVELUP, 0.0625F, 1.0F);
            }
        }
    }

    /**
     * Called by the tooltip with the stored level; 99000 and above, including the maximum of
     * 100000, falls into the last stage.
     */
    public String getLevelStage(int level) {
        // 按等级返回不同的阶段名称
        if (level < 1000) {
            return "新手魔法师";
        } else if (level < 10000) {
            return "初级魔法师";
        } else if (level < 50000) {
            return "中级魔法师";
        } else if (level < 80000) {
            return "高级魔法师";
        } else if (level < 99000) {
            return "大魔法师";
        } else {
            return "传奇魔法师";
        }
    }
}
