package com.tellarix.listener;

import com.tellarix.core.TellaRix;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Moves Strength on player deaths: the victim loses some, and a player who killed them gains some.
 */
public class AbilityListener implements Listener {

    private final TellaRix plugin;

    public AbilityListener(TellaRix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        plugin.getStrengthManager().onDeath(victim);
        // Only another player gains; a death with no player killer, or a self-kill, just costs the
        // victim.
        if (killer != null && killer != victim) {
            plugin.getStrengthManager().onKill(killer, victim);
        }
    }
}
