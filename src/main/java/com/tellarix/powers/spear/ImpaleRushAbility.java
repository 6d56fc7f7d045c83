/*
 * Runs a five-phase spear dash. activate reads its tuning from the abilities.spear.impale-rush
 * section and uses findTarget to lock onto the nearest living entity inside a forward cone. It
 * then sets the cooldown, registers an ActiveAbility and plays an AnimationEngine sequence around
 * a spear shown behind the caster. The final step of that sequence removes the first display and
 * calls performDash, which builds a second display, pushes the caster and checks each tick for
 * contact. Contact deals a damaging hit, after which two nested delayed tasks perform a
 * half-damage finishing thrust and shrink the spear away.
 */
package com.tellarix.powers.spear;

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
 * SPEAR ACTIVE ABILITY 2: Impale Rush
 * Phase 1: Look at target, select it
 * Phase 2: Summon giant spear behind the caster
 * Phase 3: Dash toward the target with the spear in front
 * Phase 4: Impale the target on contact
 * Phase 5: Launch again for a finishing thrust
 * Default range: 20 blocks, default cooldown: 30 seconds
 */
public class ImpaleRushAbility {
    
    /**
     * Shared plugin handle: source of config, the cooldown manager, the active-ability registry
     * keyed by UUID, the animation engine and the scheduler owner.
     */
    private final TellaRix plugin;
    
