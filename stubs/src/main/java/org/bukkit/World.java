// Stand-in for the Paper server API (no registry here serves it): one flat world whose ground surface
// is at y = 64. It holds the entities; particles and sounds are counted by type, not rendered.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;

public class World {

    public static final double GROUND = 64;

    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Integer> particles = new TreeMap<>();
    private final Map<String, Integer> sounds = new TreeMap<>();

    /** Only item displays are spawned this way; setup runs before the display enters the world. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        // Bukkit spawns any entity class; here a type that ItemDisplay cannot be cast to throws
        // ClassCastException.
        T entity = type.cast(new ItemDisplay(location));
        setup.accept(entity);
        add(entity);
        return entity;
    }

    public void add(Entity entity) {
        entities.add(entity);
    }

    public void remove(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** The entities whose box meets the box of half-sizes dx, dy, dz around the centre. */
    public List<Entity> getNearbyEntities(Location centre, double dx, double dy, double dz) {
        return entitiesIn(new double[] {centre.getX() - dx, centre.getY() - dy, centre.getZ() - dz,
            centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz}, null);
    }

    public List<Entity> entitiesIn(double[] box, Entity except) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            double[] own = entity.getBox();
            boolean meets = true;
            for (int axis = 0; axis < 3; axis++) {
                meets &= own[axis] <= box[axis + 3] && own[axis + 3] >= box[axis];
            }
            if (meets && entity != except) {
                found.add(entity);
            }
        }
        return found;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
        particles.merge(particle.name(), count, Integer::sum);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        spawnParticle(particle, location, count, 0, 0, 0);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.merge(sound.name(), 1, Integer::sum);
    }

    public Map<String, Integer> getParticleCounts() {
        return particles;
    }

    public Map<String, Integer> getSoundCounts() {
        return sounds;
    }
}
