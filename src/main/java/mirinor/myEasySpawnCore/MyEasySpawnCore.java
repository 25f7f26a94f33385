/*
 * Plugin entry point that builds all shared state in onEnable: it stores itself, writes the
 * default config if absent, opens the SQL interface and asks it to create the POI, HOME and BACK
 * tables, makes the teleport-request and last-use maps, then wires commands and listeners.
 * Commands and listeners reach this state through the static getters at call time, so every getter
 * returns null until onEnable has run. onDisable closes the database connection.
 */
package mirinor.myEasySpawnCore;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import mirinor.myEasySpawnCore.EventManager.DeathEvent;
import mirinor.myEasySpawnCore.EventManager.TeleportEvent;
import mirinor.myEasySpawnCore.commands.BackCommand;
import mirinor.myEasySpawnCore.commands.HomeCommand;
import mirinor.myEasySpawnCore.commands.MESCoreCommand;
import mirinor.myEasySpawnCore.commands.SetHomeCommand;
import mirinor.myEasySpawnCore.commands.SpawnCommand;
import mirinor.myEasySpawnCore.commands.TpAcceptCommand;
import mirinor.myEasySpawnCore.commands.TpToCommand;
import mirinor.myEasySpawnCore.utilities.SQLInterface;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class MyEasySpawnCore extends JavaPlugin {

    private static Plugin instance;
    private static SQLInterface sqlInterface;

    // player -> requested player
    private static Map<Player, Player> tpRequests;

    // player -> last use
    private static Map<Player, LocalDateTime> lastUse;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        // manage the sql connection
        sqlInterface = new SQLInterface(this);
        sqlInterface.createTable("POI", "name varchar(24) PRIMARY KEY, x FLOAT, y FLOAT, z FLOAT, yaw FLOAT, pitch FLOAT, dimension TINYTEXT");
        // The composite key lets a player hold several homes, one row per name; /home reads only
        // the one named home.
        sqlInterface.createTable("HOME", "player_uuid varchar(48) NOT NULL, name varchar(24) NOT NULL, x FLOAT, y FLOAT, z FLOAT, yaw FLOAT, pitch FLOAT, dimension TINYTEXT, PRIMARY KEY(player_uuid, name)");
        // Keyed by player alone, so the table holds at most one back location per player.
        sqlInterface.createTable("BACK", "player_uuid varchar(48) PRIMARY KEY, x FLOAT, y FLOAT, z FLOAT, yaw FLOAT, pitch FLOAT, dimension TINYTEXT");

        // The maps are created here rather than at declaration, so each enable starts them empty
        // and pending requests or cooldowns do not survive a reload.
        tpRequests = new HashMap<>();
        lastUse = new HashMap<>();

        // Registration comes after the table and map setup so that state is ready before any
        // command or listener can run.
        registerCommands();
        registerEvents();

        System.out.println("[MyEasySpawn] Loading complete");
    }

    @Override
    public void onDisable() {
        sqlInterface.closeDBConnection();
    }

    private void registerCommands() {
        getCommand("myeasyspawn").setExecutor(new MESCoreCommand());
        getCommand("myeasyspawn").setTabCompleter(new MESCoreCommand());

        getCommand("spawn").setExecutor(new SpawnCommand());

        getCommand("back").setExecutor(new BackCommand());

        getCommand("home").setExecutor(new HomeCommand());
        getCommand("sethome").setExecutor(new SetHomeCommand());

        getCommand("tpto").setExecutor(new TpToCommand());
        getCommand("tpto").setTabCompleter(new TpToCommand());
        getCommand("tpaccept").setExecutor(new TpAcceptCommand());
    }

    private void registerEvents(){
        getServer().getPluginManager().registerEvents(new TeleportEvent(), this);
        getServer().getPluginManager().registerEvents(new DeathEvent(), this);
    }

    public static Plugin getInstance() {
        return instance;
    }

    public static SQLInterface getSqlInterface() {
        return sqlInterface;
    }

    public static Map<Player, Player> getTpRequests() {
        return tpRequests;
    }

    public static Map<Player, LocalDateTime> getLastUse() {
        return lastUse;
    }
}