    public ImpaleRushAbility(TellaRix plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Returns silently when the config section is absent; when no target is found it messages the
     * caster and returns before the cooldown is set, so a miss costs no cooldown.
     */
    public void activate(Player caster) {
        ConfigurationSection config = plugin.getConfig().getConfigurationSection("abilities.spear.impale-rush");
        if (config == null) return;
        
        // Each key falls back to its own default, so a section containing only damage still gets
        // range 20, scale 6 and dash-speed 2.5.
        double range = config.getDouble("range", 20.0);
        double damage = config.getDouble("damage", 12.0);
        double scale = config.getDouble("scale", 6.0);
        double dashSpeed = config.getDouble("dash-speed", 2.5);
        // Config holds seconds and the cooldown manager receives milliseconds, so the default 30
        // becomes 30000.
        long cooldown = config.getLong("cooldown", 30) * 1000L;
        
        // Phase 1: Target Lock
        final LivingEntity target = findTarget(caster, range);
        if (target == null) {
            caster.sendMessage("§c✖ No valid target found!");
            return;
        }
        
        // Set cooldown
        plugin.getCooldownManager().setCooldown(caster, "spear-ability-2", cooldown);
        
        caster.sendMessage("§8§m------ §bIMPALE RUSH §8§m------");
        caster.sendMessage("§7Target locked: §f" + target.getName());
        
        // Register active ability
        ActiveAbility ability = new ActiveAbility() {
            @Override
            public Player getCaster() {
                return caster;
            }
            
            @Override
            public boolean isActive() {
                return true;
            }
            
            @Override
            public void cancel() {
            }
        };
        // Stored under the caster's UUID; this instance always reports active and its cancel does
        // nothing, so removal from the registry comes from the spear cleanup callbacks registered
        // below.
        plugin.setActiveAbility(caster.getUniqueId(), ability);
        
        // Phase 2: Summon behind the caster
        Location spearSpawnLoc = caster.getLocation().clone()
            .add(caster.getLocation().getDirection().rotateAroundY(Math.PI).multiply(3));
        
        // The spawn point comes from rotating the look vector by π around Y, which negates X and Z
        // but keeps Y, so a caster facing (0,0,1) gets the spear at an offset of (0,0,-3) from the
        // feet.
        ItemStack spearItem = CustomItems.giantSpear();
        WeaponDisplay spear = WeaponDisplay.builder(caster.getWorld(), spearItem)
            .location(spearSpawnLoc)
            .scale((float) scale)
            .interpolation(3)
            .build();
        
        // Register cleanup
        spear.onCleanup(() -> plugin.removeActiveAbility(caster.getUniqueId()));
        
        AnimationEngine engine = plugin.getAnimationEngine();
        
        // activate ends after start(); performDash is called only from the last step, after the
        // first display is removed, so the summon and dash spears are never shown together.
        engine.animate(spear)
            .thenExecute(() -> {
                ParticleEffects.playSound(caster.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.0f);
                caster.sendMessage("§7Phase 2: Giant spear summoned!");
            })
            .thenWait(10)
            .thenExecute(() -> {
                caster.sendMessage("§7Phase 3: SPEAR DASH!");
                spear.remove();
                
                // Phase 3: Dash with spear
                performDash(caster, target, damage, scale, dashSpeed);
            })
            .start();
    }
    
    /**
     * Pushes the caster once, then a timer with 1-tick period keeps the spear ahead of the caster
     * and checks distance to the target; the timer stops on the first hit or once the tick count
     * passes 60.
     */
    private void performDash(Player caster, LivingEntity target, double damage, double scale, double dashSpeed) {
        ItemStack spearItem = CustomItems.giantSpear();
        // The starting point is 2 blocks ahead and 1 up; every timer tick moves it to 2.5 blocks
        // ahead instead.
        Location spearLoc = caster.getLocation().clone().add(caster.getLocation().getDirection().multiply(2)).add(0, 1, 0);
        WeaponDisplay spear = WeaponDisplay.builder(caster.getWorld(), spearItem)
            .location(spearLoc)
            .scale((float) scale)
            .interpolation(1)
            .build();
        
        // Register cleanup
        spear.onCleanup(() -> plugin.removeActiveAbility(caster.getUniqueId()));
        
        // The direction is fixed at the moment of the dash, so later target movement changes
        // neither the push nor the spear yaw; a caster at (0,64,0) and a target at (10,64,0) give
        // (1,0,0), and dash-speed 2.5 gives velocity (2.5,0,0).
        Vector dashDir = target.getLocation().toVector().subtract(caster.getLocation().toVector()).normalize();
        caster.setVelocity(dashDir.clone().multiply(dashSpeed));
        
        new BukkitRunnable() {
            // Ensures phase 4 and its delayed follow-ups are scheduled at most once per dash.
            boolean hit = false;
            int ticks = 0;
            
            @Override
            public void run() {
                ticks++;
                
                // A spear removed elsewhere ends the loop before any teleport on the removed
                // display.
                if (spear.isRemoved()) {
                    cancel();
                    return;
                }
                
                // Keep spear in front of the caster
                Location frontLoc = caster.getLocation().clone().add(caster.getLocation().getDirection().multiply(2.5)).add(0, 1, 0);
                spear.teleport(frontLoc);
                
                // Point spear in movement direction
                double yaw = Math.toDegrees(Math.atan2(-dashDir.getX(), dashDir.getZ()));
                // atan2(-x, z) turns the direction into Minecraft yaw, so (1,0,0) gives -90°,
                // facing +X; pitch stays 0 so the spear is level.
                spear.getEntity().setRotation((float) yaw, 0);
                
                // Particles
                caster.getWorld().spawnParticle(Particle.CLOUD, frontLoc, 5, 0.3, 0.3, 0.3, 0.02);
                caster.getWorld().spawnParticle(Particle.ENCHANT, frontLoc, 3, 0.5, 0.5, 0.5, 0.1);
                ParticleEffects.speedLines(caster.getLocation(), frontLoc, caster);
                
                // Check if close enough
                if (!hit && caster.getLocation().distance(target.getLocation()) < 3.0) {
                    // Contact means the caster's feet are less than 3 blocks from the target's
                    // feet; hit is set first so later ticks cannot repeat the impale.
                    hit = true;
                    caster.sendMessage("§7Phase 4: IMPALE!");
                    
                    // Phase 4: IMPALE - First thrust!
                    target.damage(damage, caster);
                    // setY replaces the vertical part rather than adding to it, so dashDir (1,0,0)
                    // gives knockback (1.2,0.6,0).
                    Vector knockback = dashDir.clone().multiply(1.2).setY(0.6);
                    target.setVelocity(knockback);
                    
                    ParticleEffects.impactEffect(target.getLocation());
                    ParticleEffects.shockwave(target.getLocation(), 3.0, 24);
                    ParticleEffects.impactRing(target.getLocation(), 4.0);
                    ParticleEffects.playSound(target.getLocation(), Sound.ITEM_TRIDENT_HIT, 2.0f, 0.6f);
                    ParticleEffects.playSound(target.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.0f);
                    
                    // Phase 5: THRUST again!
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        // Runs 5 ticks after the hit; if the spear was removed in the meantime the
                        // chain ends with no finishing thrust.
                        if (spear.isRemoved()) return;
                        
                        caster.sendMessage("§7Phase 5: FINISHING THRUST!");
                        
                        // Launch caster toward target
                        Vector toTarget = target.getLocation().toVector().subtract(caster.getLocation().toVector()).normalize();
                        // Unlike dashDir, this direction is recomputed from current positions, so
                        // it follows a target that phase 4 knocked back.
                        caster.setVelocity(toTarget.clone().multiply(2.0));
                        
                        // Second hit after short delay
                        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                            // Runs 8 ticks after the launch, which is 13 ticks after the first
                            // hit.
                            if (spear.isRemoved()) return;
                            
                            // Second impale at half damage
                            target.damage(damage * 0.5, caster);
                            // Uses the toTarget computed at launch rather than fresh positions;
                            // with the default damage 12 the hit above deals 6.
                            Vector finalLaunch = toTarget.clone().multiply(1.5).setY(0.8);
                            target.setVelocity(finalLaunch);
                            
                            ParticleEffects.impactEffect(target.getLocation());
                            ParticleEffects.shockwave(target.getLocation(), 4.0, 32);
                            ParticleEffects.playSound(target.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 2.0f, 0.8f);
                            ParticleEffects.playSound(target.getLocation(), Sound.ITEM_TRIDENT_HIT_GROUND, 2.0f, 0.5f);
                            
                            caster.sendMessage("§a✔ IMPALE RUSH COMPLETE!");
                            
                            // Shrink and remove
                            plugin.getAnimationEngine().animate(spear)
                                .thenScaleTo(0.1f, 0.1f, 0.1f, 10)
                                .thenExecute(() -> spear.remove())
                                .start();
                            
                        }, 8L);
                    }, 5L);
                }
                
