// Stand-in for the Paper server API (no registry here serves it): a living entity (a mob unless it is
// a player) with health 20, a 0.6 x 1.8 box, gravity and damage immunity after a hit.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity {

    protected double health = 20;
    private int noDamageTicks;
    private Player killer;

    public LivingEntity(String name, Location location) {
        this(name, UUID.randomUUID(), location);
    }

    protected LivingEntity(String name, UUID uuid, Location location) {
        super(name, uuid, location);
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public double getHealth() {
        return health;
    }

    public boolean isDead() {
        return health <= 0;
    }

    public Player getKiller() {
        return killer;
    }

    @Override
    public double[] getBox() {
        return new double[] {location.getX() - 0.3, location.getY(), location.getZ() - 0.3,
            location.getX() + 0.3, location.getY() + 1.8, location.getZ() + 0.3};
    }

    /** Ignored for 10 ticks after a hit; at 0 health the entity dies. */
    public void damage(double amount, Entity source) {
        // In vanilla, a stronger hit within this window still deals the difference over the last
        // hit; here every hit in the 10 ticks is ignored.
        if (!isValid() || isDead() || noDamageTicks > 0) {
            return;
        }
        health = Math.max(0, health - amount);
        noDamageTicks = 10;
        System.out.printf("%s took %.1f damage from %s (health %.1f)%n",
            getName(), amount, source == null ? "nothing" : source.getName(), health);
        if (health == 0) {
            killer = source instanceof Player player ? player : null;
            System.out.println(getName() + " died");
            die();
        }
    }

    protected void die() {
        remove();
    }

    /** Moves by the velocity: gravity and drag in the air, friction and no falling on the ground. */
    @Override
    public void tick() {
        if (noDamageTicks > 0) {
            noDamageTicks--;
        }
        location.add(velocity);
        if (location.getY() <= World.GROUND) {
            location.add(0, World.GROUND - location.getY(), 0);
            velocity = new Vector(velocity.getX() * 0.6, 0, velocity.getZ() * 0.6);
        } else {
            velocity = new Vector(velocity.getX(), velocity.getY() - 0.08, velocity.getZ()).multiply(0.98);
        }
    }

    @Override
    public String toString() {
        return super.toString() + String.format(" health %.1f", health);
    }
}
