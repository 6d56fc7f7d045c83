// Stand-in for the Paper server API (no registry here serves it).
package org.bukkit;

public enum GameMode {
    /**
     * Bukkit also has CREATIVE and ADVENTURE.
     */
    SURVIVAL, SPECTATOR
}
