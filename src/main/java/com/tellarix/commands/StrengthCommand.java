/*
 * Lets a player read their Strength and move it between the Strength manager and inventory items.
 * /strength prints the current value and which ability slots it unlocks. withdraw turns Strength
 * into items and deposit turns items back into Strength, both with a default amount of 1. Withdraw
 * charges only for the items that actually fit, using the leftovers Bukkit's addItem returns.
 * Non-player senders are turned away, since every path needs a Player.
 */
package com.tellarix.commands;

import com.tellarix.core.TellaRix;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles /strength command.
 * Lets players check, withdraw and deposit Strength.
 *
 * /strength                - Show current strength
 * /strength withdraw [amt] - Convert strength to item (default 1)
 * /strength deposit [amt]  - Deposit strength items (default 1)
 */
public class StrengthCommand implements CommandExecutor {

    private final TellaRix plugin;

    public StrengthCommand(TellaRix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                              String label, String[] args) {

        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }

        // ── /strength - Show info ─────────────────────────────
        if (args.length == 0) {
            showStrength(player);
            return true;
        }

        // Lower-casing accepts WITHDRAW or Deposit; any other word gets the usage line.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "withdraw" -> handleWithdraw(player, args);
            case "deposit" -> handleDeposit(player, args);
            default -> player.sendMessage("§cUsage: /strength [withdraw|deposit] [amount]");
        }

        return true;
    }

    private void showStrength(Player player) {
        int str = plugin.getStrengthManager().getStrength(player.getUniqueId());
        boolean a1 = plugin.getStrengthManager().hasRequiredStrength(player.getUniqueId(), 1);
        boolean a2 = plugin.getStrengthManager().hasRequiredStrength(player.getUniqueId(), 2);

        player.sendMessage("§8§m-------------------------");
        player.sendMessage("§c⚔ STRENGTH");
        player.sendMessage("§fCurrent Strength: §c" + str);
        player.sendMessage("§fAbility 1: " + (a1 ? "§aUNLOCKED" : "§cLOCKED"));
        player.sendMessage("§fAbility 2: " + (a2 ? "§aUNLOCKED" : "§cLOCKED"));
        player.sendMessage("§8§m-------------------------");
    }

    private void handleWithdraw(Player player, String[] args) {
        // The default of 1 applies when no amount is given; non-numeric text aborts, and zero or
        // negative values are rejected below before any Strength is touched.
        int amount = 1;

        if (args.length > 1) {
            try {
                amount = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                player.sendMessage("§cInvalid amount.");
                return;
            }
        }

        if (amount <= 0) {
            player.sendMessage("§cAmount must be positive.");
            return;
        }

        int current = plugin.getStrengthManager().getStrength(player.getUniqueId());
        // Checked before any item is created, so a player with 3 Strength asking for 5 gets
        // nothing.
        if (current < amount) {
            player.sendMessage("§c✖ Not enough Strength. Current: " + current);
            return;
        }

        // Only the items that fit in the inventory are taken from Strength.
        int left = 0;
        // addItem returns the stacks that did not fit; summing their amounts gives how many items
        // stayed out of the inventory.
        for (ItemStack rest : player.getInventory().addItem(
                plugin.getStrengthManager().createStrengthItem(amount)
        ).values()) {
            left += rest.getAmount();
        }
        // Only the placed part is charged: asking for 10 with room for 6 leaves 4, so withdraw
        // gets 6 and both messages below are sent; with no room at all, withdraw gets 0 and only
        // the space message shows.
        plugin.getStrengthManager().withdraw(player, amount - left);

        if (left < amount) {
            player.sendMessage("§a✔ Withdrew " + (amount - left) + " Strength.");
        }
        if (left > 0) {
            player.sendMessage("§c✖ Not enough inventory space for " + left + " Strength.");
        }
    }

    private void handleDeposit(Player player, String[] args) {
        int amount = 1;

        // Parsing and validation mirror withdraw, so deposit has the same default of 1 and the
        // same rejections.
        if (args.length > 1) {
            try {
                amount = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                player.sendMessage("§cInvalid amount.");
                return;
            }
        }

        if (amount <= 0) {
            player.sendMessage("§cAmount must be positive.");
            return;
        }

        // The manager returns how many items it actually took; the message reports that count
        // rather than the requested amount, and 0 means none were found.
        int deposited = plugin.getStrengthManager().deposit(player, amount);

        if (deposited == 0) {
            player.sendMessage("§c✖ Not enough Strength items in inventory.");
            return;
        }

        player.sendMessage("§a✔ Deposited " + deposited + " Strength.");
    }
}
