/*
 * Stores the calling player's current location as their home when the home flag in config is on.
 * The location goes to the SQL interface's HOME table, keyed by the player's UUID and the name
 * 'home`, passed as one fragment with each value already single-quoted.
 */
package mirinor.myEasySpawnCore.commands;

import mirinor.myEasySpawnCore.MyEasySpawnCore;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class SetHomeCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The flag is read from the in-memory config, and returning true keeps Bukkit from adding
        // usage text.
        if(!MyEasySpawnCore.getInstance().getConfig().getBoolean("home")){
            sender.sendMessage(ChatColor.RED+"The home feature is currently disabled");
            return true;
        }

        if(sender instanceof Player player){
            String uuid = player.getUniqueId().toString();

            MyEasySpawnCore.getSqlInterface().addLocationToDB("HOME", "'"+uuid+"', 'home'", player.getLocation());

            player.sendMessage(ChatColor.GREEN+"Your home location has been set");
        } else {
            sender.sendMessage(ChatColor.RED+"This command can only be executed by players");
        }

        return true;
    }

}
