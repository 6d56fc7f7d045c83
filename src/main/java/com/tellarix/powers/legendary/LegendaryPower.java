/*
 * Power registered as LEGENDARY. It routes slot 1 to VoidLanceAbility and slot 2 to
 * GravityCollapseAbility, each built once in the constructor and reused for every player. Strength
 * requirements come from the shared StrengthManager by slot alone. getConfig exposes the
 * abilities.legendary section, whose ability-2 child GravityCollapseAbility reads.
 */
package com.tellarix.powers.legendary;

import com.tellarix.core.TellaRix;
import com.tellarix.core.Power;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class LegendaryPower implements Power {

    private final TellaRix plugin;
    private final VoidLanceAbility voidLance;
    private final GravityCollapseAbility gravityCollapse;

    public LegendaryPower(TellaRix plugin) {
        this.plugin = plugin;
        this.voidLance = new VoidLanceAbility(plugin);
        this.gravityCollapse = new GravityCollapseAbility(plugin);
    }

    @Override
    public String getName() {
        // Must match the name listed in PlayerConnectionListener, since that list is looked up in
        // the registry.
        return "LEGENDARY";
    }

    @Override
    public String getDisplayName() {
        return "§6§lLEGENDARY";
    }

    @Override
    public String getDescription() {
        return "The power of legendary destruction";
    }

    @Override
    public int getRequiredStrength(int abilitySlot) {
        return plugin.getStrengthManager().getRequiredStrength(abilitySlot);
    }

    @Override
    public void activateAbility1(Player player) {
        voidLance.activate(player);
    }

    @Override
    public void activateAbility2(Player player) {
        gravityCollapse.activate(player);
    }

    @Override
    public ConfigurationSection getConfig() {
        return plugin.getConfig().getConfigurationSection("abilities.legendary");
    }
}
