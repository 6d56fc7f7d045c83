package com.tellarix.util;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Shared particle and sound effects of the abilities, drawn in the world at the given points.
 */
public class ParticleEffects {

    public static void playSound(Location loc, Sound sound, float volume, float pitch) {
        loc.getWorld().playSound(loc, sound, volume, pitch);
    }

    /**
     * A small ring on the ground around the target.
     */
    public static void targetMarker(Location loc) {
        // Sixteen points on a radius of one block give one particle every 22.5 degrees.
        ring(loc, Particle.END_ROD, 1.0, 16);
    }

    public static void impactEffect(Location loc) {
        loc.getWorld().spawnParticle(Particle.EXPLOSION, loc, 3, 0.5, 0.5, 0.5);
        loc.getWorld().spawnParticle(Particle.CRIT, loc, 30, 1.0, 1.0, 1.0, 0.3);
    }

    /**
     * One particle at each of the given number of points on a ring of the given radius.
     */
    public static void shockwave(Location loc, double radius, int points) {
        ring(loc, Particle.CLOUD, radius, points);
    }

    public static void debris(Location loc) {
        loc.getWorld().spawnParticle(Particle.CAMPFIRE_COSY_SMOKE, loc, 20, 1.5, 0.5, 1.5, 0.05);
    }

    /**
     * A ring with eight points per block of radius.
     */
    public static void impactRing(Location loc, double radius) {
        // The point count truncates: radius 2.5 gives 20 points, and a radius under 0.125 gives
        // none, so nothing is drawn.
        ring(loc, Particle.CRIT, radius, (int) (radius * 8));
    }

    public static void launchParticles(Location loc) {
        loc.getWorld().spawnParticle(Particle.CLOUD, loc, 20, 0.3, 0.1, 0.3, 0.1);
    }

    /**
     * Lines along the caster's movement, drawn in the caster's world.
     */
    public static void speedLines(Location from, Location to, Player caster) {
        // The caster's world is used, not that of from.
        line(caster.getWorld(), from, to, Particle.CRIT);
    }

    public static void windTrail(Location from, Location to) {
        line(from.getWorld(), from, to, Particle.CLOUD);
    }

    private static void ring(Location center, Particle particle, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // A points of zero or less skips the loop, so the division never sees zero.
            double angle = 2 * Math.PI * i / points;
            // The 0.1 lift keeps the ring just above the ground.
            Location point = center.clone().add(radius * Math.cos(angle), 0.1, radius * Math.sin(angle));
            // Zero spread and speed keep each particle exactly on its point.
            center.getWorld().spawnParticle(particle, point, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Two particles per block between the two points, both ends included.
     */
    private static void line(World world, Location from, Location to, Particle particle) {
        Vector step = to.toVector().subtract(from.toVector());
        // At least one segment, so a zero-length line still draws; 3 blocks give 6 segments and 7
        // particles.
        int points = Math.max(1, (int) Math.ceil(step.length() * 2));
        // The step is now one segment long.
        step.multiply(1.0 / points);
        Location point = from.clone();
        // The <= also draws the end point.
        for (int i = 0; i <= points; i++) {
            world.spawnParticle(particle, point, 1, 0, 0, 0, 0);
            point.add(step);
        }
    }
}
