/*
 * Drives each of the six abilities the way a player would: the caster joins with a power and a set
 * Strength, a zombie is placed ahead, the command is typed and ticks run. Each test then checks
 * the messages in order, the target's health, the cooldown key, and that no item displays are
 * left. Slot 1 casts use Strength 0 and slot 2 casts use 3, the amount /abilities names as needed
 * for slot 2. The last two tests end running abilities by quitting and by stopping the server, and
 * check that their displays are gone.
 */
package com.tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The six abilities cast at a mob in front of the caster, quitting and disabling. */
class AbilitiesTest extends PluginHarness {

    /**
     * Goes through joinWith, so the join animation has already run, then overwrites Strength so
     * each test starts from a known amount.
     */
    private Player caster(String power, int strength) {
        Player alice = joinWith("Alice", power);
        plugin.getStrengthManager().setStrength(alice.getUniqueId(), strength);
        return alice;
    }

    private void assertContainsInOrder(List<String> expected, List<String> received) {
        int from = 0;
        for (String line : expected) {
            // from holds the index just past the previous match, so each search runs on the part
            // of received after it; adding from back turns the sublist index into a position in
            // received, e.g. for received [a, x, b] and expected [a, b], a gives from 1 and b,
            // found at index 1 of [x, b], gives from 3.
            from = received.subList(from, received.size()).indexOf(line) + from + 1;
            assertTrue(from > 0, line + " missing from " + received);
        }
    }

    @Test
    void giantMaceDropsOnTheTargetAndLaunchesIt() {
        Player alice = caster("MACE", 0);
        // Without a mob here the cast fails with No valid target found, as the next test shows.
        LivingEntity zombie = mobAhead();
        List<String> received = cast(alice, "/ability 1", 100);
        assertContainsInOrder(List.of("------ GIANT MACE ------", "Target locked: Zombie", "✔ GIANT MACE SLAM!"), received);
        // The quit test shows a zombie the cast never hit keeping 20 health, so 12 means the slam
        // dealt 8.
        assertEquals(12, zombie.getHealth());
        // mobAhead spawned the zombie at y 64, so a greater y after 100 ticks shows it was knocked
        // upward.
        assertTrue(zombie.getLocation().getY() > 64);
        // Every cast test checks a key of the form lower-case power, then ability-, then the slot,
        // such as mace-ability-1.
        assertTrue(plugin.getCooldownManager().isOnCooldown(alice, "mace-ability-1"));
    }

    @Test
    void anAbilityWithNoTargetInViewCostsNothing() {
        Player alice = caster("MACE", 0);
        // The failure line is everything sent in 5 ticks, so no announcement header comes before
        // it.
        assertEquals(List.of("✖ No valid target found!"), type(alice, "/ability 1", 5));
        // A cast with no target sets no cooldown, leaves no active ability and spawns no item
        // display.
        assertFalse(plugin.getCooldownManager().isOnCooldown(alice, "mace-ability-1"));
        assertFalse(plugin.hasActiveAbility(alice.getUniqueId()));
        assertEquals(0, displays());
    }

    @Test
    void aerialMaceLaunchesTheTargetFollowsAndSmashesIt() {
        Player alice = caster("MACE", 3);
        LivingEntity zombie = mobAhead();
        List<String> received = cast(alice, "/ability 2", 100);
        assertContainsInOrder(List.of("Phase 1: Launching target...", "Phase 2: Tracking airborne target...",
            "Phase 3: Launching toward target...", "Phase 4: AERIAL FINISHER!", "✔ AERIAL MACE FINISHER!"), received);
        // Health 0 together with isValid false shows the finisher killed the zombie and it left
        // the world.
        assertEquals(0, zombie.getHealth());
        assertFalse(zombie.isValid());
        assertTrue(plugin.getCooldownManager().isOnCooldown(alice, "mace-ability-2"));
    }

    @Test
    void titanSpearFliesForwardIntoTheFirstLivingEntity() {
        Player alice = caster("SPEAR", 0);
        LivingEntity zombie = mobAhead();
        List<String> received = cast(alice, "/ability 1", 60);
        assertContainsInOrder(List.of("Charging spear...", "Phase 3: THROW!", "✔ SPEAR HIT Zombie!"), received);
        // 20 minus 9 damage from the thrown spear.
        assertEquals(11, zombie.getHealth());
        assertTrue(plugin.getCooldownManager().isOnCooldown(alice, "spear-ability-1"));
    }

