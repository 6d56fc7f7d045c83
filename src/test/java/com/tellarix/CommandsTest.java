/*
 * Checks the plug-in from the outside: the files written on enable, the power rolled on first join
 * and kept across a restart, the /power, /abilities, /ability and /strength commands with their
 * replies and refusals, tab completion, and Strength moving on a kill. Each test reads back either
 * the exact lines a player or the console was sent, or the saved YAML files. Players made with
 * joinWith have their power set directly after the join animation, so most tests start from a
 * known power.
 */
package com.tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Loading, joining, the commands and kills; quitting is tested with the abilities. */
class CommandsTest extends PluginHarness {

    @Test
    void enableWritesTheDataFilesAndRegistersPowersAndCommands() {
        // strength.yml exists right after load, before any player joins or gains Strength.
        assertTrue(new File(folder, "plugins/TellaRix/strength.yml").exists());
        // Rolled and assigned powers are saved under this section, keyed by player UUID, as later
        // tests read back.
        assertNotNull(dataFile("config.yml").getConfigurationSection("player-powers"));
        assertEquals(Set.of("MACE", "SPEAR", "LEGENDARY"), plugin.getPowerRegistry().getPowers().keySet());
        for (String command : List.of("ability", "abilities", "strength", "power")) {
            // The command name is passed as the failure message, so a failing assertion names the
            // command.
            assertNotNull(plugin.getCommand(command).getExecutor(), command);
        }
    }

    @Test
    void firstJoinCyclesThePowersThenSavesOneThatARestartKeeps() throws Exception {
        // Plain server.join, unlike joinWith, leaves the power to the plug-in's own first-join
        // roll.
        Player alice = server.join("Alice");
        // 50 ticks is the same wait joinWith uses for the join animation.
        tick(50);
        List<String> received = alice.getReceived();
        // The cycling starts by showing the three powers once each, in the order MACE, SPEAR,
        // LEGENDARY.
        assertEquals(List.of("action bar: ⚔ MACE...", "action bar: ⚔ SPEAR...", "action bar: ⚔ LEGENDARY..."), received.subList(0, 3));
        assertEquals(15, received.stream().filter(line -> line.startsWith("action bar:")).count());
        String power = plugin.getPowerRegistry().getPlayerPower(alice).getName();
        // The 16th line sent, index 15, is a title that starts with the rolled power's name; only
        // its start is checked.
        assertTrue(received.get(15).startsWith("title: " + power + " | "), received.get(15));
        assertTrue(received.contains("Power: " + power));
        // The roll is saved under player-powers and the player's UUID as soon as it is made.
        assertEquals(power, dataFile("config.yml").getString("player-powers." + alice.getUniqueId()));

        restart();
        Player again = server.join("Alice");
        tick(50);
        // After the restart the saved power is loaded, so the returning player gets no cycling and
        // no messages at all within 50 ticks.
        assertEquals(List.of(), again.getReceived());
        assertEquals(power, plugin.getPowerRegistry().getPlayerPower(again).getName());
    }

    @Test
    void powerShowsThePowerStrengthAndReadiness() {
        Player alice = joinWith("Alice", "MACE");
        assertEquals(List.of("-------------------------", "⚔ YOUR POWER", "Power: MACE", "Strength: 0",
            "Ability 1: READY", "Ability 2: LOCKED", "-------------------------"), type(alice, "/power"));
        // From the console, bare /power answers with the set/reset usage instead of a power panel.
        assertEquals(List.of("Usage: /power <set|reset> [player]"), console("/power"));
    }

    @Test
    void powerSetChangesAPlayersPowerAndTellsBoth() {
        Player alice = joinWith("Alice", "MACE");
        Player bob = joinWith("Bob", "MACE");
        alice.setOp(true);
        // Alice must be op for set; the name bob and the power spear match ignoring case, and the
        // reply uses the names Bob and SPEAR.
        assertEquals(List.of("✔ Set Bob's power to SPEAR"), type(alice, "/power set bob spear"));
        // Bob is told as well, and the change is both live and saved to config.yml.
        assertTrue(bob.getReceived().contains("⚔ Your power has been changed to SPEAR!"));
        assertEquals("SPEAR", plugin.getPowerRegistry().getPlayerPower(bob).getName());
        assertEquals("SPEAR", dataFile("config.yml").getString("player-powers." + bob.getUniqueId()));
    }

