/*
 * Contract for a power: its registry name, display text, per-slot strength requirement, two
 * ability triggers and its config section.
 */
package com.tellarix.core;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public interface Power {
    String getName();
    String getDisplayName();
    String getDescription();
    int getRequiredStrength(int abilitySlot);
    void activateAbility1(Player player);
    void activateAbility2(Player player);
    ConfigurationSection getConfig();
}
