/*
 * Wraps a spawned ItemDisplay entity with a removed flag, a list of cleanup callbacks and setters
 * for its position, rotation, scale and interpolation. The nested Builder holds the starting
 * settings and spawns the entity with world.spawn, applying them in the spawn callback before
 * returning the wrapper. Each setter and the particle helper do nothing once remove() has run or
 * the entity is no longer valid. remove() runs the registered callbacks once; AnimationEngine
 * registers callbacks here so its tasks stop with the display.
 */
package com.tellarix.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Wrapper for ItemDisplay with lifecycle management and transformation helpers.
 */
public class WeaponDisplay {
    private final ItemDisplay entity;
    /**
     * remove() runs these in the order they were registered; removeCleanup drops one by equality.
     */
    private final List<Runnable> cleanupTasks = new ArrayList<>();
    /**
     * Set only by remove(); each setter also checks the entity's own validity.
     */
    private boolean removed = false;
    
    private WeaponDisplay(ItemDisplay entity) {
        this.entity = entity;
    }
    
    /**
     * Creates an ItemDisplay builder.
     */
    public static Builder builder(World world, ItemStack item) {
        return new Builder(world, item);
    }
    
    /**
     * Gets the underlying entity.
     */
    public ItemDisplay getEntity() {
        return entity;
    }
    
    /**
     * Gets the display's location.
     */
    public Location getLocation() {
        return entity.getLocation();
    }
    
    /**
     * Gets the display's world.
     */
    public World getWorld() {
        return entity.getWorld();
    }
    
    /**
     * Checks if the display has been removed.
     */
    public boolean isRemoved() {
        // Reflects only remove() on this wrapper; an entity removed by other means still reads
        // false here, which is why the setters also check entity.isValid().
        return removed;
    }
    
    /**
     * Registers a task to run when the display is cleaned up.
     */
    public void onCleanup(Runnable task) {
        cleanupTasks.add(task);
    }
    
    /**
     * Unregisters a task given to onCleanup.
     */
    public void removeCleanup(Runnable task) {
        cleanupTasks.remove(task);
    }
    
    /**
     * Removes the display and runs cleanup tasks.
     */
    public void remove() {
        // The flag makes remove() idempotent, so cleanup callbacks never run twice.
        if (removed) return;
        
        // Set before the callbacks run, so any callback that checks isRemoved() already sees true.
        removed = true;
        cleanupTasks.forEach(Runnable::run);
        cleanupTasks.clear();
        
        // An entity that is already gone is not removed again.
        if (entity.isValid()) {
            entity.remove();
        }
    }
    
    /**
     * Sets the transformation matrix.
     */
    public void setTransformation(float tx, float ty, float tz, float rx, float ry, float rz, float sx, float sy, float sz) {
        if (removed || !entity.isValid()) return;
        
        // The left rotation is rx radians around the X axis and the right rotation is an identity
        // (zero angle), with translation and scale taken as given.
        entity.setTransformation(new Transformation(
            new Vector3f(tx, ty, tz),
            new Quaternionf(new AxisAngle4f(rx, 1, 0, 0)),
            new Vector3f(sx, sy, sz),
            new Quaternionf(new AxisAngle4f(0, 0, 1, 0))
        ));
    }
    
    /**
     * Sets the transformation object directly.
     */
    public void setTransformation(Transformation t) {
        if (removed || !entity.isValid()) return;
        entity.setTransformation(t);
    }
    
    /**
     * Sets the scale.
     */
    public void setScale(float x, float y, float z) {
        if (removed || !entity.isValid()) return;
        
        // Translation and both rotations are kept from the current transformation; only the scale
        // vector is replaced before it is written back.
        Transformation t = entity.getTransformation();
        t.getScale().set(x, y, z);
        entity.setTransformation(t);
    }
    
    /**
     * Sets the rotation (yaw and pitch).
     */
    public void setRotation(float yaw, float pitch) {
        if (removed || !entity.isValid()) return;
        entity.setRotation(yaw, pitch);
    }
    
    /**
     * Sets the translation.
     */
    public void setTranslation(float x, float y, float z) {
        if (removed || !entity.isValid()) return;
        
        // Only the translation is replaced; rotations and scale are kept from the current
        // transformation.
        Transformation t = entity.getTransformation();
        t.getTranslation().set(x, y, z);
        entity.setTransformation(t);
    }
    
