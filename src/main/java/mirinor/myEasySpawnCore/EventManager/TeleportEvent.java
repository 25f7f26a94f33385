package mirinor.myEasySpawnCore.EventManager;

import mirinor.myEasySpawnCore.MyEasySpawnCore;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;

public class TeleportEvent implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        // Only command and plugin teleports count; other causes send no message and record
        // nothing.
        if (event.getCause().equals(PlayerTeleportEvent.TeleportCause.COMMAND) || event.getCause().equals(PlayerTeleportEvent.TeleportCause.PLUGIN)) {
            FileConfiguration config = MyEasySpawnCore.getInstance().getConfig();

            // send teleport message
            if (!config.getString("teleportMessage").isBlank()) {
                // The color must be a ChatColor constant name such as RED; any other name sends
                // the message without color, and the back location is still recorded.
                String color;
                try {
                    color = ChatColor.valueOf(config.getString("teleportMessageColor")).toString();
                } catch (IllegalArgumentException e) {
                    color = "";
                }
                event.getPlayer().sendMessage(color + config.getString("teleportMessage"));
            }

            // record back location
            if ((config.getString("back_mode").equals("both") || config.getString("back_mode").equals("tp_only")) && config.getBoolean("back")) {
                // During this event the player is still at the origin, so this stores the position
                // left behind.
                MyEasySpawnCore.getSqlInterface().addLocationToDB("BACK", "'" + event.getPlayer().getUniqueId().toString() + "'", event.getPlayer().getLocation());
            }
        }
    }
}
