// Stand-in for the Bukkit API, not the real one: a player on the server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    Location getLocation();

    boolean teleport(Location location);

    String getDisplayName();

    String getName();
}
