// Stand-in for the Paper server API (no registry here serves it): the console, which has every
// permission; what it is sent is printed as "[console] text".
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {

    private final List<String> received = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        received.add(Server.show(getName(), message));
    }

    /** Everything the console was sent, colour codes stripped. */
    public List<String> getReceived() {
        return received;
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return "console";
    }
}
