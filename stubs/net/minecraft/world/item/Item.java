// Stand-in for Minecraft (not the game): an item kind.
package net.minecraft.world.item;

/**
 * Each item adds itself to Items under its minecraft: id when constructed, unlike Minecraft, where
 * items are registered through a registry.
 */
public class Item {
    private final String id;
    private final int maxStackSize;

    public Item(String id, int maxStackSize) {
        this.id = "minecraft:" + id;
        this.maxStackSize = maxStackSize;
        Items.BY_ID.put(this.id, this);
    }

    public String getId() { return id; }
    public int getMaxStackSize() { return maxStackSize; }
    @Override public String toString() { return id; }
}
