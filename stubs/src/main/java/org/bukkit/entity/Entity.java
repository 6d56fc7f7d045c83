// Stand-in for the Paper server API (no registry here serves it): an entity in the world, a point
// unless a subclass gives it a box.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {

    private final String name;
    private final UUID uuid;
    protected Location location;
    protected Vector velocity = new Vector(0, 0, 0);
    private boolean removed;
    private boolean persistent = true;

    public Entity(String name, UUID uuid, Location location) {
        this.name = name;
        this.uuid = uuid;
        this.location = location.clone();
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location target) {
        location = target.clone();
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        location = new Location(getWorld(), location.getX(), location.getY(), location.getZ(), yaw, pitch);
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isValid() {
        return !removed;
    }

    public void remove() {
        removed = true;
        getWorld().remove(this);
    }

    /** Minimum x, y, z then maximum x, y, z. */
    public double[] getBox() {
        return new double[] {location.getX(), location.getY(), location.getZ(),
            location.getX(), location.getY(), location.getZ()};
    }

    public List<Entity> getNearbyEntities(double dx, double dy, double dz) {
        double[] box = getBox();
        return getWorld().entitiesIn(new double[] {box[0] - dx, box[1] - dy, box[2] - dz,
            box[3] + dx, box[4] + dy, box[5] + dz}, this);
    }

    /** One server tick of this entity's own life; a plain entity does nothing. */
    public void tick() {
    }

    @Override
    public String toString() {
        return name + " at " + location;
    }
}
