// Stand-in for Bukkit's org.bukkit.entity.Player: an online player; what it is sent is printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final String name;
    private final UUID uuid;

    public Player(String name) {
        this.name = name;
        // as on an offline-mode server: the same name always has the same UUID
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public void sendMessage(String message) {
        for (String line : message.split("\n")) {
            System.out.println("[" + name + "] " + line);
        }
    }
}
