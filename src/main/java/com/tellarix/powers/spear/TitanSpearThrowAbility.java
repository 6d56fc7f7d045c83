/*
 * Runs a charge-and-throw spear attack. activate reads its tuning from
 * abilities.spear.titan-throw, sets the cooldown at once, shows a spear at eye level, registers an
 * ActiveAbility tied to that display, then plays a spin, flash and wait sequence. The final step
 * removes the charge display and calls launchSpear, which creates a new display and moves it along
 * a fixed look direction each tick. The flight ends at the first qualifying living entity inside
 * the hit box, which is damaged and knocked back, or once the traveled distance reaches
 * max-distance.
 */
package com.tellarix.powers.spear;

import com.tellarix.animation.AnimationEngine;
import com.tellarix.animation.WeaponDisplay;
import com.tellarix.core.ActiveAbility;
import com.tellarix.core.TellaRix;
import com.tellarix.util.CustomItems;
import com.tellarix.util.ParticleEffects;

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
 * SPEAR ACTIVE ABILITY 1: Titan Spear Throw
 * Phase 1: Summon spear at eye level
 * Phase 2: Spin the spear while charging
 * Phase 3: Flash and short wind-up
 * Phase 4: Launch projectile with damage on impact
 * Default range: 40 blocks, default cooldown: 10 seconds
 */
public class TitanSpearThrowAbility {
    
    private final TellaRix plugin;
    
    public TitanSpearThrowAbility(TellaRix plugin) {
        this.plugin = plugin;
    }
    
    /**
     * No target is needed, so every call that finds the config section starts the cooldown; the
     * default 10 seconds becomes 10000 ms.
     */
    public void activate(Player caster) {
        ConfigurationSection config = plugin.getConfig().getConfigurationSection("abilities.spear.titan-throw");
        if (config == null) return;
        
        double damage = config.getDouble("damage", 9.0);
        double scale = config.getDouble("scale", 5.0);
        double speed = config.getDouble("speed", 3.5);
        double maxDistance = config.getDouble("max-distance", 40.0);
        // Config holds seconds, converted to the milliseconds the cooldown manager receives.
        long cooldown = config.getLong("cooldown", 10) * 1000L;
        
        // Set cooldown
        plugin.getCooldownManager().setCooldown(caster, "spear-ability-1", cooldown);
        
        // Summon spear at eye level
        Location spawnLoc = caster.getEyeLocation().clone();
        ItemStack spearItem = CustomItems.giantSpear();
        WeaponDisplay spear = WeaponDisplay.builder(caster.getWorld(), spearItem)
            .location(spawnLoc)
            .scale((float) scale)
            .interpolation(2)
            .build();
        
        // Register active ability
        ActiveAbility ability = new ActiveAbility() {
            @Override
            public Player getCaster() {
                return caster;
            }
            
            @Override
            public boolean isActive() {
                // isActive and cancel both refer to the charge display only; the flight display
                // built in launchSpear is not reachable from this object.
                return !spear.isRemoved();
            }
            
            @Override
            public void cancel() {
                spear.remove();
            }
        };
        plugin.setActiveAbility(caster.getUniqueId(), ability);
        
        // Register cleanup
        spear.onCleanup(() -> plugin.removeActiveAbility(caster.getUniqueId()));
        
        AnimationEngine engine = plugin.getAnimationEngine();
        
        engine.animate(spear)
            .thenExecute(() -> {
                ParticleEffects.playSound(caster.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1.0f, 1.5f);
                caster.sendMessage("§8§m------ §bTITAN SPEAR THROW §8§m------");
                caster.sendMessage("§7Charging spear...");
            })
            .thenSpin(0.3f, 20)
            .thenExecute(() -> {
                // Flash effect
                caster.getWorld().spawnParticle(Particle.ENCHANT, caster.getEyeLocation(), 20, 0.5, 0.5, 0.5, 0.5);
                ParticleEffects.playSound(caster.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 0.6f, 2.0f);
            })
            .thenWait(10)
            .thenExecute(() -> {
                caster.sendMessage("§7Phase 3: THROW!");
                // launchSpear reads the caster's eye position and look direction at this moment,
                // so the caster can keep aiming during the charge.
                spear.remove();
                
                // Phase 4: LAUNCH!
                launchSpear(caster, damage, scale, speed, maxDistance);
            })
            .start();
    }
    
