// Stand-in for Minecraft (not the game): the potions the mod names.
package net.minecraft.world.item.alchemy;

public class Potions {
    public static final Potion f_43599_ = new Potion("water");
}