                // Without a hit the spear is removed on tick 61, about 3 seconds at 20 ticks per
                // second; after a hit the timer stops but the spear is left for the delayed tasks
                // to shrink and remove.
                if (ticks > 60 || hit) {
                    if (!hit) spear.remove();
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * Returns the nearest living entity within range and inside a cone around the caster's look
     * direction, or null when there is none.
     */
    private LivingEntity findTarget(Player caster, double range) {
        Location eyeLoc = caster.getEyeLocation();
        Vector direction = eyeLoc.getDirection();
        
        List<LivingEntity> candidates = new ArrayList<>();
        // The search box has half-size range on every axis, so the distance check below trims its
        // corners down to a sphere.
        for (Entity entity : caster.getNearbyEntities(range, range, range)) {
            if (!(entity instanceof LivingEntity)) continue;
            LivingEntity living = (LivingEntity) entity;
            if (entity == caster) continue;
            
            if (entity instanceof Player) {
                Player p = (Player) entity;
                if (p.isDead() || p.getGameMode() == GameMode.SPECTATOR) continue;
            }
            
            Location targetEye = living.getEyeLocation();
            Vector toTarget = targetEye.toVector().subtract(eyeLoc.toVector());
            // The dot of two unit vectors is the cosine of their angle, so > 0.5 keeps entities
            // within 60° of the look direction, measured from eye to eye.
            double dot = toTarget.normalize().dot(direction);
            // Measured from the caster's eye to the target's feet, unlike the eye-to-eye angle
            // test.
            double distance = eyeLoc.distance(living.getLocation());
            
            if (dot > 0.5 && distance <= range) {
                candidates.add(living);
            }
        }
        
        // Squared distance gives the same order as distance without a square root; the nearest
        // candidate ends up first.
        candidates.sort((a, b) -> Double.compare(
            a.getLocation().distanceSquared(caster.getEyeLocation()),
            b.getLocation().distanceSquared(caster.getEyeLocation())
        ));
        
        return candidates.isEmpty() ? null : candidates.get(0);
    }
}
