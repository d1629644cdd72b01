// Stand-in for Tinkers' Construct's IndestructibleItemEntity: the dropped entity of a tool whose
// modifiers mark it indestructible (volatile flag tconstruct:indestructible); it takes no damage.
package slimeknights.tconstruct.library.tools;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import slimeknights.tconstruct.library.tools.helper.ModifierUtil;

public class IndestructibleItemEntity extends ItemEntity {
    public static final ResourceLocation INDESTRUCTIBLE_ENTITY = new ResourceLocation("tconstruct", "indestructible");

    public IndestructibleItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, x, y, z, stack);
    }

    public static boolean hasCustomEntity(ItemStack stack) {
        return ModifierUtil.getVolatileInt(stack, INDESTRUCTIBLE_ENTITY) != 0;
    }

    /** The replacement entity, or null to keep the original. */
    public static Entity createFrom(Level level, Entity original, ItemStack stack) {
        if (!hasCustomEntity(stack)) {
            return null;
        }
        IndestructibleItemEntity entity = new IndestructibleItemEntity(level, original.m_20185_(), original.m_20186_(), original.m_20189_(), stack);
        entity.m_20256_(original.m_20184_());
        return entity;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }
}
