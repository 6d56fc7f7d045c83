// Stand-in for the Paper server API (no registry here serves it): 36 slots, stacks of up to 64.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {

    private static final int MAX_STACK = 64;

    /**
     * No armor or off-hand slots, unlike Paper.
     */
    private final ItemStack[] contents = new ItemStack[36];

    public ItemStack[] getContents() {
        return contents.clone();
    }

    /** Stacks of no items leave their slot empty. */
    public void setContents(ItemStack[] items) {
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = slot < items.length ? items[slot] : null;
            contents[slot] = item == null || item.getAmount() <= 0 ? null : item;
        }
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            int amount = item.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < contents.length && amount > 0; slot++) {
                    ItemStack stack = contents[slot];
                    if (pass == 0 ? !item.isSimilar(stack) : stack != null) {
                        continue;
                    }
                    if (stack == null) {
                        stack = contents[slot] = item.clone();
                        stack.setAmount(0);
                    }
                    // All types stack to 64 here; Paper uses each material's limit.
                    int put = Math.min(MAX_STACK - stack.getAmount(), amount);
                    stack.setAmount(stack.getAmount() + put);
                    amount -= put;
                }
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                leftOver.put(index, rest);
            }
        }
        return leftOver;
    }
}
