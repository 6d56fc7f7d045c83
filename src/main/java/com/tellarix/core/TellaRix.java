/*
 * Plugin entry point that builds the shared managers, registers three powers, four commands and
 * two listeners, and tears everything down on disable. The getters and the static instance expose
 * these managers to other classes. It also holds at most one running ability per player UUID.
 * Removing an entry cancels that ability, while setting an entry replaces any earlier one without
 * calling cancel on it.
 */
package com.tellarix.core;

import com.tellarix.animation.AnimationEngine;
import com.tellarix.commands.AbilityCommand;
import com.tellarix.commands.PowerCommand;
import com.tellarix.commands.StrengthCommand;
import com.tellarix.listener.AbilityListener;
import com.tellarix.listener.PlayerConnectionListener;
import com.tellarix.powers.legendary.LegendaryPower;
import com.tellarix.powers.mace.MacePower;
import com.tellarix.powers.spear.SpearPower;
import com.tellarix.strength.StrengthManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class TellaRix extends JavaPlugin {

    private static TellaRix instance;
    private StrengthManager strengthManager;
    private AnimationEngine animationEngine;
    private PowerRegistry powerRegistry;
    private CooldownManager cooldownManager;

    private final Map<UUID, ActiveAbility> activeAbilities = new HashMap<>();

    @Override
    public void onEnable() {
        // Assigned before any manager is constructed, so getInstance already returns this plugin
        // while they are being set up.
        instance = this;

        // Must run before PowerRegistry is built, because its constructor reads the player-powers
        // section of the config.
        saveDefaultConfig();

        strengthManager = new StrengthManager(this);
        animationEngine = new AnimationEngine(this);
        cooldownManager = new CooldownManager(this);
        powerRegistry = new PowerRegistry(this);

        // Registered only after the registry exists; each power's getName, upper-cased, becomes
        // its key.
        powerRegistry.register(new MacePower(this));
        powerRegistry.register(new SpearPower(this));
        powerRegistry.register(new LegendaryPower(this));

        getCommand("ability").setExecutor(new AbilityCommand(this));
        // Each of the two command names gets its own AbilityCommand instance.
        getCommand("abilities").setExecutor(new AbilityCommand(this));
        getCommand("strength").setExecutor(new StrengthCommand(this));
        getCommand("power").setExecutor(new PowerCommand(this));

        Bukkit.getPluginManager().registerEvents(new AbilityListener(this), this);
        Bukkit.getPluginManager().registerEvents(new PlayerConnectionListener(this), this);

        getLogger().info("TellaRix SMP enabled!");
    }

    @Override
    public void onDisable() {
        // Cancels every running ability before the map is cleared, so no ability keeps acting
        // after the plugin stops. A cancel can remove its own entry, so a copy is walked.
        for (ActiveAbility ability : new ArrayList<>(activeAbilities.values())) {
            ability.cancel();
        }
        activeAbilities.clear();
        // Animations are cancelled only after every tracked ability has been cancelled.
        animationEngine.cancelAll();
        getLogger().info("TellaRix SMP disabled!");
    }

    public static TellaRix getInstance() {
        return instance;
    }

    public StrengthManager getStrengthManager() {
        return strengthManager;
    }

    public AnimationEngine getAnimationEngine() {
        return animationEngine;
    }

    public PowerRegistry getPowerRegistry() {
        return powerRegistry;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public void setActiveAbility(UUID player, ActiveAbility ability) {
        activeAbilities.put(player, ability);
    }

    public ActiveAbility getActiveAbility(UUID player) {
        return activeAbilities.get(player);
    }

    public void removeActiveAbility(UUID player) {
        // The entry is removed before cancel runs, so a cancel that calls back into this method
        // finds no entry and cannot recurse.
        ActiveAbility ability = activeAbilities.remove(player);
        if (ability != null) {
            ability.cancel();
        }
    }

    public boolean hasActiveAbility(UUID player) {
        return activeAbilities.containsKey(player);
    }
}