    /**
     * Moves a new display in a straight line on a 1-tick timer, stopping at the first valid hit or
     * at max-distance.
     */
    private void launchSpear(Player caster, double damage, double scale, double speed, double maxDistance) {
        // Captured once, so the flight path stays straight regardless of later caster movement.
        final Vector direction = caster.getEyeLocation().getDirection().normalize();
        final Location startLoc = caster.getEyeLocation().clone();
        // currentLoc is shifted in place each tick, while startLoc stays fixed as the origin of
        // the wind trail.
        final Location currentLoc = startLoc.clone();
        
        final ItemStack spearItem = CustomItems.giantSpear();
        final WeaponDisplay spear = WeaponDisplay.builder(caster.getWorld(), spearItem)
            .location(currentLoc)
            .scale((float) scale)
            .interpolation(1)
            .build();
        
        // Register cleanup
        spear.onCleanup(() -> plugin.removeActiveAbility(caster.getUniqueId()));
        
        // Initial rotation
        final double yaw = Math.toDegrees(Math.atan2(-direction.getX(), direction.getZ()));
        // atan2(-x, z) converts the direction to Minecraft yaw; the same value is reapplied after
        // each teleport.
        spear.getEntity().setRotation((float) yaw, 0);
        
        new BukkitRunnable() {
            // Sum of per-tick steps in blocks, compared against maxDistance.
            double traveled = 0;
            
            @Override
            public void run() {
                // Checked before moving, so with the defaults 40 and 3.5 the spear makes 12 moves,
                // reaching 42 blocks, and is removed on the 13th run.
                if (spear.isRemoved() || traveled >= maxDistance) {
                    spear.remove();
                    cancel();
                    return;
                }
                
                // Move spear
                currentLoc.add(direction.clone().multiply(speed));
                traveled += speed;
                
                // Update position and rotation
                spear.teleport(currentLoc);
                spear.getEntity().setRotation((float) yaw, 0);
                
                // Particles
                currentLoc.getWorld().spawnParticle(Particle.CLOUD, currentLoc, 3, 0.1, 0.1, 0.1, 0.01);
                currentLoc.getWorld().spawnParticle(Particle.ENCHANT, currentLoc, 2, 0.2, 0.2, 0.2, 0.1);
                
                // Hit detection
                for (Entity entity : currentLoc.getWorld().getNearbyEntities(currentLoc, 1.5, 1.5, 1.5)) {
                    if (!(entity instanceof LivingEntity)) continue;
                    LivingEntity living = (LivingEntity) entity;
                    if (entity == caster) continue;
                    
                    if (entity instanceof Player) {
                        Player p = (Player) entity;
                        if (p.isDead() || p.getGameMode() == GameMode.SPECTATOR) continue;
                    }
                    
                    // HIT!
                    living.damage(damage, caster);
                    // Only the first qualifying entity is hit, and the return and cancel below
                    // stop the flight; a direction of (0,0,1) gives knockback (0,0.4,0.8).
                    Vector knockback = direction.clone().multiply(0.8).setY(0.4);
                    living.setVelocity(knockback);
                    
                    ParticleEffects.impactEffect(living.getLocation());
                    ParticleEffects.shockwave(living.getLocation(), 2.0, 16);
                    ParticleEffects.playSound(living.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.5f, 0.8f);
                    ParticleEffects.playSound(living.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.2f);
                    
                    // Reports the entity actually struck, which can differ from what the caster
                    // aimed at.
                    caster.sendMessage("§a✔ SPEAR HIT " + living.getName() + "!");
                    
                    spear.remove();
                    cancel();
                    return;
                }
                
                // Wind trail
                if (traveled % 2.0 < speed) {
                    // traveled % 2.0 is always below 2, so any speed of 2 or more spawns a trail
                    // every tick; with speed 1 it spawns only when traveled is 2, 4 and so on,
                    // every second tick.
                    ParticleEffects.windTrail(startLoc, currentLoc);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
}
