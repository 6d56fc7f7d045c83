/*
 * Maps upper-cased power names to Power objects and caches each player's chosen power name by
 * UUID, backed by the plugin config under player-powers.<uuid>. Lookups fall back to the config
 * and cache any hit. Setting or removing a choice writes the config and saves it immediately. The
 * constructor preloads all stored choices, so the config must already be loaded when it runs.
 */
package com.tellarix.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class PowerRegistry {

    private final TellaRix plugin;
    private final Map<String, Power> powers = new HashMap<>();
    private final Map<UUID, String> playerPowers = new HashMap<>();

    public PowerRegistry(TellaRix plugin) {
        this.plugin = plugin;
        loadAllPowers();
    }

    public void register(Power power) {
        powers.put(power.getName().toUpperCase(), power);
    }

    public Power getPower(String name) {
        return powers.get(name.toUpperCase());
    }

    public Power getPlayerPower(Player player) {
        String name = playerPowers.get(player.getUniqueId());
        if (name == null) {
            name = plugin.getConfig().getString("player-powers." + player.getUniqueId().toString());
            if (name != null) {
                playerPowers.put(player.getUniqueId(), name);
            }
        }
        // Cached names can be in any case, because loadAllPowers stores them as written;
        // upper-casing here matches the registry keys.
        return name != null ? powers.get(name.toUpperCase()) : null;
    }

    public void setPlayerPower(Player player, String powerName) {
        playerPowers.put(player.getUniqueId(), powerName.toUpperCase());
        plugin.getConfig().set("player-powers." + player.getUniqueId().toString(), powerName.toUpperCase());
        plugin.saveConfig();
    }

    public void removePlayerPower(Player player) {
        playerPowers.remove(player.getUniqueId());
        plugin.getConfig().set("player-powers." + player.getUniqueId().toString(), null);
        plugin.saveConfig();
    }

    public void assignRandomPower(Player player) {
        String[] available = powers.keySet().toArray(new String[0]);
        // Picks uniformly among the registered names, so at least one power must be registered.
        String chosen = available[(int) (Math.random() * available.length)];
        setPlayerPower(player, chosen);
    }

    public boolean hasPower(Player player) {
        // The config check covers players who are not yet in the cache.
        return playerPowers.containsKey(player.getUniqueId()) ||
               plugin.getConfig().contains("player-powers." + player.getUniqueId().toString());
    }

    public Map<String, Power> getPowers() {
        return powers;
    }

    private void loadAllPowers() {
        for (String key : plugin.getConfig().getConfigurationSection("player-powers").getKeys(false)) {
            String powerName = plugin.getConfig().getString("player-powers." + key);
            if (powerName != null) {
                playerPowers.put(UUID.fromString(key), powerName);
            }
        }
    }
}
