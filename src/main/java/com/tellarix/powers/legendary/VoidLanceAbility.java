/*
 * Reads the legendary ability-1 settings, starts the cooldown, spawns a scaled void orb display
 * two blocks ahead of the caster's eyes, and registers an active-ability state whose lifetime is
 * tied to that orb. An animation chain plays charge sounds and particles, spins the orb, waits,
 * and then calls fireBeam. fireBeam runs a per-tick task that pushes the orb forward, draws a
 * particle line from the caster's current eyes, and damages living entities near the beam head at
 * most once each. The task ends when the orb is removed or the configured beam length is covered.
 * The orb's cleanup callback is set to drop the caster's active-ability entry.
 */
package com.tellarix.powers.legendary;

import com.tellarix.animation.AnimationEngine;
import com.tellarix.animation.WeaponDisplay;
import com.tellarix.core.ActiveAbility;
import com.tellarix.core.TellaRix;
import com.tellarix.util.CustomItems;
import com.tellarix.util.ParticleEffects;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * LEGENDARY Ability 1: VOID LANCE
 * 
 * Phase 1: Charges a void orb in front of the caster
 * Phase 2: VOID BEAM - Fires the orb forward as a beam that damages entities along its path
 */
public class VoidLanceAbility {

    private final TellaRix plugin;

    public VoidLanceAbility(TellaRix plugin) {
        this.plugin = plugin;
    }

    public void activate(Player caster) {
        ConfigurationSection config = plugin.getConfig()
                .getConfigurationSection("abilities.legendary.ability-1");
        // Without this config section the method returns before any cooldown, message or display
        // exists, so the cast does nothing at all.
        if (config == null) return;

        double range = config.getDouble("range", 20.0);
        double damage = config.getDouble("damage", 10.0);
        double scale = config.getDouble("scale", 5.0);
        double beamLength = config.getDouble("beam-length", 30.0);
        // The config stores seconds and the cooldown manager is given milliseconds, so the default
        // 12 becomes 12000.
        long cooldown = config.getLong("cooldown", 12) * 1000L;

        // The cooldown starts at cast time, before the charge-up, so it applies whether or not the
        // beam later hits anything.
        plugin.getCooldownManager().setCooldown(caster, "legendary-ability-1", cooldown);

        caster.sendMessage("§8§m------ §6VOID LANCE §8§m------");

        // === SPAWN THE VOID ORB ===
        Location spawnLoc = caster.getEyeLocation().clone()
                .add(caster.getEyeLocation().getDirection().multiply(2));

        ItemStack orbItem = CustomItems.voidOrb();

        WeaponDisplay orb = WeaponDisplay.builder(caster.getWorld(), orbItem)
                .location(spawnLoc)
                .scale((float) scale)
                .interpolation(2)
                .build();

        // Create and register the active ability state
        ActiveAbility abilityState = new ActiveAbility() {
            @Override
            public Player getCaster() { return caster; }
            // Activity follows the orb: the state counts as active until the orb is removed.
            // Cancelling removes the orb, which also makes fireBeam's task stop on its next tick.
            @Override
            public boolean isActive() { return !orb.isRemoved(); }
            @Override
            public void cancel() { orb.remove(); }
        };
        // The state is stored under the caster's UUID, and the orb's cleanup callback registered
        // below removes that same key.
        plugin.setActiveAbility(caster.getUniqueId(), abilityState);

        // Register cleanup
        orb.onCleanup(() -> plugin.removeActiveAbility(caster.getUniqueId()));

        AnimationEngine engine = plugin.getAnimationEngine();

        // === ANIMATION SEQUENCE (Phase 1: Charge & Activate) ===
        engine.animate(orb)
            .thenExecute(() -> {
                ParticleEffects.playSound(caster.getLocation(), Sound.ENTITY_ENDER_EYE_DEATH, 1.5f, 1.5f);
                caster.sendMessage("§7Charging void energy...");
            })
            .thenSpin(0.5f, 25)
            .thenExecute(() -> {
                // These particles appear at spawnLoc, the point fixed at activation, not at the
                // orb's current position.
                caster.getWorld().spawnParticle(Particle.REVERSE_PORTAL, spawnLoc, 30, 0.5, 0.5, 0.5, 0.3);
                ParticleEffects.playSound(caster.getLocation(), Sound.BLOCK_END_PORTAL_SPAWN, 0.5f, 2.0f);
            })
            .thenWait(10) // 0.5s charge-up
            .thenExecute(() -> {
                caster.sendMessage("§7Phase 2: VOID BEAM!");
                // By this point about 35 ticks of waits and spin have passed since the chain
                // started, and the beam direction is taken from where the caster looks now.
                fireBeam(caster, orb, damage, beamLength, scale);
            })
        .start();
    }

