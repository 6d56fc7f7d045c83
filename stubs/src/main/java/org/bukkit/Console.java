// Stand-in for the Paper server's console (no registry here serves the server): starts the stand-in
// server in the folder given (default target/server) with the plug-in, and takes typed lines until
// "stop" or the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class Console {

    private static final String USAGE = "Lines: join NAME | quit NAME | op NAME | mob NAME X Y Z | tp NAME X Y Z [YAW PITCH]"
        + " | NAME /command args | /command args | tab NAME /command args | tick [N] | status | stop";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "target/server"));
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                try {
                    run(server, line.stripLeading());
                } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                    System.out.println(USAGE);
                }
            }
        }
        server.stop();
    }

    private static void run(Server server, String line) {
        String[] words = line.trim().split(" +");
        String command = line.substring(Math.max(0, line.indexOf('/')));
        if (line.startsWith("/")) {
            server.dispatch(server.getConsoleSender(), line);
            return;
        }
        switch (words[0]) {
            case "join" -> {
                if (server.getPlayer(words[1]) == null) {
                    server.join(words[1]);
                } else {
                    System.out.println(words[1] + " is already online");
                }
            }
            case "quit" -> server.quit(player(server, words[1]));
            case "op" -> player(server, words[1]).setOp(true);
            case "mob" -> server.spawnMob(words[1], location(server.getWorld(), words, null));
            case "tp" -> {
                Entity entity = server.getWorld().getEntities().stream()
                    .filter(e -> e.getName().equalsIgnoreCase(words[1])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(words[1]));
                entity.teleport(location(server.getWorld(), words, entity.getLocation()));
            }
            case "tab" -> System.out.println(server.tabComplete(player(server, words[1]), command));
            case "tick" -> {
                for (int n = words.length > 1 ? Integer.parseInt(words[1]) : 1; n > 0; n--) {
                    server.tick();
                }
            }
            case "status" -> status(server);
            default -> {
                if (words.length < 2 || !words[1].startsWith("/")) {
                    throw new IllegalArgumentException(line);
                }
                server.dispatch(player(server, words[0]), command);
            }
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name);
        }
        return player;
    }

    /** X Y Z from words 2 to 4, then yaw and pitch from words 5 and 6, else those of the old place. */
    private static Location location(World world, String[] words, Location old) {
        boolean turned = words.length > 5;
        return new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
            turned ? Float.parseFloat(words[5]) : old == null ? 0 : old.getYaw(),
            turned ? Float.parseFloat(words[6]) : old == null ? 0 : old.getPitch());
    }

    private static void status(Server server) {
        server.getWorld().getEntities().forEach(System.out::println);
        for (Player player : server.getOnlinePlayers()) {
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null) {
                    Component name = item.getItemMeta().displayName();
                    System.out.println(player.getName() + " holds " + item.getAmount() + " " + item.getType()
                        + (name == null ? "" : " \"" + Server.strip(Server.plain(name)) + "\""));
                }
            }
        }
        System.out.println("particles " + server.getWorld().getParticleCounts());
        System.out.println("sounds " + server.getWorld().getSoundCounts());
    }
}
