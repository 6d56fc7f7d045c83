/*
 * Running ability tracked per player so the plugin can cancel it.
 */
package com.tellarix.core;

import org.bukkit.entity.Player;

public interface ActiveAbility {
    Player getCaster();
    void cancel();
    boolean isActive();
}
