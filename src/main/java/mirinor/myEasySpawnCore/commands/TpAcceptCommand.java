/*
 * Answers a pending teleport request aimed at the calling player, read from the shared request map
 * that TpToCommand fills as target to requester. With no arguments it accepts: it checks the
 * requester's cooldown against cooldown.tpto, clears the request and moves the requester to the
 * accepter. Any arguments refuse instead, sending them as the reason. The requester's last-use
 * time goes into the same map SpawnCommand checks, so this teleport also restarts their spawn
 * cooldown.
 */
package mirinor.myEasySpawnCore.commands;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import mirinor.myEasySpawnCore.MyEasySpawnCore;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class TpAcceptCommand implements CommandExecutor {
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if(!MyEasySpawnCore.getInstance().getConfig().getBoolean("tpto")){
            sender.sendMessage(ChatColor.RED+"The TpTo feature is currently disabled");
            return true;
        }

        if(sender instanceof Player player) {
            // The map holds one requester per target, so only the latest request can be answered.
            Player requesting_player = MyEasySpawnCore.getTpRequests().get(player);
            if(requesting_player == null){
                player.sendMessage(ChatColor.RED+"Nobody wants to teleport to you");
            } else if(args.length > 0){
                MyEasySpawnCore.getTpRequests().remove(player);
                player.sendMessage(ChatColor.YELLOW+requesting_player.getDisplayName()+ChatColor.RED+"'s teleportation request has been cancelled");
                requesting_player.sendMessage(ChatColor.YELLOW+player.getDisplayName()+ChatColor.RED+" has refused your teleportation request : "+String.join(" ", args));
            } else {

                if(MyEasySpawnCore.getLastUse().get(requesting_player) != null){
                    float time_since_last_use = MyEasySpawnCore.getLastUse().get(requesting_player).until(LocalDateTime.now(), ChronoUnit.SECONDS);
                    int cooldown = MyEasySpawnCore.getInstance().getConfig().getInt("cooldown.tpto");
                    // The wait is skipped if either player has the bypass permission. On this
                    // refusal the request stays in the map, so it can be accepted later.
                    if(time_since_last_use < cooldown && !requesting_player.hasPermission("myeasyspawn.bypasscooldowns") && !player.hasPermission("myeasyspawn.bypasscooldowns")){
                        player.sendMessage(ChatColor.RED + "The player you want to teleport is currently in cooldown, please wait "+(cooldown-time_since_last_use)+" seconds");
                        return true;
                    }
                }

                // Accepting clears the request too, so it teleports the requester once.
                MyEasySpawnCore.getTpRequests().remove(player);
                player.sendMessage(ChatColor.GREEN+"Accepting "+ChatColor.YELLOW+requesting_player.getDisplayName()+ChatColor.GREEN+"'s teleportation request");
                requesting_player.sendMessage(ChatColor.YELLOW+player.getDisplayName()+ChatColor.GREEN+" has accepted your teleportation request");
                requesting_player.teleport(player.getLocation());
                // Stamped on the requester, the player who moved.
                MyEasySpawnCore.getLastUse().put(requesting_player, LocalDateTime.now());
            }
        } else{
            sender.sendMessage(ChatColor.RED+"This command can only be executed by a player");
        }

        return true;
    }
}
