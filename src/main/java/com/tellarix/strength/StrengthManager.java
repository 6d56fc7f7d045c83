/*
 * Keeps a per-player strength count in strength.yml under "players.<uuid>.strength" and converts
 * it to and from tagged nether-star items. Every change goes through setStrength, which clamps the
 * value at zero and saves the whole file straight away. Caps, rewards and requirements are read
 * from the plugin's main config on each call, so config edits apply without recreating this
 * object. reload re-reads the data file and replaces the in-memory values.
 */
package com.tellarix.strength;

import com.tellarix.core.TellaRix;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StrengthManager {

    private final TellaRix plugin;
    private final File dataFile;
    private FileConfiguration dataConfig;

    public StrengthManager(TellaRix plugin) {
        this.plugin = plugin;
        // An empty file is created if none exists. If creation fails, a warning is logged and the
        // load below still runs.
        this.dataFile = new File(plugin.getDataFolder(), "strength.yml");
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create strength.yml");
            }
        }
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    private String path(UUID uuid) {
        return "players." + uuid.toString();
    }

    public int getStrength(UUID uuid) {
        // Players with no stored entry read as 0.
        return dataConfig.getInt(path(uuid) + ".strength", 0);
    }

    public void setStrength(UUID uuid, int amount) {
        // Negative amounts are stored as 0, and each call rewrites the file on disk.
        dataConfig.set(path(uuid) + ".strength", Math.max(0, amount));
        save();
    }

    public void addStrength(UUID uuid, int amount) {
        int current = getStrength(uuid);
        // A strength.max of zero or below, including the default of -1, means no cap. For example,
        // current 8 plus 5 with max 10 gives 13, which is capped to 10.
        int max = plugin.getConfig().getInt("strength.max", -1);
        int newVal = current + amount;
        if (max > 0) newVal = Math.min(newVal, max);
        setStrength(uuid, Math.max(0, newVal));
    }

    public boolean removeStrength(UUID uuid, int amount) {
        int current = getStrength(uuid);
        // This is all-or-nothing: a balance of 2 asked for 3 returns false and leaves the stored
        // value unchanged.
        if (current < amount) return false;
        setStrength(uuid, current - amount);
        return true;
    }

    /**
     * Slots other than 1 and 2 need 0, so hasRequiredStrength is always true for them.
     */
    public int getRequiredStrength(int abilitySlot) {
        if (abilitySlot == 1) return plugin.getConfig().getInt("strength.ability-1-required", 0);
        if (abilitySlot == 2) return plugin.getConfig().getInt("strength.ability-2-required", 3);
        return 0;
    }

    public boolean hasRequiredStrength(UUID uuid, int abilitySlot) {
        return getStrength(uuid) >= getRequiredStrength(abilitySlot);
    }

    public void onKill(Player killer, Player victim) {
        int gain = plugin.getConfig().getInt("strength.gain-on-kill", 1);
        addStrength(killer.getUniqueId(), gain);
    }

    public void onDeath(Player victim) {
        int loss = plugin.getConfig().getInt("strength.lose-on-death", 1);
        int min = plugin.getConfig().getInt("strength.minimum", 0);
        int current = getStrength(victim.getUniqueId());
        // The loss never takes the value below strength.minimum. For example, current 5, loss 2
        // and minimum 4 gives 4, while current 1, loss 1 and minimum 0 gives 0.
        int newVal = Math.max(min, current - loss);
        setStrength(victim.getUniqueId(), newVal);
    }

    public int withdraw(Player player, int amount) {
        int current = getStrength(player.getUniqueId());
        if (current < amount) return 0;
        removeStrength(player.getUniqueId(), amount);
        return amount;
    }

    public int deposit(Player player, int amount) {
        // Counting stops once amount is reached, so the result only tells whether there are enough
        // items, not how many the player holds.
        int itemCount = countStrengthItems(player, amount);
        if (itemCount < amount) {
            removeStrength(player.getUniqueId(), 0);
            return 0;
        }
        removeStrengthItems(player, amount);
        addStrength(player.getUniqueId(), amount);
        return amount;
    }

    private int countStrengthItems(Player player, int maxCount) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && isStrengthItem(item)) {
                count += item.getAmount();
                if (count >= maxCount) break;
            }
        }
        return count;
    }

    private void removeStrengthItems(Player player, int amount) {
        int remaining = amount;
        ItemStack[] contents = player.getInventory().getContents();
        // Items are taken from slots in inventory order, and the last stack touched is only partly
        // shrunk. For example, stacks of 2 and 5 with amount 4 leave the first empty and the
        // second at 3.
        for (int i = 0; i < contents.length && remaining > 0; i++) {
            if (contents[i] != null && isStrengthItem(contents[i])) {
                int take = Math.min(contents[i].getAmount(), remaining);
                contents[i].setAmount(contents[i].getAmount() - take);
                remaining -= take;
            }
        }
        // The edited array is written back so the stack changes take effect in the inventory.
        player.getInventory().setContents(contents);
    }

    public boolean isStrengthItem(ItemStack item) {
        if (item == null || item.getType() != Material.NETHER_STAR) return false;
        // Items are identified only by the byte tag under the plugin-namespaced key
        // "strength_item", so renamed stars still count and plain nether stars do not.
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.has(new NamespacedKey(plugin, "strength_item"), PersistentDataType.BYTE);
    }

    public ItemStack createStrengthItem(int amount) {
        ItemStack item = new ItemStack(Material.NETHER_STAR, amount);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("§c⚔ Strength"));
        meta.lore(List.of(
                Component.text("§7A fragment of your power."),
                Component.text("§7Use this to store Strength.")
        ));
        // This is the tag that isStrengthItem checks for.
        meta.getPersistentDataContainer().set(
                new NamespacedKey(plugin, "strength_item"),
                PersistentDataType.BYTE, (byte) 1
        );
        item.setItemMeta(meta);
        return item;
    }

    public void save() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save strength.yml");
        }
    }

    public void reload() {
        this.dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }
}
