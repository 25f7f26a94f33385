// Stand-in for the Bukkit API, not the real one: what a loaded plug-in offers.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    FileConfiguration getConfig();

    void saveConfig();

    File getDataFolder();

    Logger getLogger();
}