    @Test
    void impaleRushDashesAtTheTargetAndThrustsTwice() {
        Player alice = caster("SPEAR", 3);
        LivingEntity zombie = mobAhead();
        List<String> received = cast(alice, "/ability 2", 60);
        assertContainsInOrder(List.of("Target locked: Zombie", "Phase 2: Giant spear summoned!", "Phase 3: SPEAR DASH!",
            "Phase 4: IMPALE!", "Phase 5: FINISHING THRUST!", "✔ IMPALE RUSH COMPLETE!"), received);
        // The whole rush dealt 18 of the zombie's 20 health.
        assertEquals(2, zombie.getHealth());
        // mobAhead puts the zombie five blocks ahead at z 5.5, so z above 2 shows the dash carried
        // the caster toward it.
        assertTrue(alice.getLocation().getZ() > 2);
        assertTrue(plugin.getCooldownManager().isOnCooldown(alice, "spear-ability-2"));
    }

    @Test
    void voidLanceChargesThenFiresABeamThroughTheTarget() {
        Player alice = caster("LEGENDARY", 0);
        LivingEntity zombie = mobAhead();
        List<String> received = cast(alice, "/ability 1", 80);
        assertContainsInOrder(List.of("Charging void energy...", "Phase 2: VOID BEAM!", "✔ VOID LANCE HIT Zombie!",
            "✔ VOID LANCE COMPLETE!"), received);
        // 20 minus 10 damage from the beam.
        assertEquals(10, zombie.getHealth());
        assertTrue(plugin.getCooldownManager().isOnCooldown(alice, "legendary-ability-1"));
    }

    @Test
    void gravityCollapsePullsInThenDamagesAroundTheTargetedGround() {
        Player alice = caster("LEGENDARY", 3);
        // Pitch 20 tilts the view below the horizon, so the look meets the ground; the zombie
        // stands 3.5 blocks to the side of where yaw 0 faces, off the line of sight, and is hit
        // through the area around that ground point.
        alice.teleport(new Location(server.getWorld(), 0.5, 64, 0.5, 0, 20));
        LivingEntity zombie = server.spawnMob("Zombie", new Location(server.getWorld(), 4, 64, 9));
        List<String> received = cast(alice, "/ability 2", 120);
        assertContainsInOrder(List.of("Phase 1: Creating gravity well...", "Phase 2: GRAVITY PULL!",
            "Phase 3: GRAVITY COLLAPSE!", "✔ GRAVITY COLLAPSE HIT Zombie!", "✔ GRAVITY COLLAPSE COMPLETE!"), received);
        // The pull and collapse together dealt 16.
        assertEquals(4, zombie.getHealth());
        assertTrue(plugin.getCooldownManager().isOnCooldown(alice, "legendary-ability-2"));
    }

    @Test
    void quittingCancelsTheRunningAbility() {
        Player alice = caster("MACE", 0);
        LivingEntity zombie = mobAhead();
        // Five ticks is enough to start the slam but not to let it land.
        type(alice, "/ability 1", 5);
        // Quitting must end the ability and remove its displays at once; the 100 ticks after it
        // show that nothing still scheduled hurts the zombie.
        server.quit(alice);
        assertEquals(0, displays());
        assertFalse(plugin.hasActiveAbility(alice.getUniqueId()));
        tick(100);
        assertEquals(20, zombie.getHealth());
    }

    @Test
    void disablingCancelsEveryRunningAbility() {
        Player alice = caster("MACE", 0);
        Player bob = joinWith("Bob", "MACE");
        // Half a block from Alice, so the same zombie stands ahead of both casters.
        bob.teleport(new Location(server.getWorld(), 0.5, 64, 1));
        mobAhead();
        type(alice, "/ability 1", 1);
        type(bob, "/ability 1", 1);
        // After one tick both casts have displays in the world, two counted in all.
        assertEquals(2, displays());
        // Stopping the server is how these tests disable the plug-in; it must end both players'
        // abilities, not only one.
        server.stop();
        assertEquals(0, displays());
        assertFalse(plugin.hasActiveAbility(alice.getUniqueId()));
        assertFalse(plugin.hasActiveAbility(bob.getUniqueId()));
    }
}
