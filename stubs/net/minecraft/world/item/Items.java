// Stand-in for Minecraft (not the game): the items the mod names, looked up by id for the console.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

public class Items {
    static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    public static final Item AIR = new Item("air", 64);
    public static final Item f_42383_ = new Item("iron_sword", 1);
    public static final Item f_42384_ = new Item("iron_shovel", 1);
    public static final Item f_42385_ = new Item("iron_pickaxe", 1);
    public static final Item f_42387_ = new Item("iron_hoe", 1);
    public static final Item f_42407_ = new LeatherHelmet();
    public static final Item f_42416_ = new Item("iron_ingot", 64);
    public static final Item f_42468_ = new Item("iron_helmet", 1);
    public static final Item f_42476_ = new Item("golden_helmet", 1);
    public static final Item f_42616_ = new Item("emerald", 64);
    public static final Item f_42736_ = new Item("potion", 1);
    public static final Item FIRE_CHARGE = new Item("fire_charge", 64);

    private static class LeatherHelmet extends Item implements DyeableLeatherItem {
        LeatherHelmet() { super("leather_helmet", 1); }
    }

    /** The item for an id with or without the minecraft: prefix, or null. */
    public static Item byId(String id) { return BY_ID.get(id.contains(":") ? id : "minecraft:" + id); }
}
