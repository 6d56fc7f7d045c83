/*
 * Gives a random power to joining players who have none, after an action-bar roll, and drops a
 * quitting player's running ability. The result is chosen up front. A repeating task then runs
 * every 3 ticks and shows cycling names. On its final run it stores the choice, shows a title and
 * a chat summary, and stops itself. Until that final run the player still counts as having no
 * power.
 */
package com.tellarix.listener;

import com.tellarix.core.TellaRix;
import com.tellarix.core.Power;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerConnectionListener implements Listener {

    private final TellaRix plugin;

    /**
     * Parallel to POWER_DESCRIPTIONS by index. Each name must be a registered power name, or
     * getPower returns null at the end of the roll.
     */
    private static final List<String> POWER_NAMES = Arrays.asList(
        "MACE", "SPEAR", "LEGENDARY"
    );

    private static final List<String> POWER_DESCRIPTIONS = Arrays.asList(
        "§7The power of overwhelming force",
        "§7The power of speed and precision",
        "§7The power of legendary destruction"
    );

    public PlayerConnectionListener(TellaRix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        if (!plugin.getPowerRegistry().hasPower(player)) {
            assignPowerWithAnimation(player);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removing the entry also cancels the ability.
        plugin.removeActiveAbility(event.getPlayer().getUniqueId());
    }

    private void assignPowerWithAnimation(Player player) {
        int chosenIndex = (int) (Math.random() * POWER_NAMES.size());
        String chosenPower = POWER_NAMES.get(chosenIndex);
        String chosenDesc = POWER_DESCRIPTIONS.get(chosenIndex);

        AtomicInteger cycleCount = new AtomicInteger(0);
        // There are 15 name frames 3 ticks apart, and the result comes on the 16th run, 45 ticks
        // after join.
        int totalCycles = 15;
        int cycleDelay = 3;

        plugin.getServer().getScheduler().runTaskTimer(plugin, task -> {
            int count = cycleCount.getAndIncrement();

            if (count >= totalCycles) {
                task.cancel();

                // Saved first, so the lookup below and any later hasPower check see the new power.
                plugin.getPowerRegistry().setPlayerPower(player, chosenPower);
                Power power = plugin.getPowerRegistry().getPower(chosenPower);

                player.showTitle(Title.title(
                    Component.text("§c" + power.getDisplayName()),
                    Component.text(chosenDesc),
                    Title.Times.times(
                        Duration.ofMillis(500),
                        Duration.ofSeconds(3),
                        Duration.ofMillis(500)
                    )
                ));

                player.sendMessage("§8§m-----------------------------");
                player.sendMessage("§c⚔ TellaRix SMP");
                player.sendMessage("§fYour power has been selected!");
                player.sendMessage("§7");
                player.sendMessage("§fPower: §c" + power.getDisplayName());
                player.sendMessage("§7");
                player.sendMessage("§8§m-----------------------------");

                return;
            }

            // The shown name only rotates and is independent of the choice: count 14 gives index
            // 2, which is LEGENDARY.
            int displayIndex = count % POWER_NAMES.size();
            String cycleName = POWER_NAMES.get(displayIndex);

            player.sendActionBar(Component.text("§c⚔ §f" + cycleName + "..."));

        }, 0, cycleDelay);
    }
}
