/*
 * Picks the nearest living entity in a forward cone, starts the cooldown, spawns a scaled mace
 * display height blocks above the target's cast-time position, and registers an active-ability
 * state that lasts as long as that display. An animation chain then waits, changes the
 * interpolation, marks the target, and lowers the mace in three growing steps. It then snaps the
 * mace onto the target's current position, deals damage, throws the target upward, and removes the
 * mace ten ticks later. The waits add up to 68 ticks from start to removal. The display's cleanup
 * callback is set to drop the caster's active-ability entry.
 */
package com.tellarix.powers.mace;

import com.tellarix.animation.AnimationEngine;
import com.tellarix.animation.WeaponDisplay;
import com.tellarix.core.ActiveAbility;
import com.tellarix.core.TellaRix;
import com.tellarix.util.CustomItems;
import com.tellarix.util.ParticleEffects;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * MACE Ability 1: GIANT MACE
 * 
 * Summons a giant mace from the sky above a targeted enemy,
 * performing a slow-motion descent before slamming down.
 */
public class GiantMaceAbility {

    private final TellaRix plugin;

    public GiantMaceAbility(TellaRix plugin) {
        this.plugin = plugin;
    }

    /**
     * Activate Giant Mace - Sky slam on target
     * 
     * @param caster The player casting the ability
     */
    public void activate(Player caster) {
        ConfigurationSection config = plugin.getConfig()
                .getConfigurationSection("abilities.mace.giant-mace");
        // Without the section the cast is a no-op: no cooldown, no target search and no message.
        if (config == null) return;

        // Get configuration values
        double range = config.getDouble("range", 20.0);
        double damage = config.getDouble("damage", 8.0);
        double scale = config.getDouble("scale", 8.0);
        double launchPower = config.getDouble("launch-power", 2.5);
        double height = config.getDouble("height", 12.0);
        // Seconds from config become milliseconds: the default 15 becomes 15000.
        long cooldown = config.getLong("cooldown", 15) * 1000L;

        // Find target in looking direction
        LivingEntity target = findTarget(caster, range);
        
        // This returns before the cooldown is set, so a failed search does not put the ability on
        // cooldown.
        if (target == null) {
            caster.sendMessage("§c✖ No valid target found!");
            return;
        }

        // Set cooldown
        plugin.getCooldownManager().setCooldown(caster, "mace-ability-1", cooldown);

        // Calculate spawn position (high above target)
        Location targetLoc = target.getLocation().clone();
        // The spawn height is relative to the target's feet at cast time, which is 12 blocks up by
        // default. Later movement by the target does not move the mace until the final snap.
        Location maceSpawnLoc = targetLoc.clone().add(0, height, 0);

        // Create giant mace display
        ItemStack maceItem = CustomItems.giantMace();

        // This uses an interpolation of 3 here, while the mace abilities' other displays use 2,
        // and the chain below changes the value several times.
        WeaponDisplay mace = WeaponDisplay.builder(caster.getWorld(), maceItem)
                .location(maceSpawnLoc)
                .scale((float) scale)
                .interpolation(3)
                .build();

        // Create active ability state
        ActiveAbility state = new ActiveAbility() {
            @Override
            public Player getCaster() {
                return caster;
            }

            @Override
            public boolean isActive() {
                // The state is tied to the display: it counts as active until the mace is removed
                // by the final step, by cancel, or elsewhere.
                return !mace.isRemoved();
            }

            @Override
            public void cancel() {
                // Cancelling removes the mace, and the cleanup callback registered on it then
                // clears the active-ability entry.
                mace.remove();
            }
        };
        plugin.setActiveAbility(caster.getUniqueId(), state);

        // Register cleanup
        mace.onCleanup(() -> {
            plugin.removeActiveAbility(caster.getUniqueId());
        });

        // === ANIMATION SEQUENCE ===
        AnimationEngine engine = plugin.getAnimationEngine();

        // Phase 1: Epic summon
        engine.animate(mace)
            .thenExecute(() -> {
                ParticleEffects.playSound(caster.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.5f);
                caster.sendMessage("§8§m------ §cGIANT MACE §8§m------");
                caster.sendMessage("§7Target locked: §f" + target.getName());
            })
            .thenWait(10) // Wait for mace to spawn
            .thenExecute(() -> {
                // Phase 2: Slow down the interpolation for the descent
                mace.setInterpolationDuration(5);
            })
            .thenWait(20) // 1 second - power charge
            .thenExecute(() -> {
                target.getWorld().spawnParticle(Particle.FLAME, target.getLocation().add(0, 1, 0), 20, 0.5, 0.5, 0.5, 0.02);
                ParticleEffects.targetMarker(target.getLocation());
                ParticleEffects.playSound(caster.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.5f, 2.0f);
            })
            .thenWait(15) // 0.75 seconds descent start
            .thenExecute(() -> {
                // Phase 3: Slow descent - first movement
                var loc = mace.getLocation();
                // Each descent step is relative to the mace's current position. The three steps of
                // 2, 4 and 8 drop it 14 blocks, so with the default height of 12 it ends 2 blocks
                // below the cast-time target spot before the final snap.
                mace.teleport(loc.clone().add(0, -2, 0));
                mace.setInterpolationDuration(2);
                target.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, target.getLocation().add(0, 2, 0), 10, 0.5, 1, 0.5, 0.01);
                ParticleEffects.playSound(caster.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 0.8f, 1.5f);
            })
            .thenWait(5)
            .thenExecute(() -> {
                // Phase 3: Slow descent - second movement
                var loc = mace.getLocation();
                mace.teleport(loc.clone().add(0, -4, 0));
                target.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, target.getLocation().add(0, 3, 0), 15, 0.5, 1, 0.5, 0.02);
            })
            .thenWait(5)
            .thenExecute(() -> {
                // Phase 3: Slow descent - final pre-impact position with MASSIVE ANTICIPATION
                var loc = mace.getLocation();
                mace.teleport(loc.clone().add(0, -8, 0));
                target.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, target.getLocation().add(0, 4, 0), 20, 0.8, 1.5, 0.8, 0.03);
                ParticleEffects.playSound(caster.getLocation(), Sound.BLOCK_END_PORTAL_SPAWN, 1.0f, 0.5f);
            })
            .thenWait(3) // 0.15 seconds - final breath
            .thenExecute(() -> {
                // Phase 5: IMPACT!
                Location impactLoc = target.getLocation().clone();
                
                // Final snap to ground
                mace.teleport(impactLoc);
                // After the snap to the target's current feet, the interpolation is shortened to 1
                // for the rest of the display's life.
                mace.setInterpolationDuration(1);
                
                // Deal damage
                target.damage(damage, caster);
                
                // Launch target into the air
                Vector launch = new Vector(0, launchPower, 0);
                // This replaces the target's velocity with a pure vertical launch of launchPower,
                // 2.5 by default.
                target.setVelocity(launch);
                
                // EPIC impact effects
                ParticleEffects.impactEffect(impactLoc);
                ParticleEffects.shockwave(impactLoc, 3.0, 24);
                ParticleEffects.debris(impactLoc);
                ParticleEffects.impactRing(impactLoc, 4.0);
                
                // Sound blast
                ParticleEffects.playSound(impactLoc, Sound.ENTITY_GENERIC_EXPLODE, 2.0f, 0.5f);
                ParticleEffects.playSound(impactLoc, Sound.ITEM_MACE_SMASH_GROUND, 2.0f, 0.8f);
                ParticleEffects.playSound(impactLoc, Sound.ENTITY_WITHER_BREAK_BLOCK, 1.0f, 1.2f);
                
                caster.sendMessage("§a✔ GIANT MACE SLAM!");
            })
            .thenWait(10)
            .thenExecute(() -> {
                // Phase 6: Remove the mace
                mace.remove();
            })
        .start();
    }

    /**
     * Find a valid target in the player's looking direction
     */
    private LivingEntity findTarget(Player caster, double range) {
        // Returns the nearest living, non-caster, non-spectating entity within range whose eyes
        // lie within 60 degrees of the look direction, or null if there is none.
        Location eyeLoc = caster.getEyeLocation();
        Vector direction = eyeLoc.getDirection();

        // Find entities in direction
        List<LivingEntity> candidates = new ArrayList<>();
        for (Entity entity : caster.getNearbyEntities(range, range, range)) {
            if (!(entity instanceof LivingEntity)) continue;
            if (entity == caster) continue;
            if (entity instanceof Player p && (p.isDead() || p.getGameMode() == GameMode.SPECTATOR)) continue;
            
            LivingEntity living = (LivingEntity) entity;
            Location targetEye = living.getEyeLocation();
            Vector toTarget = targetEye.toVector().subtract(eyeLoc.toVector());
            // The look direction is unit length, so the normalized dot product is the cosine of
            // the angle to the target's eyes. A value above 0.5 means the angle is under 60
            // degrees.
            double dot = toTarget.normalize().dot(direction);
            double distance = eyeLoc.distance(living.getLocation());
            
            // Check if target is in a reasonable cone in front of player
            if (dot > 0.5 && distance <= range) {
                // The distance is measured from the caster's eyes to the entity's feet, so
                // entities in the corners of the cubic search box are dropped.
                candidates.add(living);
            }
        }

        // Return closest target
        candidates.sort((a, b) -> {
            // Squared distances give the same order as real distances without square roots.
            double distA = a.getLocation().distanceSquared(caster.getEyeLocation());
            double distB = b.getLocation().distanceSquared(caster.getEyeLocation());
            return Double.compare(distA, distB);
        });

        // With no candidates this returns null, and activate then reports that no valid target was
        // found.
        return candidates.isEmpty() ? null : candidates.get(0);
    }
}
