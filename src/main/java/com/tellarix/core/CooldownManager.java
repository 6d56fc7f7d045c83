/*
 * Tracks per-player ability cooldowns in memory as end timestamps in milliseconds. Each is keyed
 * by the player UUID and the ability name joined with a colon, and nothing is persisted.
 */
package com.tellarix.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class CooldownManager {

    private final TellaRix plugin;
    /**
     * Values are absolute end times; an expired entry stays until it is overwritten or cleared.
     */
    private final Map<String, Long> cooldowns = new HashMap<>();

    public CooldownManager(TellaRix plugin) {
        this.plugin = plugin;
    }

    private String key(UUID uuid, String ability) {
        return uuid.toString() + ":" + ability;
    }

    public boolean isOnCooldown(Player player, String ability) {
        Long end = cooldowns.get(key(player.getUniqueId(), ability));
        // The check is strictly less-than: a cooldown set at 1000 for 5000 ms ends at 6000 and is
        // already over at 6000.
        return end != null && System.currentTimeMillis() < end;
    }

    public long getRemaining(Player player, String ability) {
        Long end = cooldowns.get(key(player.getUniqueId(), ability));
        if (end == null) return 0;
        return Math.max(0, end - System.currentTimeMillis());
    }

    public void setCooldown(Player player, String ability, long durationMs) {
        cooldowns.put(key(player.getUniqueId(), ability), System.currentTimeMillis() + durationMs);
    }

    public void clearCooldown(Player player, String ability) {
        cooldowns.remove(key(player.getUniqueId(), ability));
    }

    public void clearAll(Player player) {
        String prefix = player.getUniqueId().toString() + ":";
        // The UUID-plus-colon prefix removes only this player's keys, across every ability.
        cooldowns.keySet().removeIf(k -> k.startsWith(prefix));
    }
}
