// Stand-in for the Paper server API (no registry here serves it): one block of the world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public class Block {

    private final Location location;

    public Block(World world, int x, int y, int z) {
        this.location = new Location(world, x, y, z);
    }

    public Location getLocation() {
        return location.clone();
    }
}
