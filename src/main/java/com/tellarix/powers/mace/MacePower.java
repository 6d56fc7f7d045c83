package com.tellarix.powers.mace;

import com.tellarix.core.TellaRix;
import com.tellarix.core.Power;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * MACE Power - The power of overwhelming force.
 * 
 * Abilities:
 * 1. Giant Mace - Summon a massive mace that slams down from above
 * 2. Aerial Mace - Launch an enemy, leap after them and smash them down
 */
public class MacePower implements Power {

    private final TellaRix plugin;
    private final GiantMaceAbility giantMace;
    private final AerialMaceAbility aerialMace;

    public MacePower(TellaRix plugin) {
        this.plugin = plugin;
        this.giantMace = new GiantMaceAbility(plugin);
        this.aerialMace = new AerialMaceAbility(plugin);
    }

    @Override
    public String getName() {
        return "MACE";
    }

    @Override
    public String getDisplayName() {
        return "§c§lMACE";
    }

    @Override
    public String getDescription() {
        return "The power of overwhelming force";
    }

    @Override
    public int getRequiredStrength(int abilitySlot) {
        // Strength requirements come from the shared strength manager by slot, not from anything
        // specific to this power.
        return plugin.getStrengthManager().getRequiredStrength(abilitySlot);
    }

    @Override
    public void activateAbility1(Player player) {
        giantMace.activate(player);
    }

    @Override
    public void activateAbility2(Player player) {
        // Slot 2 maps to Aerial Mace and slot 1 to Giant Mace; each ability reads its own
        // subsection under abilities.mace.
        aerialMace.activate(player);
    }

    @Override
    public ConfigurationSection getConfig() {
        // This may return null when the section is absent; the abilities then do nothing.
        return plugin.getConfig().getConfigurationSection("abilities.mace");
    }
}
