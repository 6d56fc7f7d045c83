/*
 * Finds the nearest living entity in a forward cone, starts the cooldown, registers an
 * active-ability state, and then runs three chained stages. First, a mace display spawned above
 * the target waits, snaps onto the target, deals half damage and throws it straight up. That
 * display is then removed, and trackAndLaunchCaster polls every tick until the target is high
 * enough above the caster, launches the caster upward, and calls performAerialAttack. The last
 * stage spawns a new mace over the caster, dashes the caster toward the target's recorded spot,
 * and after a travel wait deals full damage and slams the target down. Each mace display's cleanup
 * callback is set to remove the caster's active-ability entry.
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
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * MACE Ability 2: AERIAL MACE
 * 
 * Launches the mace to strike an enemy, launches them up,
 * then leaps into the air to follow and smash them down.
 */
public class AerialMaceAbility {

    private final TellaRix plugin;

    public AerialMaceAbility(TellaRix plugin) {
        this.plugin = plugin;
    }

    /**
     * Activate Aerial Mace - Launch, follow, and smash an enemy
     * 
     * @param caster The player casting the ability
     */
    public void activate(Player caster) {
        ConfigurationSection config = plugin.getConfig()
                .getConfigurationSection("abilities.mace.aerial-mace");
        // The method returns before targeting, so a missing section leaves no cooldown and sends
        // no message.
        if (config == null) return;

        // Get configuration values
        double range = config.getDouble("range", 25.0);
        double damage = config.getDouble("damage", 14.0);
        double scale = config.getDouble("scale", 7.0);
        double launchHeight = config.getDouble("launch-height", 15.0);
        // The config value is in seconds and the manager is given milliseconds: the default 45
        // becomes 45000.
        long cooldown = config.getLong("cooldown", 45) * 1000L;

        // Find target
        LivingEntity target = findTarget(caster, range);
        
        // This returns before the cooldown is set, so a cast with no target costs nothing.
        if (target == null) {
            caster.sendMessage("§c✖ No valid target found!");
            return;
        }

        // Set cooldown
        plugin.getCooldownManager().setCooldown(caster, "mace-ability-2", cooldown);

        // This state always reports active, and its cancel does nothing, so cancelling it does not
        // stop the running displays or tasks.
        ActiveAbility state = new ActiveAbility() {
            @Override
            public Player getCaster() { return caster; }
            @Override
            public boolean isActive() { return true; }
            @Override
            public void cancel() {}
        };
        plugin.setActiveAbility(caster.getUniqueId(), state);

        caster.sendMessage("§8§m------ §cAERIAL MACE §8§m------");
        caster.sendMessage("§7Phase 1: Launching target...");

        // Create mace display far above target
        Location targetLoc = target.getLocation().clone();
        // The first mace spawns launchHeight plus 5 above the target's feet at cast time, which is
        // 20 blocks with defaults.
        Location maceSpawnLoc = targetLoc.clone().add(0, launchHeight + 5, 0);

        ItemStack maceItem = CustomItems.giantMace();

        WeaponDisplay mace = WeaponDisplay.builder(caster.getWorld(), maceItem)
                .location(maceSpawnLoc)
                .scale((float) scale)
                .interpolation(2)
                .build();

        mace.onCleanup(() -> {
            plugin.removeActiveAbility(caster.getUniqueId());
        });

        AnimationEngine engine = plugin.getAnimationEngine();

        // === PHASE 1: LAUNCH TARGET ===
        engine.animate(mace)
            .thenExecute(() -> {
                ParticleEffects.playSound(caster.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.5f, 0.8f);
                ParticleEffects.targetMarker(target.getLocation());
            })
            .thenWait(5)
            .thenExecute(() -> {
                target.getWorld().spawnParticle(
                        Particle.CAMPFIRE_COSY_SMOKE,
                        target.getLocation().add(0, 3, 0), 30, 1, 2, 1, 0.02);
                // The longer interpolation is set before the snap teleport in the next step, and
                // it is reset to 1 right after that teleport.
                mace.setInterpolationDuration(3);
            })
            .thenWait(8)
            .thenExecute(() -> {
                // SMASH THE TARGET
                mace.teleport(target.getLocation().clone().add(0, 1, 0));
                mace.setInterpolationDuration(1);
                
                // Half damage lands on launch: with the default 14, this hit deals 7 and the
                // finisher deals the full 14.
                target.damage(damage * 0.5, caster); // Half damage on launch
                Vector launch = new Vector(0, 3.0, 0);
                // This replaces the target's velocity with a pure upward 3.0, which lifts it
                // toward the height the tracking task waits for.
                target.setVelocity(launch);
                
                ParticleEffects.impactEffect(target.getLocation());
                ParticleEffects.playSound(target.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.8f);
                ParticleEffects.playSound(target.getLocation(), Sound.ITEM_MACE_SMASH_GROUND, 1.5f, 1.0f);
            })
            .thenWait(5)
            .thenExecute(() -> {
                // This runs 18 ticks after the chain starts. The launch mace is removed before
                // tracking begins, and the finisher builds its own display.
                caster.sendMessage("§7Phase 2: Tracking airborne target...");
                // Remove the launch mace
                mace.remove();
                
                // Initiate player launch task
                trackAndLaunchCaster(caster, target, damage, scale, launchHeight);
            })
        .start();
    }

