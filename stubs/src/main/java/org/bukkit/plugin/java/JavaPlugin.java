// Stand-in for the Bukkit API, not the real one: the base of a plug-in's main class, given its
// name, data folder and commands by the server that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private Logger logger;
    private FileConfiguration config;

    public final void init(Server server, String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.commands = commands;
        // Unlike Bukkit's plug-in logger, this one adds no [name] prefix to messages.
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public FileConfiguration getConfig() {
        // Unlike Bukkit, the bundled config.yml is not set as defaults, so a key missing from the
        // file reads as null, false or 0.
        if (config == null) {
            config = new FileConfiguration();
            if (configFile().exists()) {
                try {
                    config.load(configFile().getPath());
                } catch (IOException | InvalidConfigurationException e) {
                    logger.severe("Cannot load " + configFile() + ": " + e);
                }
            }
        }
        return config;
    }

    @Override
    public void saveConfig() {
        try {
            dataFolder.mkdirs();
            getConfig().save(configFile());
        } catch (IOException e) {
            logger.severe("Cannot save " + configFile() + ": " + e);
        }
    }

    public void saveDefaultConfig() {
        if (configFile().exists()) {
            return;
        }
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(bundled, configFile().toPath());
        } catch (IOException e) {
            logger.severe("Cannot write the bundled config.yml to " + configFile() + ": " + e);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