    @Test
    void powerSetAndResetRefuseMistakes() {
        Player alice = joinWith("Alice", "MACE");
        Player bob = joinWith("Bob", "MACE");
        // Bob is not op, so set is refused even with valid arguments.
        assertEquals(List.of("You don't have permission to use this command."), type(bob, "/power set Alice spear"));
        // The console may use set and reset, so these reach the argument checks: a missing power,
        // an unknown player, an unknown power, reset without a player, reset of an unknown player,
        // and an unknown subcommand, which gets the general usage.
        assertEquals(List.of("Usage: /power set <player> <mace|spear|legendary>"), console("/power set Bob"));
        assertEquals(List.of("Player not found."), console("/power set Nobody spear"));
        assertEquals(List.of("Invalid power. Options: mace, spear, legendary"), console("/power set Bob sword"));
        assertEquals(List.of("Usage: /power reset <player>"), console("/power reset"));
        assertEquals(List.of("Player not found."), console("/power reset Nobody"));
        assertEquals(List.of("Usage: /power <set|reset> [player]"), console("/power give Bob"));
        // None of the refused commands changed Alice's power.
        assertEquals("MACE", plugin.getPowerRegistry().getPlayerPower(alice).getName());
    }

    @Test
    void powerResetRemovesThePowerAndCooldownsSoTheNextJoinRollsAgain() {
        Player bob = joinWith("Bob", "SPEAR");
        // A cooldown long enough to still be running when the reset comes.
        plugin.getCooldownManager().setCooldown(bob, "spear-ability-1", 10_000);
        // Reset removes the live power, the player's cooldowns and the saved entry together.
        assertEquals(List.of("✔ Reset Bob's power."), console("/power reset Bob"));
        assertNull(plugin.getPowerRegistry().getPlayerPower(bob));
        assertFalse(plugin.getCooldownManager().isOnCooldown(bob, "spear-ability-1"));
        assertFalse(dataFile("config.yml").contains("player-powers." + bob.getUniqueId()));

        server.quit(bob);
        Player again = server.join("Bob");
        tick(50);
        // Rejoining after a reset runs the roll again, shown by the first cycling line, and ends
        // with a power.
        assertTrue(again.getReceived().contains("action bar: ⚔ MACE..."));
        assertTrue(plugin.getPowerRegistry().hasPower(again));
    }

    @Test
    void powerTabCompletesForAdminsOnly() {
        Player alice = joinWith("Alice", "MACE");
        Player bob = joinWith("Bob", "MACE");
        alice.setOp(true);
        // For an op, the first argument offers set then reset, the second online player names, and
        // the third lower-case power names; nothing is offered after reset's player.
        assertEquals(List.of("set", "reset"), server.tabComplete(alice, "/power "));
        assertEquals(List.of("Alice", "Bob"), server.tabComplete(alice, "/power set "));
        assertEquals(List.of("mace", "spear", "legendary"), server.tabComplete(alice, "/power set Bob "));
        assertEquals(List.of(), server.tabComplete(alice, "/power reset Bob "));
        // A player who is not op gets no completions for /power at all.
        assertEquals(List.of(), server.tabComplete(bob, "/power "));
    }

    @Test
    void abilitiesShowsWhichAreLocked() {
        Player alice = joinWith("Alice", "LEGENDARY");
        // Slot 2's locked line names the 3 Strength it needs.
        assertEquals(List.of("-------------------------", "⚔ ABILITIES — LEGENDARY", "Ability 1: UNLOCKED",
            "Ability 2: LOCKED (Need 3 Str)", "-------------------------"), type(alice, "/abilities"));
    }

    @Test
    void abilityCastsOnceThenWaitsForTheCooldown() {
        Player alice = joinWith("Alice", "SPEAR");
        mobAhead();
        // A successful cast sends nothing on the tick it is typed; its phase messages come later.
        assertEquals(List.of(), type(alice, "/ability 1"));
        // The running-ability check comes before the Strength check: Alice has 0 Strength, yet the
        // refusal names the running ability rather than the 3 Strength slot 2 needs.
        assertEquals(List.of("✖ You already have an active ability!"), type(alice, "/ability 2"));
        // 60 ticks is enough for the spear cast to finish in AbilitiesTest, but its cooldown is
        // still running.
        tick(60);
        List<String> received = type(alice, "/ability 1");
        assertEquals(1, received.size());
        // Only the prefix is checked; the remaining time follows it.
        assertTrue(received.get(0).startsWith("✖ Ability on cooldown for "), received.get(0));
    }

    @Test
    void abilityRefusesMistakes() {
        Player alice = joinWith("Alice", "MACE");
        // Carol joins without joinWith and no ticks pass, so she has no power yet.
        Player carol = server.join("Carol");
        // The console is refused because abilities need a player.
        assertEquals(List.of("Only players can use this command."), console("/ability 1"));
        assertEquals(List.of("Usage: /ability <1|2>"), type(alice, "/ability"));
        // A slot that is not a number and one outside 1 and 2 get the same reply.
        assertEquals(List.of("Invalid ability slot. Use 1 or 2."), type(alice, "/ability one"));
        assertEquals(List.of("Invalid ability slot. Use 1 or 2."), type(alice, "/ability 3"));
        // Slot 2 at Strength 0 is refused with the need and the current amount on two lines.
        assertEquals(List.of("✖ You need 3 Strength to use Ability 2.", "Current Strength: 0"), type(alice, "/ability 2"));
        assertEquals(List.of("✖ You don't have a power! Rejoin to get one."), type(carol, "/ability 1"));
        // None of the refused casts started an ability.
        assertFalse(plugin.hasActiveAbility(alice.getUniqueId()));
    }

