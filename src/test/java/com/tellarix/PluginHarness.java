package com.tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellarix.core.TellaRix;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in as the console does: the stand-in server loads it from plugin.yml in a fresh
 * folder, players join and type commands, and ticks pass.
 */
abstract class PluginHarness {

    /**
     * A fresh folder for each test, so data files never carry over between tests.
     */
    @TempDir
    File folder;
    Server server;
    TellaRix plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        // Loaded from plugin.yml, as the server would load it.
        plugin = (TellaRix) server.load();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * The folder is kept, so the saved files survive the restart.
     */
    void restart() throws Exception {
        stop();
        start();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /** A player who has been through the join animation and then given the power. */
    Player joinWith(String name, String power) {
        Player player = server.join(name);
        // Fifty ticks let the join animation finish; the power set next replaces the rolled one.
        tick(50);
        plugin.getPowerRegistry().setPlayerPower(player, power);
        return player;
    }

    /** What the player is sent from typing the command until the ticks have passed. */
    List<String> type(Player player, String command, int ticks) {
        int before = player.getReceived().size();
        server.dispatch(player, command);
        tick(ticks);
        // Only the messages sent since the command.
        return player.getReceived().subList(before, player.getReceived().size());
    }

    List<String> type(Player player, String command) {
        return type(player, command, 0);
    }

    List<String> console(String command) {
        List<String> received = server.getConsoleSender().getReceived();
        int before = received.size();
        server.dispatch(server.getConsoleSender(), command);
        return received.subList(before, received.size());
    }

    /** A mob five blocks in front of a player who just joined. */
    LivingEntity mobAhead() {
        // Block centre, on the same X as the join point.
        return server.spawnMob("Zombie", new Location(server.getWorld(), 0.5, 64, 5.5));
    }

    long displays() {
        // Counts item displays, the weapon models of the abilities; zero means none is left
        // behind.
        return server.getWorld().getEntities().stream().filter(e -> e instanceof ItemDisplay).count();
    }

    /** Casts, checks that the ability runs as the caster's active one and then leaves nothing. */
    List<String> cast(Player caster, String command, int ticks) {
        int before = caster.getReceived().size();
        server.dispatch(caster, command);
        // The cast must start at once, before any tick passes.
        assertTrue(plugin.hasActiveAbility(caster.getUniqueId()));
        tick(ticks);
        // After the ticks, the ability must have ended and left no display.
        assertFalse(plugin.hasActiveAbility(caster.getUniqueId()));
        assertEquals(0, displays());
        return caster.getReceived().subList(before, caster.getReceived().size());
    }

    YamlConfiguration dataFile(String name) {
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/TellaRix/" + name));
    }
}
