/*
 * Serves both /abilities and /ability for players, reading every piece of state through the plugin
 * object given at construction. /abilities prints the player's power and whether their Strength
 * unlocks each of the two slots. /ability parses a slot of 1 or 2, then runs a fixed chain of
 * checks (no active ability, a power held, enough Strength, no cooldown) and calls the power's
 * matching activate method. Every path answers the sender and returns true, rejections included.
 */
package com.tellarix.commands;

import com.tellarix.core.TellaRix;
import com.tellarix.core.Power;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles player ability commands:
 * /ability 1   - Activate Ability 1
 * /ability 2   - Activate Ability 2
 * /abilities   - Show ability info
 */
public class AbilityCommand implements CommandExecutor {

    /**
     * Single route to the registry, Strength manager, cooldown manager and active-ability lookup
     * used by every check below.
     */
    private final TellaRix plugin;

    public AbilityCommand(TellaRix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                              String label, String[] args) {

        // Non-player senders are turned away first, since every later step needs a Player; the
        // pattern binds player for the rest of the method.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }

        // ── /abilities  → info command ────────────────────────
        if (command.getName().equalsIgnoreCase("abilities")) {
            // Matched by command name before any argument is read, so /abilities works with any
            // arguments while sharing this executor with /ability.
            showAbilities(player);
            return true;
        }

        // ── /ability <1|2> ────────────────────────────────────
        if (args.length < 1) {
            player.sendMessage("§cUsage: /ability <1|2>");
            return true;
        }

        int slot;
        try {
            slot = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            player.sendMessage("§cInvalid ability slot. Use 1 or 2.");
            return true;
        }

        // Text such as 3 or -1 parses fine, so this bound is still needed; only 1 and 2 map to an
        // activate method below.
        if (slot < 1 || slot > 2) {
            player.sendMessage("§cInvalid ability slot. Use 1 or 2.");
            return true;
        }

        // ── Check active ability ──────────────────────────────
        if (plugin.hasActiveAbility(player.getUniqueId())) {
            player.sendMessage("§c✖ You already have an active ability!");
            return true;
        }

        // ── Check player has a power ──────────────────────────
        Power power = plugin.getPowerRegistry().getPlayerPower(player);
        // The checks stop at the first failure, so a player who already has an active ability
        // never reaches the power, Strength or cooldown messages.
        if (power == null) {
            player.sendMessage("§c✖ You don't have a power! Rejoin to get one.");
            return true;
        }

        // ── Check strength requirement ────────────────────────
        if (!plugin.getStrengthManager().hasRequiredStrength(player.getUniqueId(), slot)) {
            int required = plugin.getStrengthManager().getRequiredStrength(slot);
            int current  = plugin.getStrengthManager().getStrength(player.getUniqueId());
            player.sendMessage("§c✖ You need " + required + " Strength to use Ability " + slot + ".");
            player.sendMessage("§7Current Strength: " + current);
            return true;
        }

        // ── Check cooldown ────────────────────────────────────
        String abilityName = power.getName().toLowerCase() + "-ability-" + slot;
        // The key joins the lower-cased power name and the slot, e.g. a power named Mace with slot
        // 2 gives mace-ability-2, so each slot of each power has its own timer.
        if (plugin.getCooldownManager().isOnCooldown(player, abilityName)) {
            // Integer division truncates, so a remaining value of 2500 shows as 2s and anything
            // under 1000 as 0s.
            long remaining = plugin.getCooldownManager().getRemaining(player, abilityName) / 1000;
            player.sendMessage("§c✖ Ability on cooldown for " + remaining + "s");
            return true;
        }

        // ── Activate ──────────────────────────────────────────
        if (slot == 1) {
            power.activateAbility1(player);
        } else {
            power.activateAbility2(player);
        }

        // Returning true stops Bukkit from also printing the usage text from plugin.yml.
        return true;
    }

    /**
     * Lock state here compares Strength with each slot's requirement directly, ignoring cooldowns
     * and active abilities; with no power it prints a short notice and stops.
     */
    private void showAbilities(Player player) {
        Power power = plugin.getPowerRegistry().getPlayerPower(player);

        if (power == null) {
            player.sendMessage("§8§m-------------------------");
            player.sendMessage("§c⚔ ABILITIES");
            player.sendMessage("§7You don't have a power yet.");
            player.sendMessage("§8§m-------------------------");
            return;
        }

        int str = plugin.getStrengthManager().getStrength(player.getUniqueId());
        int req1 = plugin.getStrengthManager().getRequiredStrength(1);
        int req2 = plugin.getStrengthManager().getRequiredStrength(2);

        player.sendMessage("§8§m-------------------------");
        player.sendMessage("§c⚔ ABILITIES — " + power.getDisplayName());
        player.sendMessage("§fAbility 1: " +
                (str >= req1 ? "§aUNLOCKED" : "§cLOCKED (Need " + req1 + " Str)"));
        player.sendMessage("§fAbility 2: " +
                (str >= req2 ? "§aUNLOCKED" : "§cLOCKED (Need " + req2 + " Str)"));
        player.sendMessage("§8§m-------------------------");
    }
}
