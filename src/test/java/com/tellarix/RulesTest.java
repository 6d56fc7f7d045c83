/*
 * Exercises the plug-in's managers directly rather than through commands: cooldown expiry and
 * per-player clearing, power lookup and saved powers, Strength limits taken from the live config,
 * deposits from mixed inventories, and the animation engine's timelines on a bare weapon display.
 * Config values are set on plugin.getConfig() in the middle of a test, and the next manager call
 * already uses them.
 */
package com.tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellarix.animation.WeaponDisplay;
import com.tellarix.core.CooldownManager;
import com.tellarix.strength.StrengthManager;
import com.tellarix.util.CustomItems;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules that the commands and abilities rest on: cooldowns, powers, Strength and timelines. */
class RulesTest extends PluginHarness {

    @Test
    void cooldownsExpireAndClearPerPlayer() {
        Player alice = joinWith("Alice", "MACE");
        Player bob = joinWith("Bob", "MACE");
        CooldownManager cooldowns = plugin.getCooldownManager();
        // A negative duration leaves no cooldown, and getRemaining reports 0 rather than a
        // negative time.
        cooldowns.setCooldown(alice, "mace-ability-1", -1);
        assertFalse(cooldowns.isOnCooldown(alice, "mace-ability-1"));
        assertEquals(0, cooldowns.getRemaining(alice, "mace-ability-1"));

        cooldowns.setCooldown(alice, "mace-ability-1", 10_000);
        cooldowns.setCooldown(alice, "mace-ability-2", 10_000);
        cooldowns.setCooldown(bob, "mace-ability-1", 10_000);
        // clearAll removes both of Alice's keys but leaves Bob's same key running.
        cooldowns.clearAll(alice);
        assertFalse(cooldowns.isOnCooldown(alice, "mace-ability-1"));
        assertFalse(cooldowns.isOnCooldown(alice, "mace-ability-2"));
        assertTrue(cooldowns.isOnCooldown(bob, "mace-ability-1"));
    }

