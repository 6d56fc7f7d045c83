/*
 * Runs the second Legendary ability. An orb display appears above a target point and descends. It
 * pulls nearby living entities inward for 40 ticks, then bursts, damaging and launching those
 * within 6 blocks. Settings come from abilities.legendary.ability-2 with built-in defaults, and
 * the cooldown starts at activation. activate chains into performGravityPull, which chains into
 * performCollapse; the orb is passed along and its removal ends the sequence. A placeholder entry
 * is registered as the caster's active ability and dropped through the orb's cleanup hook.
 */
package com.tellarix.powers.legendary;

import com.tellarix.animation.AnimationEngine;
import com.tellarix.animation.WeaponDisplay;
import com.tellarix.core.ActiveAbility;
import com.tellarix.core.TellaRix;
import com.tellarix.util.CustomItems;
import com.tellarix.util.ParticleEffects;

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

public class GravityCollapseAbility {

    private final TellaRix plugin;

    public GravityCollapseAbility(TellaRix plugin) {
        this.plugin = plugin;
    }

    public void activate(Player caster) {
        ConfigurationSection config = plugin.getConfig().getConfigurationSection("abilities.legendary.ability-2");
        // A missing section aborts the ability before any cooldown is set.
        if (config == null) return;

        double range = config.getDouble("range", 15);
        double damage = config.getDouble("damage", 16);
        double scale = config.getDouble("scale", 8);
        double pullRadius = config.getDouble("pull-radius", 8);
        // The config gives seconds, so the default 40 becomes 40000 ms.
        long cooldown = config.getLong("cooldown", 40) * 1000L;

        plugin.getCooldownManager().setCooldown(caster, "legendary-ability-2", cooldown);

        caster.sendMessage("§8§m------ §6GRAVITY COLLAPSE §8§m------");

        // Range is truncated to whole blocks. A hit block gives the spot one block above it;
        // otherwise the target is a point 10 blocks along the caster's view.
        Location targetLoc = caster.getTargetBlockExact((int) range) != null
            ? caster.getTargetBlockExact((int) range).getLocation().clone().add(0, 1, 0)
            : caster.getEyeLocation().clone().add(caster.getEyeLocation().getDirection().multiply(10));

        // Placeholder handle: it always reports active and its cancel does nothing, so removing it
        // from the plugin does not stop the orb or its tasks.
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
            public void cancel() {}
        };
        plugin.setActiveAbility(caster.getUniqueId(), ability);

        ItemStack orbItem = CustomItems.voidOrb();
        // The orb starts 5 blocks above the target and is later moved down to 2 above it.
        WeaponDisplay orb = WeaponDisplay.builder(caster.getWorld(), orbItem)
            .location(targetLoc.clone().add(0, 5, 0))
            .scale((float) scale)
            .interpolation(3)
            .build();

        // Ties the lifetime of the active-ability entry to the orb's cleanup.
        orb.onCleanup(() -> plugin.removeActiveAbility(caster.getUniqueId()));

