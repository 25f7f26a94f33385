/*
 * Teleports a player to the HOME row named home stored for their UUID, once the home option is on,
 * the sender is a player and the cooldown has passed. The wait is measured from the shared lastUse
 * timestamp, so a recent /back also delays /home, checked against cooldown.home.
 */
package mirinor.myEasySpawnCore.commands;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import mirinor.myEasySpawnCore.MyEasySpawnCore;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class HomeCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // check the feature is enabled
        if (MyEasySpawnCore.getInstance().getConfig().getBoolean("home")) {
            if (sender instanceof Player player) {
                // check cooldown
                if (MyEasySpawnCore.getLastUse().get(player) != null) {
                    float time_since_last_use = MyEasySpawnCore.getLastUse().get(player).until(LocalDateTime.now(), ChronoUnit.SECONDS);
                    int cooldown = MyEasySpawnCore.getInstance().getConfig().getInt("cooldown.home");

                    // Example: cooldown.home 10, last use 7 seconds ago, no bypass permission: 7 <
                    // 10, so the player is told to wait 3.0 seconds.
                    if (time_since_last_use < cooldown && !player.hasPermission("myeasyspawn.bypasscooldowns")) {
                        player.sendMessage(ChatColor.RED + "You are currently in cooldown for this command, please wait " + (cooldown - time_since_last_use) + " seconds");
                        return true;
                    }
                }

                String uuid = player.getUniqueId().toString();

                // The name is fixed to home, so any other named homes a player has in the table
                // are not reached by this command.
                Location home_location = MyEasySpawnCore.getSqlInterface().getLocationFromDB("HOME", "name='home' AND player_uuid='" + uuid + "'");

                if (home_location == null) {
                    player.sendMessage(ChatColor.RED + "You haven't set your home, do /sethome to set your home at your current location");
                } else {
                    // The plugin-caused teleport event this fires lets the listener save the spot
                    // being left as the back location when back_mode allows it.
                    player.teleport(home_location);
                    // The timestamp is written only after a successful teleport, so a missing home
                    // does not start a cooldown.
                    MyEasySpawnCore.getLastUse().put(player, LocalDateTime.now());
                }
            } else {
                sender.sendMessage(ChatColor.RED + "This command can only be executed by players");
            }
        } else {
            sender.sendMessage(ChatColor.RED + "The home feature is currently disabled");
        }
        return true;
    }
}
