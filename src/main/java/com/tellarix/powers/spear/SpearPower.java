/*
 * Binds the spear power to its two abilities: each ability object is built once with the shared
 * plugin, the two activate methods forward the player to the throw and the rush, and the other
 * methods return fixed names or read from plugin-wide managers and config.
 */
package com.tellarix.powers.spear;

import com.tellarix.core.TellaRix;
import com.tellarix.core.Power;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * SPEAR POWER: Speed & Precision
 * Ability 1: Titan Spear Throw - Charges and launches massive spear
 * Ability 2: Impale Rush - Targeted spear dash
 */
public class SpearPower implements Power {
    
    private final TellaRix plugin;
    private final TitanSpearThrowAbility titanThrow;
    private final ImpaleRushAbility impaleRush;
    
    public SpearPower(TellaRix plugin) {
        this.plugin = plugin;
        this.titanThrow = new TitanSpearThrowAbility(plugin);
        this.impaleRush = new ImpaleRushAbility(plugin);
    }
    
    @Override
    public String getName() {
        return "SPEAR";
    }
    
    @Override
    public String getDisplayName() {
        return "§b§lSPEAR";
    }
    
    @Override
    public String getDescription() {
        return "The power of speed and precision";
    }
    
    @Override
    public int getRequiredStrength(int abilitySlot) {
        // The requirement comes from the plugin's strength manager and depends only on the slot
        // number, not on this power.
        return plugin.getStrengthManager().getRequiredStrength(abilitySlot);
    }
    
    @Override
    public void activateAbility1(Player player) {
        titanThrow.activate(player);
    }
    
    @Override
    public void activateAbility2(Player player) {
        impaleRush.activate(player);
    }
    
    @Override
    public ConfigurationSection getConfig() {
        // Parent of both abilities' subsections; Bukkit returns null here when the path is absent.
        return plugin.getConfig().getConfigurationSection("abilities.spear");
    }
}
