/*
 * Sends a teleport request from the calling player to an online target, and completes the target's
 * name from the online players. The request is stored in the shared map as target to sender, which
 * TpAcceptCommand reads, removes and acts on. Nothing teleports here, and no cooldown is checked
 * until the request is accepted.
 */
package mirinor.myEasySpawnCore.commands;

import java.util.ArrayList;
import java.util.List;

import mirinor.myEasySpawnCore.MyEasySpawnCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TpToCommand implements CommandExecutor, TabExecutor {
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if(!MyEasySpawnCore.getInstance().getConfig().getBoolean("tpto")){
            sender.sendMessage(ChatColor.RED+"The TpTo feature is currently disabled");
            return true;
        }

        if(sender instanceof Player sending_player){
            if(args.length == 0){
                sending_player.sendMessage(ChatColor.RED+"Please select the player you want to teleport to");
                // Returning false also makes Bukkit print the usage after the red message.
                return false;
            }

            // Only a full player name matches, so a prefix such as "Ste" finds nobody.
            Player target_player = Bukkit.getPlayerExact(args[0]);
            if(target_player == null){
                sending_player.sendMessage(ChatColor.RED+"Target player isn't currently online");
                return true;
            }

            // A new request to the same target replaces the older one, and the older requester is
            // not told.
            MyEasySpawnCore.getTpRequests().put(target_player, sending_player);
            sending_player.sendMessage("Your teleportation request has been sent");
            target_player.sendMessage(ChatColor.YELLOW+sending_player.getDisplayName()+ChatColor.WHITE+" wants to teleport to your location, use "
                    +ChatColor.GREEN+"/tpaccept"+ChatColor.WHITE+" to accept their request");
        } else {
            sender.sendMessage(ChatColor.RED+"This command can only be executed by a player");
        }

        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Only the first argument is completed, with the online players' names filtered by
        // the typed prefix. Later arguments get an empty list, which also stops Bukkit's default
        // name completion.
        if (args.length == 1) {
            List<String> playerNames = new ArrayList<>();
            // Names are gathered again on each completion call, so only players online at that
            // moment are offered.
            for (Player player : Bukkit.getOnlinePlayers()) {
                playerNames.add(player.getName());
            }
            return StringUtil.copyPartialMatches(args[0],playerNames,new ArrayList<>());
        }
        return List.of();
    }
}
