// Stand-in for the Bukkit API, not the real one: both runs and completes a command.
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