    @Test
    void powersMatchIgnoringCaseAndSavedOnesSurviveARestart() throws Exception {
        // Names match ignoring case, and both lookups return the same power object.
        assertSame(plugin.getPowerRegistry().getPower("MACE"), plugin.getPowerRegistry().getPower("mAcE"));
        Player alice = joinWith("Alice", "MACE");
        UUID id = alice.getUniqueId();
        // With the server stopped, the saved file is edited by hand and the power stored in lower
        // case.
        server.stop();
        File file = new File(folder, "plugins/TellaRix/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set("player-powers." + id, "spear");
        config.save(file);

        // start loads a fresh plug-in; the lower-case name is read as SPEAR and applied on join
        // with no ticks.
        start();
        Player again = server.join("Alice");
        assertTrue(plugin.getPowerRegistry().hasPower(again));
        assertEquals("SPEAR", plugin.getPowerRegistry().getPlayerPower(again).getName());
        // Removing the power clears it, so hasPower is false and getPlayerPower gives null.
        plugin.getPowerRegistry().removePlayerPower(again);
        assertFalse(plugin.getPowerRegistry().hasPower(again));
        assertNull(plugin.getPowerRegistry().getPlayerPower(again));
    }

    @Test
    void strengthRespectsBalanceCapAndMinimum() {
        Player alice = joinWith("Alice", "MACE");
        UUID id = alice.getUniqueId();
        StrengthManager strength = plugin.getStrengthManager();
        strength.setStrength(id, 2);
        // Removing more than the balance returns false and leaves the balance unchanged.
        assertFalse(strength.removeStrength(id, 3));
        assertEquals(2, strength.getStrength(id));

        // The cap applies at once: 2 plus 5 would be 7, held at the new strength.max of 4.
        plugin.getConfig().set("strength.max", 4);
        strength.addStrength(id, 5);
        assertEquals(4, strength.getStrength(id));

        // With a loss of 5 on death, 4 would fall to -1, but the minimum of 2 holds it at 2.
        plugin.getConfig().set("strength.minimum", 2);
        plugin.getConfig().set("strength.lose-on-death", 5);
        strength.onDeath(alice);
        assertEquals(2, strength.getStrength(id));
    }

    @Test
    void depositTakesStrengthItemsFromTheFirstStacksOnly() {
        Player alice = joinWith("Alice", "MACE");
        StrengthManager strength = plugin.getStrengthManager();
        ItemStack plainStar = new ItemStack(Material.NETHER_STAR, 5);
        // A nether star without the Strength marker is not a Strength item.
        assertFalse(strength.isStrengthItem(plainStar));
        // A plain stack of 5 first, then 2 and 3 marked stars: 5 marked in all.
        alice.getInventory().setContents(new ItemStack[] {plainStar, strength.createStrengthItem(2), strength.createStrengthItem(3)});

        // 6 is more than the 5 marked stars held, so nothing is taken and 0 is returned.
        assertEquals(0, strength.deposit(alice, 6));
        // Depositing 3 empties the stack of 2, then takes 1 of the 3; the plain stack keeps its 5
        // and Strength goes from 0 to 3.
        assertEquals(3, strength.deposit(alice, 3));
        ItemStack[] contents = alice.getInventory().getContents();
        assertEquals(5, contents[0].getAmount());
        assertNull(contents[1]);
        assertEquals(2, contents[2].getAmount());
        assertEquals(3, strength.getStrength(alice.getUniqueId()));
    }

    /**
     * A bare display holding the void orb at y 70, made without any ability, for the timeline
     * tests.
     */
    private WeaponDisplay display() {
        return WeaponDisplay.builder(server.getWorld(), CustomItems.voidOrb())
            .location(new Location(server.getWorld(), 0, 70, 0)).build();
    }

    @Test
    void timelinesWaitThenRunStepsThenComplete() {
        List<String> done = new ArrayList<>();
        plugin.getAnimationEngine().animate(display())
            .thenWait(5)
            .thenExecute(() -> done.add("step"))
            .onComplete(() -> done.add("complete"))
            .start();
        // thenWait(5) holds the first 5 ticks, so the step runs on tick 6 and onComplete on tick
        // 7, one tick after the last step.
        tick(5);
        assertEquals(List.of(), done);
        tick(1);
        assertEquals(List.of("step"), done);
        tick(1);
        assertEquals(List.of("step", "complete"), done);
    }

    @Test
    void timedStepsReachTheirEndValueOnTheirLastTick() {
        WeaponDisplay display = display();
        plugin.getAnimationEngine().animate(display)
            .thenMoveRelative(0, 4, 0, 5)
            .thenRotate((float) Math.PI / 2, 0, 1, 0, 1)
            .thenScaleTo(2, 2, 2, 3)
            .start();
        // Moving 4 up over 5 ticks takes y from 70 to exactly 74 on tick 5.
        tick(5);
        assertEquals(74, display.getLocation().getY(), 1e-6);
        // The rotation takes tick 6 and the scale ticks 7 to 9, so after 9 ticks both hold their
        // end values.
        tick(4);
        assertEquals(2, display.getEntity().getTransformation().getScale().y(), 1e-6);
        // A quarter turn about y as a quaternion has a y part of sin(pi/4), which is sqrt(0.5).
        assertEquals(Math.sqrt(0.5), display.getEntity().getTransformation().getLeftRotation().y(), 1e-6);
    }

    @Test
    void removingTheDisplayOrCancellingAllStopsTimelines() {
        List<String> done = new ArrayList<>();
        WeaponDisplay removed = display();
        plugin.getAnimationEngine().animate(removed).thenWait(2).thenExecute(() -> done.add("removed")).start();
        tick(1);
        // Removing the display after 1 of its 2 waiting ticks stops its timeline, so its step
        // never runs.
        removed.remove();
        tick(5);
        plugin.getAnimationEngine().animate(display()).thenWait(2).thenExecute(() -> done.add("first")).start();
        plugin.getAnimationEngine().animate(display()).thenWait(2).thenExecute(() -> done.add("second")).start();
        tick(1);
        // cancelAll after one tick stops both remaining timelines, so done stays empty.
        plugin.getAnimationEngine().cancelAll();
        tick(5);
        assertEquals(List.of(), done);
    }
}
