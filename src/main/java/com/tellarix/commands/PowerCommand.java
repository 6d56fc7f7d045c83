/*
 * Handles /power. With no arguments, a player sees their own power, their Strength and whether
 * each ability slot meets its Strength requirement. Holders of tellarix.admin can use set and
 * reset to change another online player's power. Set checks the requested name against the power
 * registry before assigning it, and reset removes the power and clears that player's cooldowns.
 * Tab completion offers subcommands, online player names and power names, gated by the same
 * permission.
 */
package com.tellarix.commands;

import com.tellarix.core.TellaRix;
import com.tellarix.core.Power;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles the /power command.
 *
 * /power                                      - Show own power
 * /power set <player> <mace|spear|legendary>  - Admin only
 * /power reset <player>                       - Admin only
 */
public class PowerCommand implements CommandExecutor, TabCompleter {

    /**
     * Gives access to the power registry, Strength manager and cooldown manager used by the
     * handlers.
     */
    private final TellaRix plugin;

    public PowerCommand(TellaRix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                              String label, String[] args) {

        // ── /power (no args) → show player's own power ────────
        if (args.length == 0) {
            // This branch sits before the permission check, so any player may view their own
            // power; a console sender has no power to show and gets the usage line.
            if (sender instanceof Player player) {
                showPower(player);
            } else {
                sender.sendMessage("§cUsage: /power <set|reset> [player]");
            }
            return true;
        }

        // ── Admin only ────────────────────────────────────────
        if (!sender.hasPermission("tellarix.admin")) {
            sender.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        // Lower-casing lets SET or Reset match; the words after it are positional, player second
        // and power third.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "set" -> handleSet(sender, args);
            case "reset" -> handleReset(sender, args);
            default -> sender.sendMessage("§cUsage: /power <set|reset> [player]");
        }

        return true;
    }

    /**
     * Unlike /abilities, a player with no power still gets the Strength and slot lines, and READY
     * reflects Strength alone, not cooldowns.
     */
    private void showPower(Player player) {
        Power power = plugin.getPowerRegistry().getPlayerPower(player);
        int str = plugin.getStrengthManager().getStrength(player.getUniqueId());

        player.sendMessage("§8§m-------------------------");
        player.sendMessage("§c⚔ YOUR POWER");
        if (power != null) {
            player.sendMessage("§fPower: §c" + power.getDisplayName());
        } else {
            player.sendMessage("§fPower: §7None");
        }
        player.sendMessage("§fStrength: §c" + str);

        boolean a1 = plugin.getStrengthManager().hasRequiredStrength(player.getUniqueId(), 1);
        boolean a2 = plugin.getStrengthManager().hasRequiredStrength(player.getUniqueId(), 2);
        player.sendMessage("§fAbility 1: " + (a1 ? "§aREADY" : "§cLOCKED"));
        player.sendMessage("§fAbility 2: " + (a2 ? "§aREADY" : "§cLOCKED"));
        player.sendMessage("§8§m-------------------------");
    }

    private void handleSet(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /power set <player> <mace|spear|legendary>");
            return;
        }

        // Only a non-null result is acted on; null is reported as not found and nothing changes.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found.");
            return;
        }

        // Upper-casing turns mace into MACE for the registry lookup, and the same upper-cased key
        // is passed to setPlayerPower, so lookup and assignment use one form.
        String powerName = args[2].toUpperCase();
        Power power = plugin.getPowerRegistry().getPower(powerName);

        // An unknown name returns before setPlayerPower, leaving the target's current power
        // untouched.
        if (power == null) {
            sender.sendMessage("§cInvalid power. Options: mace, spear, legendary");
            return;
        }

        plugin.getPowerRegistry().setPlayerPower(target, powerName);

        sender.sendMessage("§a✔ Set " + target.getName() +
                "'s power to " + power.getDisplayName());

        target.sendMessage("§8§m-------------------------");
        target.sendMessage("§c⚔ Your power has been changed to " +
                power.getDisplayName() + "!");
        target.sendMessage("§8§m-------------------------");
    }

    private void handleReset(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /power reset <player>");
            return;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found.");
            return;
        }

        // The power is removed and clearAll is called on cooldowns together; no replacement power
        // is assigned here, which is why the target is told to rejoin.
        plugin.getPowerRegistry().removePlayerPower(target);
        plugin.getCooldownManager().clearAll(target);

        sender.sendMessage("§a✔ Reset " + target.getName() + "'s power.");
        target.sendMessage("§8§m-------------------------");
        target.sendMessage("§7Your power has been reset. Rejoin to get a new one.");
        target.sendMessage("§8§m-------------------------");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                      String label, String[] args) {
        // A new list is returned on every path; an empty one offers no suggestions.
        List<String> completions = new ArrayList<>();

        // args.length counts the word being typed, so 1 is the subcommand position; suggestions
        // are not narrowed by the partial text.
        if (args.length == 1) {
            if (sender.hasPermission("tellarix.admin")) {
                completions.addAll(List.of("set", "reset"));
            }
        } else if (args.length == 2 && sender.hasPermission("tellarix.admin")) {
            // Return online player names
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Names are offered after both set and reset, since both take a player as the
                // second word.
                completions.add(p.getName());
            }
        } else if (args.length == 3 && sender.hasPermission("tellarix.admin")) {
            // Power names follow only set; reset takes no third word, so it gets an empty list.
            if (args[0].equalsIgnoreCase("set")) {
                completions.addAll(List.of("mace", "spear", "legendary"));
            }
        }

        return completions;
    }
}
