// Stand-in for the Bukkit API, not the real one: what a plug-in asks of the server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();

    World getWorld(String name);

    Player getPlayerExact(String name);

    Collection<? extends Player> getOnlinePlayers();
}
