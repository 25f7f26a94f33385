/*
 * Teleports a player to their saved BACK location, the row the teleport and death listeners write,
 * once the back option is on, the sender is a player and the cooldown has passed. The cooldown
 * reads the plugin's lastUse map, keyed by player alone, so a /home also restarts the /back wait.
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

public class BackCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // check the feature is enabled
        if (MyEasySpawnCore.getInstance().getConfig().getBoolean("back")) {
            if (sender instanceof Player player) {
                // check cooldown
                if (MyEasySpawnCore.getLastUse().get(player) != null) {
                    // until truncates to whole seconds, so 4.9 seconds elapsed counts as 4; the
                    // float makes the message show values like 2.0.
                    float time_since_last_use = MyEasySpawnCore.getLastUse().get(player).until(LocalDateTime.now(), ChronoUnit.SECONDS);
                    int cooldown = MyEasySpawnCore.getInstance().getConfig().getInt("cooldown.back");

                    // Example: cooldown.back 5, last use 3 seconds ago, no bypass permission: 3 <
                    // 5, so the player is told to wait 2.0 seconds.
                    if (time_since_last_use < cooldown && !player.hasPermission("myeasyspawn.bypasscooldowns")) {
                        player.sendMessage(ChatColor.RED + "You are currently in cooldown for this command, please wait " + (cooldown - time_since_last_use) + " seconds");
                        return true;
                    }
                }

                String player_uuid = player.getUniqueId().toString();

                Location back_location = MyEasySpawnCore.getSqlInterface().getLocationFromDB("BACK", "player_uuid='" + player_uuid + "'");

                if (back_location == null) {
                    player.sendMessage(ChatColor.RED + "You have no current back location set");
                } else {
                    // Bukkit tags this teleport as plugin-caused, so with back_mode both or
                    // tp_only the listener first saves the spot being left, and a second /back
                    // returns here.
                    player.teleport(back_location);
                    MyEasySpawnCore.getLastUse().put(player, LocalDateTime.now());
                }
            } else {
                sender.sendMessage(ChatColor.RED + "This command can only be executed by players");
            }
        } else {
            sender.sendMessage(ChatColor.RED + "The back feature is currently disabled");
        }
        return true;
    }
}
