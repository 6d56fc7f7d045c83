// Stand-in for the Paper server API (no registry here serves it): a player died; getKiller() on the
// victim tells who killed them.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent {

    private final Player victim;

    public PlayerDeathEvent(Player victim) {
        this.victim = victim;
    }

    public Player getEntity() {
        return victim;
    }
}
