package com.tellarix.util;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Creates vanilla items with custom model data.
 *
 * Mace:
 *   - Vanilla mace with custom model data 10001
 *
 * Spear:
 *   - Vanilla trident with custom model data 10001
 *
 * Ability Item:
 *   - Vanilla ender pearl with custom model data 10001
 */
public class CustomItems {

    // Custom model data IDs
    public static final int GIANT_MACE_MODEL = 10001;
    /**
     * All three items share the same model ID; they are told apart by their base material.
     */
    public static final int GIANT_SPEAR_MODEL = 10001;
    public static final int VOID_ORB_MODEL = 10001;

    public static ItemStack giantMace() {
        return createWithModel(Material.MACE, GIANT_MACE_MODEL);
    }

    public static ItemStack giantSpear() {
        return createWithModel(Material.TRIDENT, GIANT_SPEAR_MODEL);
    }

    public static ItemStack voidOrb() {
        return createWithModel(Material.ENDER_PEARL, VOID_ORB_MODEL);
    }

    /**
     * Creates an item with custom model data.
     * @param material        vanilla material base
     * @param customModelData CustomModelData ID
     */
    public static ItemStack createWithModel(Material material, int customModelData) {
        // Always creates a stack of one.
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Only sets the model ID; name, lore and other metadata stay vanilla.
        meta.setCustomModelData(customModelData);
        item.setItemMeta(meta);
        return item;
    }
}
