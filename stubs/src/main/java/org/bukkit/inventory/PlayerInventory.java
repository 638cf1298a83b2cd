// Stand-in for Paper's (Bukkit) PlayerInventory: 36 storage slots that stack similar items up to 64.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    private final ItemStack[] contents = new ItemStack[36];

    public synchronized ItemStack[] getStorageContents() {
        ItemStack[] copy = new ItemStack[contents.length];
        for (int i = 0; i < contents.length; i++) {
            copy[i] = contents[i] == null ? null : contents[i].clone();
        }
        return copy;
    }

    public synchronized boolean containsAtLeast(ItemStack item, int amount) {
        // A null item throws here, where Bukkit gives false.
        int found = 0;
        for (ItemStack stack : contents) {
            if (item.isSimilar(stack)) {
                found += stack.getAmount();
            }
        }
        return found >= amount;
    }

    /**
     * Adds each item to similar stacks, then to empty slots; what does not fit is returned by
     * argument index.
     */
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            int amount = items[index].getAmount();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int slot = 0; slot < contents.length && amount > 0; slot++) {
                    if (pass == 0 ? items[index].isSimilar(contents[slot]) : contents[slot] == null) {
                        if (contents[slot] == null) {
                            contents[slot] = items[index].clone();
                            contents[slot].setAmount(0);
                        }
                        // Fills each stack to 64 whatever the item, where Bukkit stops at the
                        // item's own maximum stack size, such as 16 for ender pearls or 1 for
                        // tools.
                        int moved = Math.min(amount, 64 - contents[slot].getAmount());
                        contents[slot].setAmount(contents[slot].getAmount() + moved);
                        amount -= moved;
                    }
                }
            }
            if (amount > 0) {
                ItemStack rest = items[index].clone();
                rest.setAmount(amount);
                leftover.put(index, rest);
            }
        }
        return leftover;
    }

    /**
     * Removes the amount of each item from similar stacks; what was missing is returned.
     */
    public synchronized HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            int amount = items[index].getAmount();
            for (int slot = 0; slot < contents.length && amount > 0; slot++) {
                if (items[index].isSimilar(contents[slot])) {
                    int taken = Math.min(amount, contents[slot].getAmount());
                    contents[slot].setAmount(contents[slot].getAmount() - taken);
                    amount -= taken;
                    if (contents[slot].getAmount() == 0) {
                        contents[slot] = null;
                    }
                }
            }
            if (amount > 0) {
                ItemStack rest = items[index].clone();
                rest.setAmount(amount);
                leftover.put(index, rest);
            }
        }
        return leftover;
    }
}
