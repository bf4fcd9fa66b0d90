/*
 * Turns iron held in a village storage into items, one request at a time, using count, consume and
 * insert helpers that walk the slots in order. Each request is checked against the iron present at
 * that moment.
 */
package net.jalrivia.nationmod.village;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.ItemStackHandler;

public class VillageProductionQueue {
    /**
     * Each request costs ironCost of the iron item and yields a single output item.
     */
    public enum Request {
        HELMET(5, Items.f_42468_),
        SWORD(2, Items.f_42383_),
        SHOVEL(1, Items.f_42384_),
        HOE(2, Items.f_42387_),
        PICKAXE(3, Items.f_42385_);

        public final int ironCost;
        public final Item output;

        Request(int ironCost, Item output) {
            this.ironCost = ironCost;
            this.output = output;
        }
    }

    public static void process(ItemStackHandler storage, List<Request> requests) {
        for (Request request : requests) {
            // Iron is recounted per request, so unaffordable requests are skipped while later
            // cheaper ones still run; e.g. with 4 iron, HELMET (5) is skipped, then SWORD (2) and
            // HOE (2) use it all.
            int ironAvailable = countItem(storage, Items.f_42416_);
            if (ironAvailable >= request.ironCost) {
                consumeItem(storage, Items.f_42416_, request.ironCost);
                insertItem(storage, new ItemStack(request.output));
            }
        }
    }

    public static int countItem(ItemStackHandler storage, Item item) {
        int count = 0;
        for (int i = 0; i < storage.getSlots(); i++) {
            ItemStack stack = storage.getStackInSlot(i);
            if (stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    public static void consumeItem(ItemStackHandler storage, Item item, int amount) {
        int remaining = amount;
        for (int i = 0; i < storage.getSlots() && remaining > 0; i++) {
            ItemStack stack = storage.getStackInSlot(i);
            if (stack.m_150930_(item)) {
                int count = Math.min(remaining, stack.m_41613_());
                // Stacks are shrunk in place, taking from the lowest slots first until the amount
                // is met.
                stack.m_41774_(count);
                remaining -= count;
            }
        }
    }

    public static void insertItem(ItemStackHandler storage, ItemStack stack) {
        for (int i = 0; i < storage.getSlots(); i++) {
            // The remainder from each slot is carried on to the next; whatever is left after the
            // last slot is not returned to the caller.
            stack = storage.insertItem(i, stack, false);
            if (stack.m_41619_()) {
                return;
            }
        }
    }
}
