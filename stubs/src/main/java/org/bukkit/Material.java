// Stand-in for the Paper server API (no registry here serves it): the item types the plug-in uses.
package org.bukkit;

public enum Material {
    MACE, TRIDENT, ENDER_PEARL, NETHER_STAR
}
