/*
 * Teleports a player to the server spawn stored in the SQL interface's POI table, when the spawn
 * flag in config is on. It shares the per-player last-use map with the tpaccept path. A stored
 * time younger than cooldown.spawn blocks the command unless the player has the bypass permission.
 * The time is stamped only when a teleport actually happens.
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

public class SpawnCommand implements CommandExecutor {
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if(!MyEasySpawnCore.getInstance().getConfig().getBoolean("spawn")){
            sender.sendMessage(ChatColor.RED+"The spawn feature is currently disabled");
            return true;
        }

        if(sender instanceof Player player) {

            if(MyEasySpawnCore.getLastUse().get(player) != null){
                // until counts whole seconds and truncates, so a use 12.7 s ago counts as 12. With
                // a 30 s cooldown the player is told to wait 18.0 seconds, the float printing a
                // decimal.
                float time_since_last_use = MyEasySpawnCore.getLastUse().get(player).until(LocalDateTime.now(), ChronoUnit.SECONDS);
                int cooldown = MyEasySpawnCore.getInstance().getConfig().getInt("cooldown.spawn");
                if(time_since_last_use < cooldown && !player.hasPermission("myeasyspawn.bypasscooldowns")){
                    player.sendMessage(ChatColor.RED + "You are currently in cooldown for this command, please wait "+(cooldown-time_since_last_use)+" seconds");
                    return true;
                }
            }

            // Finds the row that MESCoreCommand setspawn stored under the name spawn; null means
            // no spawn has been set yet.
            Location spawn_location = MyEasySpawnCore.getSqlInterface().getLocationFromDB("POI", "name='spawn'");
            if(spawn_location == null){
                // Only players allowed to configure the plugin get the setspawn hint.
                if(player.hasPermission("myeasyspawn.config")){
                    player.sendMessage(ChatColor.RED + "Your server's spawn location is not set, execute "+ChatColor.ITALIC+"/myeasyspawn setspawn"+ChatColor.RESET+ChatColor.RED+" to set it");
                } else {
                    player.sendMessage(ChatColor.RED + "The server's spawn location is not set, contact a server admin so they can solve this issue");
                }
            } else{
                // Stamped only here, so a missing spawn starts no cooldown.
                MyEasySpawnCore.getLastUse().put(player, LocalDateTime.now());
                player.teleport(spawn_location);
            }
        } else{
            sender.sendMessage(ChatColor.RED+"This command can only be executed by players");
        }

        return true;
    }
}
