// Stand-in for the Paper server API (no registry here serves it): the particles the plug-in spawns.
package org.bukkit;

public enum Particle {
    CAMPFIRE_COSY_SMOKE, CLOUD, CRIT, DUST, ENCHANT, END_ROD, EXPLOSION, FLAME, REVERSE_PORTAL;

    /** Colour and size of a DUST particle. */
    public record DustOptions(Color color, float size) {
    }
}