        AnimationEngine engine = plugin.getAnimationEngine();
        engine.animate(orb)
            .thenExecute(() -> {
                ParticleEffects.playSound(caster.getLocation(), Sound.ENTITY_ENDER_PEARL_THROW, 1.5f, 0.5f);
                caster.sendMessage("§7Phase 1: Creating gravity well...");
            })
            .thenMoveTo(targetLoc.clone().add(0, 2, 0), 20)
            .thenExecute(() -> {
                ParticleEffects.playSound(targetLoc, Sound.BLOCK_END_PORTAL_SPAWN, 1f, 0.8f);
            })
            .thenExecute(() -> {
                caster.sendMessage("§7Phase 2: GRAVITY PULL!");
                performGravityPull(caster, orb, targetLoc, damage, pullRadius, scale);
            })
            .start();
    }

    private void performGravityPull(Player caster, WeaponDisplay orb, Location center, double damage, double pullRadius, double scale) {
        new BukkitRunnable() {
            int ticks = 0;
            final int pullDuration = 40;

            @Override
            public void run() {
                ticks++;

                if (orb.isRemoved()) {
                    cancel();
                    return;
                }

                // The ring radius grows linearly: with pull-radius 8, tick 20 of 40 gives 4. The
                // 0.1 rad offset per tick spins the 8 points.
                double currentRadius = pullRadius * (ticks / (double) pullDuration);
                for (int i = 0; i < 8; i++) {
                    double angle = 2 * Math.PI * i / 8;
                    double x = center.getX() + currentRadius * Math.cos(angle + ticks * 0.1);
                    double z = center.getZ() + currentRadius * Math.sin(angle + ticks * 0.1);
                    Location particleLoc = new Location(center.getWorld(), x, center.getY() + 0.5, z);

                    center.getWorld().spawnParticle(Particle.DUST, particleLoc, 3,
                        new Particle.DustOptions(Color.fromRGB(128, 0, 255), 1.5f));
                }

                // Oscillates by up to 0.5 around the configured scale, from 7.5 to 8.5 for the
                // default 8.
                float pulseScale = (float) (scale + Math.sin(ticks * 0.3) * 0.5);
                orb.setScale(pulseScale, pulseScale, pulseScale);

                // The query is a box with pull-radius half-widths, so entities in its corners can
                // be farther away than pull-radius.
                for (Entity entity : center.getWorld().getNearbyEntities(center, pullRadius, pullRadius, pullRadius)) {
                    if (entity instanceof LivingEntity living && entity != caster) {
                        Vector toCenter = center.toVector().subtract(living.getLocation().toVector()).normalize();
                        double distance = living.getLocation().distance(center);
                        // Closer entities get a stronger pull, with a floor of 0.04: distance 2
                        // with radius 8 gives 0.75 × 0.4 = 0.3.
                        double strength = Math.max(0.1, 1 - (distance / pullRadius)) * 0.4;

                        // Velocity is replaced each tick, not added to.
                        living.setVelocity(toCenter.multiply(strength));
                    }
                }

                // After 40 ticks this task ends and the collapse starts with the same orb.
                if (ticks >= pullDuration) {
                    cancel();
                    performCollapse(caster, orb, center, damage, scale);
                }
            }
        }.runTaskTimer(plugin, 0, 1);
    }

    private void performCollapse(Player caster, WeaponDisplay orb, Location center, double damage, double scale) {
        AnimationEngine engine = plugin.getAnimationEngine();

        caster.sendMessage("§7Phase 3: GRAVITY COLLAPSE!");

        // The sequence is a warning ring, a wait of 10, the burst, a wait of 15, then removal of
        // the orb.
        engine.animate(orb)
            .thenExecute(() -> {
                ParticleEffects.playSound(center, Sound.ENTITY_ENDER_DRAGON_GROWL, 2f, 0.3f);

                for (int i = 0; i < 20; i++) {
                    double angle = 2 * Math.PI * i / 20;
                    // A fixed 5-block ring of red dust appears before the burst.
                    double r = 5;
                    Location sparkLoc = center.clone().add(r * Math.cos(angle), 0.5, r * Math.sin(angle));
                    center.getWorld().spawnParticle(Particle.DUST, sparkLoc, 5,
                        new Particle.DustOptions(Color.fromRGB(255, 0, 0), 2f));
                }
            })
            .thenWait(10)
            .thenExecute(() -> {
                ParticleEffects.impactEffect(center);
                ParticleEffects.shockwave(center, 6, 40);
                ParticleEffects.debris(center);
                ParticleEffects.impactRing(center, 8);

                // The burst radius is fixed at 6 and does not depend on pull-radius.
                for (Entity entity : center.getWorld().getNearbyEntities(center, 6, 6, 6)) {
                    if (entity instanceof LivingEntity living && entity != caster) {
                        if (entity instanceof Player p) {
                            // Dead or spectator players are skipped; every other living entity
                            // except the caster is hit.
                            if (p.isDead() || p.getGameMode() == GameMode.SPECTATOR) continue;
                        }

                        // Passing the caster as the source attributes the damage to them.
                        living.damage(damage, caster);
                        // The direction points away from the center and is scaled by 1.5, with its
                        // vertical part replaced by 1.
                        Vector launch = living.getLocation().toVector().subtract(center.toVector()).normalize().multiply(1.5).setY(1);
                        living.setVelocity(launch);

                        caster.sendMessage("§6✔ GRAVITY COLLAPSE HIT " + living.getName() + "!");
                    }
                }

                ParticleEffects.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 3f, 0.3f);
                ParticleEffects.playSound(center, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.5f, 1f);
                ParticleEffects.playSound(center, Sound.BLOCK_END_PORTAL_SPAWN, 1f, 1.5f);

                caster.sendMessage("§6✔ GRAVITY COLLAPSE COMPLETE!");
            })
            .thenWait(15)
            .thenExecute(() -> orb.remove())
            .start();
    }
}
