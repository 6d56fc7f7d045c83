// Stand-in for the Paper server API (no registry here serves it): an online player. What the player
// is sent is printed as "[Name] text" and kept in order for whoever drives the server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class Player extends LivingEntity implements CommandSender {

    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> received = new ArrayList<>();
    private boolean op;

    /** The UUID is the one an offline-mode server derives from the name. */
    public Player(String name, Location location) {
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
    }

    @Override
    public void sendMessage(String message) {
        received.add(Server.show(getName(), message));
    }

    public void sendActionBar(Component message) {
        sendMessage("action bar: " + Server.plain(message));
    }

    public void showTitle(Title title) {
        sendMessage("title: " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle()));
    }

    /** Everything this player was sent, colour codes stripped. */
    public List<String> getReceived() {
        return received;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Bukkit grants permissions by their defaults and attachments; here only an operator has
        // any permission.
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public GameMode getGameMode() {
        // Always SURVIVAL; there is no setter.
        return GameMode.SURVIVAL;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The ground block that the view ray meets within range, or null. */
    public Block getTargetBlockExact(int range) {
        Location eye = getEyeLocation();
        Vector direction = eye.getDirection();
        if (direction.getY() >= 0) {
            return null;
        }
        double distance = (eye.getY() - World.GROUND) / -direction.getY();
        if (distance > range) {
            return null;
        }
        Location hit = eye.add(direction.multiply(distance));
        return new Block(getWorld(), (int) Math.floor(hit.getX()), (int) World.GROUND - 1, (int) Math.floor(hit.getZ()));
    }

    /** A player who dies fires PlayerDeathEvent and respawns at once with full health. */
    @Override
    protected void die() {
        Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
        health = 20;
    }
}
