// Stand-in for Minecraft's RelativeMovement: the position/rotation parts a teleport gives as offsets.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}