    /**
     * Advances the orb 1.5 blocks per tick along a fixed direction until it has covered
     * beamLength, then plays end effects and removes the orb.
     */
    private void fireBeam(Player caster, WeaponDisplay orb, double damage, double beamLength, double scale) {
        // The direction is sampled once, so the orb's path ignores later head movement. The
        // particle line and hit checks, however, are re-anchored at the caster's current eye
        // location every tick.
        Vector direction = caster.getEyeLocation().getDirection().normalize();
        // This clone is advanced in place each tick and is the orb's only position source from
        // here on.
        Location currentLoc = orb.getLocation().clone();

        new BukkitRunnable() {
            // Total distance travelled so far. It drives the stop check, the particle line length
            // and the hit window.
            double moved = 0;
            // Each entity is hit once per beam.
            final Set<Entity> hit = new HashSet<>();

            @Override
            public void run() {
                // This stops the beam early if the orb was removed elsewhere, for example by the
                // state's cancel.
                if (orb.isRemoved() || moved >= beamLength) {
                    cancel();
                    return;
                }

                // Move the orb and the beam
                currentLoc.add(direction.clone().multiply(1.5));
                // With the default beamLength of 30, moved reaches 30 on the 20th run, and that
                // same run plays the end effects below.
                moved += 1.5;
                orb.teleport(currentLoc);

                // Visual effects (Line of particles)
                for (double d = 0; d < moved; d += 1.0) {
                    // One point is drawn per block from the eye up to moved, so the per-tick cost
                    // grows along the beam: at moved 30 it is 30 points with three particles each.
                    Location point = caster.getEyeLocation().clone().add(direction.clone().multiply(d));
                    caster.getWorld().spawnParticle(Particle.DUST, point, 2, new Particle.DustOptions(Color.fromRGB(75, 0, 130), 2.0f));
                    caster.getWorld().spawnParticle(Particle.REVERSE_PORTAL, point, 1, 0.1, 0.1, 0.1, 0.1);
                }

                // Damage entities near the current moving beam head
                for (double d = moved - 2.0; d <= moved; d += 0.5) {
                    // The hit window samples moved-2 to moved in 0.5 steps, which is five points,
                    // each with a 1.5-block box. On the first tick, with moved at 1.5, it starts
                    // half a block behind the eye.
                    Location checkLoc = caster.getEyeLocation().clone().add(direction.clone().multiply(d));
                    for (Entity entity : checkLoc.getWorld().getNearbyEntities(checkLoc, 1.5, 1.5, 1.5)) {
                        if (entity instanceof LivingEntity && entity != caster) {
                            // Dead or spectating players are skipped before being added to hit, so
                            // they are never marked as struck.
                            if (entity instanceof Player p && (p.isDead() || p.getGameMode() == GameMode.SPECTATOR)) continue;
                            // Set.add returns false for an entity already present. Overlapping
                            // boxes and later ticks therefore damage a given entity only once per
                            // beam.
                            if (!hit.add(entity)) continue;
                            LivingEntity target = (LivingEntity) entity;
                            target.damage(damage, caster);
                            
                            // This replaces the target's velocity with a push along the beam at
                            // 0.6 scale plus a fixed 0.3 lift.
                            Vector knockback = direction.clone().multiply(0.6).setY(0.3);
                            target.setVelocity(knockback);
                            
                            ParticleEffects.impactEffect(target.getLocation());
                            ParticleEffects.playSound(target.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.5f);
                            ParticleEffects.playSound(target.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.2f);
                            caster.sendMessage("§6✔ VOID LANCE HIT " + target.getName() + "!");
                        }
                    }
                }

                // The end effects play at currentLoc, the orb's final spot. Removing the orb here
                // also makes the early check above stop the task if it ever ran again.
                if (moved >= beamLength) {
                    // End of beam
                    ParticleEffects.impactEffect(currentLoc);
                    ParticleEffects.shockwave(currentLoc, 3.0, 24);
                    ParticleEffects.playSound(currentLoc, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.5f, 0.8f);
                    orb.remove();
                    caster.sendMessage("§6✔ VOID LANCE COMPLETE!");
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
}