    /**
     * Sets the rotation around an axis.
     */
    public void setRotationAroundAxis(float angle, float axisX, float axisY, float axisZ) {
        if (removed || !entity.isValid()) return;
        
        Transformation t = entity.getTransformation();
        // Replaces the left rotation with an absolute axis-angle rotation, in radians, keeping
        // translation, scale and right rotation.
        t.getLeftRotation().set(new Quaternionf(new AxisAngle4f(angle, axisX, axisY, axisZ)));
        entity.setTransformation(t);
    }
    
    /**
     * Sets interpolation duration for smooth transitions.
     */
    public void setInterpolationDuration(int ticks) {
        if (removed || !entity.isValid()) return;
        // Sets how many ticks the client takes to blend into the next transformation change.
        entity.setInterpolationDuration(ticks);
    }
    
    /**
     * Teleports the display.
     */
    public void teleport(Location loc) {
        if (removed || !entity.isValid()) return;
        entity.teleport(loc);
    }
    
    /**
     * Emits particles at this display's location.
     */
    public void playParticle(Particle particle, int count, double offsetX, double offsetY, double offsetZ) {
        if (removed || !entity.isValid()) return;
        entity.getWorld().spawnParticle(particle, entity.getLocation(), count, offsetX, offsetY, offsetZ);
    }
    
    /**
     * Builder for ItemDisplay.
     */
    public static class Builder {
        private final World world;
        private final ItemStack item;
        /**
         * Required: build() throws IllegalStateException while this is null.
         */
        private Location location;
        /**
         * Defaults: scale 1 on each axis, no translation, no rotation, no interpolation.
         */
        private float scaleX = 1.0f, scaleY = 1.0f, scaleZ = 1.0f;
        private float transX = 0.0f, transY = 0.0f, transZ = 0.0f;
        private float rotX = 0.0f, rotY = 0.0f, rotZ = 0.0f;
        private int interpolationDuration = 0;
        /**
         * Optional, and only one is kept; a later configure call replaces the earlier one.
         */
        private Consumer<ItemDisplay> configurator;
        
        Builder(World world, ItemStack item) {
            this.world = world;
            this.item = item;
        }
        
        public Builder location(Location loc) {
            this.location = loc;
            return this;
        }
        
        public Builder scale(float x, float y, float z) {
            this.scaleX = x;
            this.scaleY = y;
            this.scaleZ = z;
            return this;
        }
        
        public Builder scale(float s) {
            this.scaleX = s;
            this.scaleY = s;
            this.scaleZ = s;
            return this;
        }
        
        public Builder translation(float x, float y, float z) {
            this.transX = x;
            this.transY = y;
            this.transZ = z;
            return this;
        }
        
        public Builder rotation(float x, float y, float z) {
            this.rotX = x;
            this.rotY = y;
            this.rotZ = z;
            return this;
        }
        
        public Builder interpolation(int ticks) {
            this.interpolationDuration = ticks;
            return this;
        }
        
        public Builder configure(Consumer<ItemDisplay> config) {
            this.configurator = config;
            return this;
        }
        
        public WeaponDisplay build() {
            if (location == null) {
                throw new IllegalStateException("Location is required");
            }
            
            // The callback sets up the entity before world.spawn adds it to the world, so it never
            // appears with default settings.
            ItemDisplay display = world.spawn(location, ItemDisplay.class, d -> {
                d.setItemStack(item);
                // The left rotation is rotX radians around the X axis; the right rotation is an
                // identity quaternion.
                d.setTransformation(new Transformation(
                    new Vector3f(transX, transY, transZ),
                    new Quaternionf(new AxisAngle4f(rotX, 1, 0, 0)),
                    new Vector3f(scaleX, scaleY, scaleZ),
                    new Quaternionf()
                ));
                d.setInterpolationDuration(interpolationDuration);
                // Non-persistent, so the entity is not saved with the world.
                d.setPersistent(false);
                
                // Runs last, so the configurator can override any setting applied above.
                if (configurator != null) {
                    configurator.accept(d);
                }
            });
            
            // The new wrapper starts with removed false and no cleanup callbacks.
            return new WeaponDisplay(display);
        }
    }
}