    /**
     * Polls every tick for up to 61 runs, waiting for the airborne target to clear a height
     * threshold over the caster before launching the caster and starting the finisher.
     */
    private void trackAndLaunchCaster(Player caster, LivingEntity target, double damage, double scale, double launchHeight) {
        new BukkitRunnable() {
            int ticks = 0;
            boolean launched = false;
            // This is refreshed every tick from the target's live position and compared against
            // the caster's current Y.
            double targetY;

            @Override
            public void run() {
                ticks++;
                // If the target becomes invalid or dies, the task just stops. Nothing further
                // happens in this stage.
                if (!target.isValid() || target.isDead()) {
                    cancel();
                    return;
                }

                targetY = target.getLocation().getY();

                // If target is high enough (70% of launch height) and we haven't launched yet
                if (!launched && targetY >= caster.getLocation().getY() + (launchHeight * 0.7)) {
                    // The threshold is relative to the caster's current feet: with launchHeight
                    // 15, the target must be at least 10.5 blocks above. The flag makes the upward
                    // launch happen once.
                    launched = true;
                    caster.sendMessage("§7Phase 3: Launching toward target...");
                    
                    // Launch caster
                    caster.setVelocity(new Vector(0, 2.0, 0));
                    ParticleEffects.launchParticles(caster.getLocation());
                    ParticleEffects.playSound(caster.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.5f, 1.2f);
                }

                // Once launched and past 20 ticks, start aerial attack
                if (launched && ticks > 20) {
                    // ticks counts from the task's start, not from the launch. If the launch
                    // happens at tick 8, the finisher starts at tick 21. If the launch happens
                    // after tick 20, the finisher starts in that same run.
                    cancel();
                    performAerialAttack(caster, target, damage, scale);
                }

                // Timeout
                if (ticks > 60) {
                    // If the target never rises high enough, the task stops after 61 runs and
                    // clears the caster's active-ability entry itself.
                    cancel();
                    plugin.removeActiveAbility(caster.getUniqueId());
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Checks the target again, then dashes the caster at a target position snapshotted now and,
     * after 15 ticks, smashes the target wherever it is at that moment.
     */
    private void performAerialAttack(Player caster, LivingEntity target, double damage, double scale) {
        if (!target.isValid() || target.isDead()) {
            plugin.removeActiveAbility(caster.getUniqueId());
            return;
        }

        // Store target location at the moment of the attack
        Location targetLoc = target.getLocation().clone();

        // Create mace above the caster
        ItemStack maceItem = CustomItems.giantMace();

        // The new mace starts 3 blocks above the caster's feet, and the first animation step moves
        // it to follow the caster.
        WeaponDisplay mace = WeaponDisplay.builder(caster.getWorld(), maceItem)
                .location(caster.getLocation().clone().add(0, 3, 0))
                .scale((float) scale)
                .interpolation(2)
                .build();

        mace.onCleanup(() -> {
            plugin.removeActiveAbility(caster.getUniqueId());
        });

        AnimationEngine engine = plugin.getAnimationEngine();

        caster.sendMessage("§7Phase 4: AERIAL FINISHER!");

        // Immediate diagonal dash towards target
        Vector toTarget = targetLoc.toVector().subtract(caster.getEyeLocation().toVector()).normalize().multiply(2.5);
        // The velocity is the unit vector from the caster's eyes to the snapshot location, scaled
        // to 2.5, so the dash speed does not depend on distance.
        caster.setVelocity(toTarget);

        engine.animate(mace)
            .thenExecute(() -> {
                // Mace follows the caster during the dash
                mace.teleport(caster.getLocation().clone().add(0, 3, 0));
                mace.setRotationAroundAxis(1.5f, 1.0f, 0, 0);
                
                ParticleEffects.speedLines(caster.getLocation(), targetLoc, caster);
                ParticleEffects.playSound(caster.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 0.8f, 1.5f);
            })
            .thenWait(15) // Travel time
            .thenExecute(() -> {
                // CATASTROPHIC LANDING
                Location impactLoc = target.getLocation().clone();
                // The impact uses the target's live location at this tick, not the snapshot used
                // for the dash, and the mace is placed 2 blocks above it.
                mace.teleport(impactLoc.clone().add(0, 2, 0));
                mace.setInterpolationDuration(1);
                
                // High Velocity Smash
                target.damage(damage, caster);
                // Full damage comes with a replaced velocity of straight down 3.0, the reverse of
                // the launch in the first stage.
                Vector slamDown = new Vector(0, -3.0, 0);
                target.setVelocity(slamDown);
                
                // EPIC IMPACT
                ParticleEffects.impactEffect(impactLoc);
                ParticleEffects.shockwave(impactLoc, 5.0, 32);
                ParticleEffects.debris(impactLoc);
                ParticleEffects.impactRing(impactLoc, 6.0);
                ParticleEffects.launchParticles(impactLoc);
                
                // Loud and Scary
                ParticleEffects.playSound(impactLoc, Sound.ENTITY_GENERIC_EXPLODE, 2.5f, 0.4f);
                ParticleEffects.playSound(impactLoc, Sound.ITEM_MACE_SMASH_GROUND, 2.5f, 0.6f);
                ParticleEffects.playSound(impactLoc, Sound.ENTITY_WITHER_DEATH, 1.0f, 1.5f);
                
                caster.sendMessage("§a✔ AERIAL MACE FINISHER!");
            })
            .thenWait(15)
            .thenExecute(mace::remove)
        .start();
    }

    /**
     * Returns the closest living, non-caster entity within range whose eyes lie in a forward cone,
     * or null if there is none.
     */
    private LivingEntity findTarget(Player caster, double range) {
        Location eyeLoc = caster.getEyeLocation();
        Vector direction = eyeLoc.getDirection();

        List<LivingEntity> candidates = new ArrayList<>();
        for (Entity entity : caster.getNearbyEntities(range, range, range)) {
            if (!(entity instanceof LivingEntity) || entity == caster) continue;
            if (entity instanceof Player p && (p.isDead() || p.getGameMode() == GameMode.SPECTATOR)) continue;
            
            LivingEntity living = (LivingEntity) entity;
            Location targetEye = living.getEyeLocation();
            Vector toTarget = targetEye.toVector().subtract(eyeLoc.toVector());
            // getDirection is unit length, so after normalizing, the dot product is the cosine of
            // the angle between the look direction and the target's eyes. Requiring more than 0.5
            // keeps targets within 60 degrees.
            double dot = toTarget.normalize().dot(direction);
            // The distance runs from the caster's eyes to the entity's feet, which trims the
            // corners of the cubic search box to a sphere of radius range.
            double distance = eyeLoc.distance(living.getLocation());
            
            if (dot > 0.5 && distance <= range) {
                candidates.add(living);
            }
        }

        candidates.sort((a, b) -> Double.compare(
            a.getLocation().distanceSquared(caster.getEyeLocation()),
            b.getLocation().distanceSquared(caster.getEyeLocation())
        ));

        // Candidates are sorted by squared distance to the caster's eyes, so the first element is
        // the nearest one.
        return candidates.isEmpty() ? null : candidates.get(0);
    }
}
