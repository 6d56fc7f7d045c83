/*
 * Runs tick-by-tick animations on a WeaponDisplay. AnimationBuilder collects an ordered list of
 * steps, and start() schedules one repeating task that walks those steps in order, passing each
 * step's action a progress fraction from 0 to 1. AnimationEngine keeps the scheduled tasks so
 * cancelAll() can stop them together. Each task takes itself out of that list when its steps
 * finish or the display is removed. The display's cleanup list and the engine's task list are the
 * shared state: start() registers in both, and the runner or the cleanup leaves them again.
 */
package com.tellarix.animation;

import com.tellarix.core.TellaRix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Manages active animations and provides a fluent timeline API.
 */
public class AnimationEngine {
    private final TellaRix plugin;
    /**
     * start() adds each animation's task here, and completion, display removal or the display's
     * cleanup take it out again.
     */
    private final List<BukkitTask> activeTasks = new ArrayList<>();
    
    public AnimationEngine(TellaRix plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Start building an animation for an entity.
     */
    public AnimationBuilder animate(WeaponDisplay display) {
        return new AnimationBuilder(plugin, display, this);
    }
    
    public void trackTask(BukkitTask task) {
        activeTasks.add(task);
    }
    
    public void cancelAll() {
        // Cancelled runners stop ticking and never reach their own removeTask, so the list is
        // emptied here instead.
        activeTasks.forEach(BukkitTask::cancel);
        activeTasks.clear();
    }
    
    public void removeTask(BukkitTask task) {
        // A task not in the list is ignored, so the runner and the display cleanup may both call
        // this for the same task.
        activeTasks.remove(task);
    }
    
    /**
     * Fluent API for building animation timelines.
     */
    public static class AnimationBuilder {
        private final TellaRix plugin;
        private final WeaponDisplay display;
        private final AnimationEngine engine;
        /**
         * Steps run in the order they were added; a step with a null action is a wait.
         */
        private final List<AnimationStep> steps = new ArrayList<>();
        /**
         * Only one callback is kept, so a later onComplete call replaces an earlier one; it runs
         * when the steps finish, not when the display is removed first.
         */
        private Runnable onComplete;
        
        AnimationBuilder(TellaRix plugin, WeaponDisplay display, AnimationEngine engine) {
            this.plugin = plugin;
            this.display = display;
            this.engine = engine;
        }
        
        /**
         * Wait for a duration before next step.
         */
        public AnimationBuilder thenWait(int ticks) {
            // A wait of 0 or fewer ticks still takes one tick, because the runner increments
            // before it compares.
            steps.add(new AnimationStep(ticks, null));
            return this;
        }
        
        /**
         * Move to a location over time.
         */
        public AnimationBuilder thenMoveTo(Location target, int durationTicks) {
            // Each tick interpolates from the entity's current position, not from where the step
            // began, so it covers the fraction progress of the remaining distance; the last tick
            // has progress 1.0 and lands exactly on target. Example: 4 ticks from x=0 to x=12
            // gives progress 0, 1/3, 2/3, 1 and x values 0, 4, 9.33, 12.
            steps.add(new AnimationStep(durationTicks, (entity, progress) -> {
                Location start = entity.getLocation();
                double x = start.getX() + (target.getX() - start.getX()) * progress;
                double y = start.getY() + (target.getY() - start.getY()) * progress;
                double z = start.getZ() + (target.getZ() - start.getZ()) * progress;
                // World, yaw and pitch come from the current location, so only the coordinates of
                // target are used.
                entity.teleport(new Location(start.getWorld(), x, y, z, start.getYaw(), start.getPitch()));
            }));
            return this;
        }
        
        /**
         * Move relative to current position.
         */
        public AnimationBuilder thenMoveRelative(float dx, float dy, float dz, int durationTicks) {
            // The position at the step's first tick is kept, so the step ends at that start plus
            // the delta.
            final Location[] start = new Location[1];
            steps.add(new AnimationStep(durationTicks, (entity, progress) -> {
                // A one-tick step runs only once, with progress 1.0, so the null check records the
                // start there; longer steps record it on their first tick, where progress is 0.
                if (progress == 0 || start[0] == null) start[0] = entity.getLocation();
                Location loc = start[0];
                entity.teleport(new Location(loc.getWorld(),
                    loc.getX() + (dx * progress),
                    loc.getY() + (dy * progress),
                    loc.getZ() + (dz * progress),
                    loc.getYaw(), loc.getPitch()
                ));
            }));
            return this;
        }
        
        /**
         * Scale to target size over time.
         */
        public AnimationBuilder thenScaleTo(float x, float y, float z, int durationTicks) {
            // As in thenMoveTo, each tick interpolates from the scale just read, so the target is
            // reached exactly on the last tick; on a removed or invalid display every scale read
            // is 0 and setScale writes nothing.
            steps.add(new AnimationStep(durationTicks, (entity, progress) -> {
                // Get current transformation state
                TransformationState state = new TransformationState(entity);
                
                // Interpolate scale
                float sx = (float)(state.scaleX + (x - state.scaleX) * progress);
                float sy = (float)(state.scaleY + (y - state.scaleY) * progress);
                float sz = (float)(state.scaleZ + (z - state.scaleZ) * progress);
                
                // Only the scale is written, so translation and rotations stay as they are.
                entity.setScale(sx, sy, sz);
            }));
            return this;
        }
        
        /**
         * Rotate to target angle over time.
         */
        public AnimationBuilder thenRotate(float targetAngle, float axisX, float axisY, float axisZ, int durationTicks) {
            steps.add(new AnimationStep(durationTicks, (entity, progress) -> {
                // The angle is absolute, from 0 up to targetAngle radians, and replaces the left
                // rotation instead of adding to it; targetAngle π over 3 ticks sets 0, π/2, π.
                float angle = (float)(targetAngle * progress);
                entity.setRotationAroundAxis(angle, axisX, axisY, axisZ);
            }));
            return this;
        }
        
        /**
         * Spin continuously around Y axis.
         */
        public AnimationBuilder thenSpin(float angularSpeed, int ticks) {
            steps.add(new AnimationStep(ticks, (entity, progress) -> {
                // angularSpeed counts full turns over the whole step: angularSpeed 2 ends at 4π
                // radians, two turns around Y. The rotation is absolute, so the step starts from
                // angle 0.
                float angle = (float)(angularSpeed * progress * Math.PI * 2);
                entity.setRotationAroundAxis(angle, 0, 1, 0);
            }));
            return this;
        }
        
        /**
         * Shake effect - random offset.
         */
        public AnimationBuilder thenShake(float intensity, int ticks) {
            steps.add(new AnimationStep(ticks, (entity, progress) -> {
                Location loc = entity.getLocation();
                // Each offset lies in [-intensity/2, intensity/2) and is added to the current
                // location, so offsets build up from tick to tick instead of returning to a fixed
                // centre.
                double offsetX = (Math.random() - 0.5) * intensity;
                double offsetY = (Math.random() - 0.5) * intensity;
                double offsetZ = (Math.random() - 0.5) * intensity;
                entity.teleport(new Location(loc.getWorld(),
                    loc.getX() + offsetX,
                    loc.getY() + offsetY,
                    loc.getZ() + offsetZ,
                    loc.getYaw(), loc.getPitch()
                ));
            }));
            return this;
        }
        
        /**
         * Emit particles.
         */
        public AnimationBuilder thenPlayParticle(Particle particle, int count, int repeatTicks) {
            // A one-tick step, so the particles are emitted once, spread by 0.5 on each axis.
            steps.add(new AnimationStep(1, (entity, progress) -> {
                // Check if entity is still valid
                if (entity.isRemoved()) {
                    return;
                }
                entity.getWorld().spawnParticle(particle, entity.getLocation(), count, 0.5, 0.5, 0.5);
            }));
            return this;
        }
        
        /**
         * Execute custom code.
         */
        public AnimationBuilder thenExecute(Runnable action) {
            // A one-tick step, so action runs exactly once, on the tick the step is reached;
            // progress is ignored.
            steps.add(new AnimationStep(1, (entity, progress) -> action.run()));
            return this;
        }
        
        /**
         * Set completion callback.
         */
        public AnimationBuilder onComplete(Runnable action) {
            this.onComplete = action;
            return this;
        }
        
        /**
         * Start the animation.
         */
        public void start() {
            // Single-element arrays let the anonymous runner and the cleanup lambda use values
            // that are assigned after they are created.
            final BukkitTask[] taskRef = new BukkitTask[1];
            
            // The display's cleanup callback, kept so that completion can unregister it.
            final Runnable[] cleanupRef = new Runnable[1];
            
            BukkitRunnable runner = new BukkitRunnable() {
                // Timeline position: the step being run and how many of its ticks have already
                // passed.
                int stepIndex = 0;
                int tickInStep = 0;
                
                @Override
                public void run() {
                    // Check if display is still valid
                    if (display.isRemoved()) {
                        // Removing the display already runs the cleanup registered below, which
                        // cancels this task; this check also keeps any tick that still runs from
                        // touching the display.
                        cancel();
                        // taskRef is null only if run() executes before runTaskTimer has returned.
                        if (taskRef[0] != null) {
                            engine.removeTask(taskRef[0]);
                        }
                        return;
                    }
                    
                    // Completion is seen on the tick after the last step ran, so an empty timeline
                    // finishes on its first tick.
                    if (stepIndex >= steps.size()) {
                        cancel();
                        if (taskRef[0] != null) {
                            engine.removeTask(taskRef[0]);
                        }
                        // Unregisters the cleanup, so a later display.remove() does not cancel and
                        // untrack a task that has already finished.
                        display.removeCleanup(cleanupRef[0]);
                        if (onComplete != null) {
                            onComplete.run();
                        }
                        return;
                    }
                    
                    // Progress runs from 0.0 on a step's first tick to exactly 1.0 on its last:
                    // with durationTicks 5 the action sees 0, 0.25, 0.5, 0.75, 1.0. A duration of
                    // 1 or less gives a single call with 1.0.
                    AnimationStep step = steps.get(stepIndex);
                    
                    // Wait steps only count ticks; no progress is computed and nothing is changed.
                    if (step.action == null) {
                        // Wait step
                        tickInStep++;
                        if (tickInStep >= step.durationTicks) {
                            stepIndex++;
                            tickInStep = 0;
                        }
                        return;
                    }
                    
                    // Calculate progress (0.0 to 1.0)
                    double progress = (step.durationTicks <= 1) ? 1.0 : (double)tickInStep / (step.durationTicks - 1);
                    
                    // Execute step
                    step.action.accept(display, progress);
                    
                    tickInStep++;
                    // The step advances after its last tick is applied, so the next step starts on
                    // the following tick.
                    if (tickInStep >= step.durationTicks) {
                        stepIndex++;
                        tickInStep = 0;
                    }
                }
            };
            
            // Delay 0 and period 1 make the runner run once per server tick.
            BukkitTask task = runner.runTaskTimer(plugin, 0L, 1L);
            taskRef[0] = task;
            engine.trackTask(task);
            
            // Auto-cancel when display is removed
            cleanupRef[0] = () -> {
                task.cancel();
                engine.removeTask(task);
            };
            // Once registered, display.remove() cancels and untracks this task; the runner
            // unregisters it again on completion.
            display.onCleanup(cleanupRef[0]);
        }
    }
    
    /**
     * One timeline entry: how many ticks it lasts and what to do on each of them, where a null
     * action means a wait.
     */
    static class AnimationStep {
        final int durationTicks;
        final BiConsumerAnim action;
        
        AnimationStep(int durationTicks, BiConsumerAnim action) {
            this.durationTicks = durationTicks;
            this.action = action;
        }
    }
    
    @FunctionalInterface
    interface BiConsumerAnim {
        /**
         * Called once per tick of the step, with the display and that tick's progress fraction.
         */
        void accept(WeaponDisplay display, double progress);
    }
    
    /**
     * A snapshot of the display's transformation, read again each time one is built.
     */
    static class TransformationState {
        float transX, transY, transZ;
        float rotX, rotY, rotZ;
        float scaleX, scaleY, scaleZ;
        
        TransformationState(WeaponDisplay display) {
            // When the display is removed or its entity is invalid, every field stays 0, so
            // callers see a scale of 0, not the real value.
            if (display.isRemoved() || !display.getEntity().isValid()) {
                return;
            }
            ItemDisplay entity = display.getEntity();
            Transformation t = entity.getTransformation();
            Vector3f tr = t.getTranslation();
            Quaternionf r = t.getLeftRotation();
            Vector3f s = t.getScale();
            transX = tr.x();
            transY = tr.y();
            transZ = tr.z();
            // Only the x, y and z parts of the left-rotation quaternion are copied; w is not kept.
            rotX = r.x();
            rotY = r.y();
            rotZ = r.z();
            scaleX = s.x();
            scaleY = s.y();
            scaleZ = s.z();
        }
    }
}
