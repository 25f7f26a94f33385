/*
 * Shows and edits the plugin's config.yml through one admin command, records the server spawn
 * point, and completes the command's arguments. Each call first reloads config.yml from disk and
 * then dispatches on the first argument. The editing subcommands write values with set and then
 * call saveConfig, so the file holds the last change. The spawn point goes to the SQL interface
 * under the POI table with the key 'spawn', the same name SpawnCommand reads back. Tab completion
 * follows the same subcommand tree, offering fixed words at each argument depth and an empty list
 * elsewhere.
 */
package mirinor.myEasySpawnCore.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import mirinor.myEasySpawnCore.MyEasySpawnCore;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registered as both executor and tab completer, it keeps no fields, so every value it shows comes
 * from the plugin config or the SQL interface at call time.
 */
public class MESCoreCommand implements CommandExecutor, TabExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no subcommand it returns false, which makes Bukkit print the command's usage text.
        if(args.length == 0) {
            return false;
        }
        String subcommand = args[0];

        Plugin plugin = MyEasySpawnCore.getInstance();
        // Reloads config.yml from disk before every subcommand, so edits made to the file while
        // the server runs are picked up. A file that is not valid YAML stops the command, so no
        // save below overwrites it; any other exception is swallowed and the command still runs.
        try {
            plugin.getConfig().load(plugin.getDataFolder().getAbsolutePath()+File.separator+"config.yml");
        } catch (InvalidConfigurationException e) {
            sender.sendMessage(ChatColor.RED+"config.yml is not valid YAML, fix it and try again");
            return true;
        } catch (Exception ignored){
        }

        // Cases that return leave at once, and the ones that break reach the final return true, so
        // Bukkit adds its usage text only for an unknown subcommand.
        switch (subcommand){
            case "help" :
                // Help text only: it changes nothing and saves nothing.
                sender.sendMessage(""+ChatColor.UNDERLINE+"Here are all the config commands possible :"+ChatColor.RESET
                        +"\n- "+ChatColor.ITALIC+"help"+ChatColor.RESET+" : shows this message"
                        +"\n- "+ChatColor.ITALIC+"features"+ChatColor.RESET+" : shows which features are enabled or disabled"
                        +"\n- "+ChatColor.ITALIC+"features <feature_name> <on|off>"+ChatColor.RESET+" : toggles a feature on or off"
                        +"\n- "+ChatColor.ITALIC+"cooldowns"+ChatColor.RESET+" : shows the cooldown for each teleportation command"
                        +"\n- "+ChatColor.ITALIC+"cooldowns <command_name> <duration_in_seconds>"+ChatColor.RESET+" : sets the cooldown for a command"
                        +"\n- "+ChatColor.ITALIC+"config"+ChatColor.RESET+" : sets configuration options"
                        +"\n  - "+ChatColor.ITALIC+"teleport_message <message>"+ChatColor.RESET+" : Sets the content of the message sent to the player when they teleport"
                        +"\n  - "+ChatColor.ITALIC+"teleport_message_color <color>"+ChatColor.RESET+" : Sets the color of the message"
                        +"\n  - "+ChatColor.ITALIC+"back_mode <mode>"+ChatColor.RESET+" : Sets the mode for the back feature (both, tp_only or death_only)"
                        +"\n- "+ChatColor.ITALIC+"setspawn"+ChatColor.RESET+" : sets the /spawn target location to your current location"
                );
                return true;

            case "features" :
                // correct_use stays false for a bare feature name such as "features spawn" and for
                // a state other than on or off, and both end in the red usage message below.
                boolean correct_use = false;
                if(args.length == 1){
                    String message = "MyEasySpawn Features : \n" +
                            ChatColor.WHITE + "- Spawn : " + (plugin.getConfig().getBoolean("spawn") ? ChatColor.GREEN + "on" : ChatColor.RED + "off")+"\n"+
                            ChatColor.WHITE + "- Home : " + (plugin.getConfig().getBoolean("home") ? ChatColor.GREEN + "on" : ChatColor.RED + "off")+"\n"+
                            ChatColor.WHITE + "- Back : " + (plugin.getConfig().getBoolean("back") ? ChatColor.GREEN + "on" : ChatColor.RED + "off")+"\n"+
                            ChatColor.WHITE + "- TpTo : " + (plugin.getConfig().getBoolean("tpto") ? ChatColor.GREEN + "on" : ChatColor.RED + "off");
                    sender.sendMessage(message);
                    return true;
                } else if (args.length >= 3) {
                    String feature_name = args[1];
                    String feature_state = args[2];
                    // States are matched case-sensitively, so "ON" is refused.
                    if(feature_state.equals("on") || feature_state.equals("off")) {
                        correct_use = true;
                        switch (feature_name){
                            case "spawn":
                                plugin.getConfig().set("spawn", feature_state.equals("on"));
                                sender.sendMessage("Spawn feature is now " + (plugin.getConfig().getBoolean("spawn") ? ChatColor.GREEN + "on" : ChatColor.RED + "off"));
                                break;
                            case "home":
                                plugin.getConfig().set("home", feature_state.equals("on"));
                                sender.sendMessage("Home feature is now " + (plugin.getConfig().getBoolean("home") ? ChatColor.GREEN + "on" : ChatColor.RED + "off"));
                                break;
                            case "back":
                                plugin.getConfig().set("back", feature_state.equals("on"));
                                sender.sendMessage("Back feature is now " + (plugin.getConfig().getBoolean("back") ? ChatColor.GREEN + "on" : ChatColor.RED + "off"));
                                break;
                            case "tpto":
                                plugin.getConfig().set("tpto", feature_state.equals("on"));
                                sender.sendMessage("TpTo feature is now " + (plugin.getConfig().getBoolean("tpto") ? ChatColor.GREEN + "on" : ChatColor.RED + "off"));
                                break;
                            default:
                                // An unknown feature name still reaches saveConfig below, which
                                // writes back only the values just reloaded from disk.
                                correct_use = false;
                                break;
                        }
                        // Saving right after set makes the toggle survive the reload that the next
                        // subcommand performs.
                        plugin.saveConfig();
                    }
                }
                if(!correct_use){
                    sender.sendMessage(ChatColor.RED+"Invalid use, provide a valid feature name (spawn / home / back / tpto) and a valid state (on / off)");
                }
                break;

            case "cooldowns" :
                // Reuses the variable declared in the features case, since both cases share one
                // switch scope.
                correct_use = false;
                if(args.length == 1){
                    // Values are read with getInt, so a missing key shows as 0 seconds.
                    String message = "MyEasySpawn Features : \n" +
                            ChatColor.WHITE + "- Spawn : " + ChatColor.YELLOW+plugin.getConfig().getInt("cooldown.spawn")+" seconds"+"\n"+
                            ChatColor.WHITE + "- Home : " + ChatColor.YELLOW+plugin.getConfig().getInt("cooldown.home")+" seconds"+"\n"+
                            ChatColor.WHITE + "- Back : " + ChatColor.YELLOW+plugin.getConfig().getInt("cooldown.back")+" seconds"+"\n"+
                            ChatColor.WHITE + "- TpTo : " + ChatColor.YELLOW+plugin.getConfig().getInt("cooldown.tpto")+" seconds";
                    sender.sendMessage(message);
                    return true;
                } else if (args.length >= 3) {
                    // Set true up front; only the default branch of the name switch turns it off
                    // again.
                    correct_use = true;
                    String command_name = args[1];
                    int duration;
                    try {
                        // A number outside int range also throws here, e.g. "9999999999", and is
                        // refused like text.
                        duration = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        // A duration that is not a whole number sets and saves nothing.
                        sender.sendMessage(ChatColor.RED+"Invalid use, provide a valid feature name (spawn / home / back / tpto / all) and a duration in seconds");
                        return true;
                    }
                    // Negative durations become 0, so "-15" stores 0 seconds, meaning no wait.
                    if(duration < 0){duration = 0;}
                    switch (command_name){
                        case "spawn":
                            plugin.getConfig().set("cooldown.spawn", duration);
                            sender.sendMessage("Spawn command cooldown is now "+ChatColor.YELLOW + plugin.getConfig().getInt("cooldown.spawn")+" seconds");
                            break;
                        case "home":
                            plugin.getConfig().set("cooldown.home", duration);
                            sender.sendMessage("Home command cooldown is now "+ChatColor.YELLOW + plugin.getConfig().getInt("cooldown.home")+" seconds");
                            break;
                        case "back":
                            plugin.getConfig().set("cooldown.back", duration);
                            sender.sendMessage("Back command cooldown is now "+ChatColor.YELLOW + plugin.getConfig().getInt("cooldown.back")+" seconds");
                            break;
                        case "tpto":
                            plugin.getConfig().set("cooldown.tpto", duration);
                            sender.sendMessage("TpTo command cooldown is now "+ChatColor.YELLOW + plugin.getConfig().getInt("cooldown.tpto")+" seconds");
                            break;
                        // all writes one duration to all four keys, and the reply reads
                        // cooldown.spawn back as their shared value.
                        case "all":
                            plugin.getConfig().set("cooldown.spawn", duration);
                            plugin.getConfig().set("cooldown.home", duration);
                            plugin.getConfig().set("cooldown.back", duration);
                            plugin.getConfig().set("cooldown.tpto", duration);
                            sender.sendMessage("All command cooldowns are now "+ChatColor.YELLOW + plugin.getConfig().getInt("cooldown.spawn")+" seconds");
                            break;
                        default:
                            correct_use = false;
                            break;
                    }
                    plugin.saveConfig();
                }

                if(!correct_use){
                    sender.sendMessage(ChatColor.RED+"Invalid use, provide a valid feature name (spawn / home / back / tpto / all) and a duration in seconds");
                }
                break;

            case "config":
                // Only the subcommand word was given, so it lists the settings and saves nothing.
                if(args.length == 1){
                    sender.sendMessage(ChatColor.RED+"Incorrect use, please indicate which setting you want to change (teleport_message, teleport_message_color, back_mode)");
                    return true;
                }

                String config = args[1];
                switch (config) {
                    // Arrow cases do not fall through, so exactly one branch runs per setting
                    // name.
                    case "teleport_message" -> {
                        // Joins every word after the setting name with single spaces, so "config
                        // teleport_message Welcome back" stores "Welcome back". With no words it
                        // only shows the current message.
                        if (args.length >= 3)
                            plugin.getConfig().set("teleportMessage", Arrays.stream(args, 2,args.length).collect(Collectors.joining(" ")));
                        // The preview paints the message in the stored color name, turned back
                        // into a ChatColor.
                        sender.sendMessage("Teleport_message is now : " + ChatColor.valueOf(plugin.getConfig().getString("teleportMessageColor")) + plugin.getConfig().getString("teleportMessage"));
                    }
                    case "teleport_message_color" -> {
                        // The color is stored as its ChatColor constant name, typed in any case; an
                        // unknown name is refused and nothing is stored. The preview right after
                        // shows the message in that color.
                        if (args.length >= 3) {
                            try {
                                plugin.getConfig().set("teleportMessageColor", ChatColor.valueOf(args[2].toUpperCase(Locale.ROOT)).name());
                            } catch (IllegalArgumentException e) {
                                sender.sendMessage(ChatColor.RED + "Unknown color " + args[2] + ", use a color name such as GOLD");
                                // This break leaves the inner switch, skipping the preview but
                                // still reaching saveConfig below with the old color kept.
                                break;
                            }
                        }
                        sender.sendMessage("Teleport_message is now : " + ChatColor.valueOf(plugin.getConfig().getString("teleportMessageColor")) + plugin.getConfig().getString("teleportMessage"));
                    }
                    case "back_mode" -> {
                        // The mode is stored exactly as typed; the completer offers both, tp_only
                        // and death_only.
                        if (args.length >= 3) plugin.getConfig().set("back_mode", args[2]);
                        sender.sendMessage("Current back_mode is " + ChatColor.YELLOW + plugin.getConfig().getString("back_mode"));
                    }
                    // Any other setting name gets the settings list, and saveConfig below still
                    // runs for it.
                    case null, default -> sender.sendMessage(ChatColor.RED + "Incorrect use, please indicate which setting you want to change (teleport_message, teleport_message_color, back_mode)");
                }
                // Runs after every config branch, writing any change from this call to disk.
                plugin.saveConfig();
                break;

            case "setspawn":
                // Only a player has a location, so the console and other senders are refused.
                if(sender instanceof Player player){
                    // The key is passed already wrapped in single quotes. SpawnCommand looks the
                    // row up with name='spawn'.
                    MyEasySpawnCore.getSqlInterface().addLocationToDB("POI", "'spawn'", player.getLocation());
                    player.sendMessage(ChatColor.GREEN+"This server's spawn location was updated");
                } else {
                    sender.sendMessage(ChatColor.RED+"This command can only be executed by a player");
                }
                break;

            default:
                sender.sendMessage(ChatColor.RED+"Invalid use, try /myeasyspawn help");
                return false;
        }

        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        List<String> validArguments = new ArrayList<>();
        // Kept in the same order as the switch cases in onCommand.
        List<String> subcommands = List.of("help", "features", "cooldowns", "config", "setspawn");

        if(args.length == 1) {
            // copyPartialMatches adds to the given list each candidate that starts with the typed
            // text, ignoring case, and returns that list.
            validArguments = StringUtil.copyPartialMatches(args[0], subcommands, validArguments);
            return validArguments;
        }

        String subcommand = args[0];
        switch (subcommand) {
            case "features":
                List<String> features = List.of("spawn", "home", "tpto", "back");
                // The second word is a feature name and the third is on or off; deeper words break
                // out to the empty list at the end.
                if(args.length == 2)validArguments = StringUtil.copyPartialMatches(args[1], features, validArguments);
                else if(args.length == 3) validArguments = StringUtil.copyPartialMatches(args[2], List.of("on", "off"), validArguments);
                else break;

                return validArguments;

            case "cooldowns":
                List<String> cooldowns = List.of("spawn", "home", "tpto", "back", "all");
                // Only the name is completed, since the duration is free text, so any later word
                // breaks out.
                if(args.length == 2)validArguments = StringUtil.copyPartialMatches(args[1], cooldowns, validArguments);
                else break;

                return validArguments;

            case "config":
                List<String> configs = List.of("teleport_message", "teleport_message_color", "back_mode");
                if(args.length == 2)validArguments = StringUtil.copyPartialMatches(args[1], configs , validArguments);

                else if(args.length == 3){
                    // Color names are offered in upper case as stored, though the command accepts
                    // any case. For teleport_message the third word is free text, so the list
                    // stays empty.
                    if(args[1].equals("teleport_message_color")){
                        List<String> colors = List.of("BLACK", "DARK_GRAY", "GRAY", "WHITE", "DARK_PURPLE", "DARK_BLUE", "DARK_AQUA", "DARK_GREEN", "DARK_RED", "LIGHT_PURPLE", "BLUE", "AQUA", "GREEN", "YELLOW", "GOLD", "RED");
                        validArguments =  StringUtil.copyPartialMatches(args[2], colors, validArguments);
                    }
                    else if(args[1].equals("back_mode")){
                        List<String> back_modes = List.of("both", "tp_only", "death_only");
                        validArguments =  StringUtil.copyPartialMatches(args[2], back_modes, validArguments);
                    }
                }
                else break;

                // Reached with an empty list when the chosen setting has no fixed values.
                return validArguments;

            default:
                break;
        }

        // Unknown subcommands and words past the completed depth get no suggestions, instead of
        // Bukkit's default player names.
        return List.of();
    }
}