    @Test
    void strengthShowsTheAmountAndWhatItUnlocks() {
        Player alice = joinWith("Alice", "MACE");
        plugin.getStrengthManager().setStrength(alice.getUniqueId(), 3);
        // At 3 Strength both slots show UNLOCKED.
        assertEquals(List.of("-------------------------", "⚔ STRENGTH", "Current Strength: 3", "Ability 1: UNLOCKED",
            "Ability 2: UNLOCKED", "-------------------------"), type(alice, "/strength"));
    }

    @Test
    void withdrawTurnsStrengthIntoItems() {
        Player alice = joinWith("Alice", "MACE");
        plugin.getStrengthManager().setStrength(alice.getUniqueId(), 5);
        assertEquals(List.of("✔ Withdrew 2 Strength."), type(alice, "/strength withdraw 2"));
        // withdraw with no amount takes 1.
        assertEquals(List.of("✔ Withdrew 1 Strength."), type(alice, "/strength withdraw"));
        // 5 minus 2 minus 1 leaves 2 saved under players, the UUID and strength; the default of -1
        // makes a missing key fail the check.
        assertEquals(2, dataFile("strength.yml").getInt("players." + alice.getUniqueId() + ".strength", -1));
        // Both withdrawals stack in the first slot as 3 marked nether stars, and the second slot
        // stays empty.
        ItemStack stars = alice.getInventory().getContents()[0];
        assertEquals(Material.NETHER_STAR, stars.getType());
        assertEquals(3, stars.getAmount());
        assertTrue(plugin.getStrengthManager().isStrengthItem(stars));
        assertNull(alice.getInventory().getContents()[1]);
    }

    @Test
    void withdrawAndDepositRefuseMistakes() {
        Player alice = joinWith("Alice", "MACE");
        plugin.getStrengthManager().setStrength(alice.getUniqueId(), 3);
        // A non-number, zero, more than is owned, a negative deposit, a deposit with no Strength
        // items held, and an unknown subcommand are each refused with one line.
        assertEquals(List.of("Invalid amount."), type(alice, "/strength withdraw many"));
        assertEquals(List.of("Amount must be positive."), type(alice, "/strength withdraw 0"));
        assertEquals(List.of("✖ Not enough Strength. Current: 3"), type(alice, "/strength withdraw 4"));
        assertEquals(List.of("Amount must be positive."), type(alice, "/strength deposit -1"));
        assertEquals(List.of("✖ Not enough Strength items in inventory."), type(alice, "/strength deposit"));
        assertEquals(List.of("Usage: /strength [withdraw|deposit] [amount]"), type(alice, "/strength give"));
        // 36 full stacks of plain stars fill the main inventory, and marked stars cannot join
        // them, so there is no room.
        ItemStack[] full = new ItemStack[36];
        Arrays.fill(full, new ItemStack(Material.NETHER_STAR, 64));
        alice.getInventory().setContents(full);
        assertEquals(List.of("✖ Not enough inventory space for 2 Strength."), type(alice, "/strength withdraw 2"));
        // The refused withdrawal kept all 3 Strength.
        assertEquals(3, plugin.getStrengthManager().getStrength(alice.getUniqueId()));
    }

    @Test
    void depositTurnsItemsBackIntoStrength() {
        Player alice = joinWith("Alice", "MACE");
        plugin.getStrengthManager().setStrength(alice.getUniqueId(), 3);
        type(alice, "/strength withdraw 3");
        // After withdrawing all 3, depositing 2 takes 2 of the 3 stars and raises Strength from 0
        // to 2.
        assertEquals(List.of("✔ Deposited 2 Strength."), type(alice, "/strength deposit 2"));
        assertEquals(2, plugin.getStrengthManager().getStrength(alice.getUniqueId()));
        assertEquals(1, alice.getInventory().getContents()[0].getAmount());
    }

    @Test
    void aKillMovesStrengthFromVictimToKiller() {
        Player alice = joinWith("Alice", "MACE");
        Player bob = joinWith("Bob", "MACE");
        plugin.getStrengthManager().setStrength(bob.getUniqueId(), 2);
        // Bob at 2 is killed by Alice: he drops to 1 and she rises from 0 to 1.
        bob.damage(20, alice);
        assertEquals(1, plugin.getStrengthManager().getStrength(bob.getUniqueId()));
        assertEquals(1, plugin.getStrengthManager().getStrength(alice.getUniqueId()));
        // His health reads 20 again right after the death.
        assertEquals(20, bob.getHealth());

        tick(20);
        // After 20 ticks Bob dies with no killer: he drops to 0 and Alice gains nothing.
        bob.damage(20, null);
        assertEquals(0, plugin.getStrengthManager().getStrength(bob.getUniqueId()));
        assertEquals(1, plugin.getStrengthManager().getStrength(alice.getUniqueId()));
    }
}
