// Stand-in for a Bukkit server, not a real one: a console host that loads the plug-in jars in
// plugins/, lets players join, type commands, walk, die and be teleported, and prints on standard
// output every message a sender is told, prefixed with the receiver. Lines it reads:
//   join NAME [op] | NAME /CMD ARGS... | /CMD ARGS... (the console) | tab NAME /CMD ARGS...
//   move NAME WORLD X Y Z [YAW PITCH] | tp NAME WORLD X Y Z | die NAME | where NAME | stop
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
    private static final Logger LOG = Logger.getLogger("Server");

    private final File folder;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** A server whose working folder is {@code folder}; plug-ins keep their data in its plugins/. */
    public StandInServer(File folder) {
        this.folder = folder;
        for (String name : List.of("world", "world_nether")) {
            worlds.put(name, new World(name));
        }
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        StandInServer server = new StandInServer(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Cannot load " + jar, e);
            }
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("stop");) {
            server.handle(line);
        }
        server.stop();
    }

    /** Reads plugin.yml from {@code loader}, creates its main class, gives it its commands and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, entry) -> {
            Map<String, Object> declared = entry == null ? Map.of() : entry;
            PluginCommand command = new PluginCommand(label, (String) declared.get("usage"), (String) declared.get("permission"));
            own.put(label, command);
            commands.put(label, command);
        });
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(new File(folder, "plugins"), name), own);
        LOG.info("Enabling " + name + " " + description.get("version"));
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    /** Disables every plug-in. */
    public void stop() {
        for (JavaPlugin plugin : plugins) {
            try {
                plugin.onDisable();
            } catch (RuntimeException e) {
                LOG.log(Level.SEVERE, "Error while disabling a plug-in", e);
            }
        }
        plugins.clear();
    }

    /** Carries out one console line. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        String command = line.substring(line.indexOf('/') + 1);
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "tab" -> System.out.println("[" + words[1] + "] completions: " + complete(player(words[1]), command));
                // Unlike a real server, walking here fires no move event; only the location
                // changes.
                case "move" -> player(words[1]).location = location(words);
                case "tp" -> player(words[1]).teleport(location(words), TeleportCause.COMMAND);
                case "die" -> fire(new PlayerDeathEvent(player(words[1])));
                case "where" -> {
                    Location at = player(words[1]).getLocation();
                    System.out.println(words[1] + " is at " + at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " "
                            + at.getZ() + " " + at.getYaw() + " " + at.getPitch());
                }
                default -> {
                    if (words[0].startsWith("/")) {
                        dispatch(console, command);
                    } else if (words[1].startsWith("/")) {
                        dispatch(player(words[0]), command);
                    } else {
                        throw new IllegalArgumentException("unknown line");
                    }
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot carry out \"" + line + "\": " + e.getMessage());
        }
    }

    private void join(String name, boolean op) {
        players.putIfAbsent(name, new StandInPlayer(name, op, new Location(worlds.get("world"), 0, 64, 0, 0, 0)));
        System.out.println(name + " joined the game");
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private Location location(String[] words) {
        World world = worlds.get(words[2]);
        if (world == null) {
            throw new IllegalArgumentException("no world named " + words[2]);
        }
        float yaw = words.length > 6 ? Float.parseFloat(words[6]) : 0;
        float pitch = words.length > 7 ? Float.parseFloat(words[7]) : 0;
        return new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]), yaw, pitch);
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to perform this command");
            return;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))
                    && command.getUsage() != null) {
                sender.sendMessage(command.getUsage().replace("<command>", words[0]));
            }
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            LOG.log(Level.SEVERE, "Exception while executing /" + commandLine, e);
        }
    }

    private List<String> complete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        // With no completer, or a null result, this gives an empty list, whereas Bukkit falls back
        // to the names of matching online players.
        if (words.length < 2 || command == null || command.getTabCompleter() == null) {
            return List.of();
        }
        try {
            List<String> completions = command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
            return completions == null ? List.of() : completions;
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "Exception while completing /" + commandLine, e);
            return List.of();
        }
    }

    /** Calls every registered @EventHandler method whose parameter takes {@code event}. */
    private void fire(Object event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    LOG.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.getKey().getClass().getName(),
                            e instanceof InvocationTargetException thrown ? thrown.getCause() : e);
                }
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so a non-public @EventHandler never gets events here,
        // whereas Bukkit also registers non-public ones.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public Player getPlayerExact(String name) {
        // Name matching is case-sensitive here, whereas Bukkit's getPlayerExact ignores case.
        return players.get(name);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    private class StandInPlayer implements Player {
        private final String name;
        private final boolean op;
        private Location location;

        StandInPlayer(String name, boolean op, Location location) {
            this.name = name;
            this.op = op;
            this.location = location;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // The permission name is ignored: ops have every permission and others none, whereas
            // Bukkit also gives non-ops the permissions whose default is true.
            return op;
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean teleport(Location destination) {
            return teleport(destination, TeleportCause.PLUGIN);
        }

        boolean teleport(Location destination, TeleportCause cause) {
            // The event fires while the player still stands at the origin and cannot be cancelled,
            // so this always returns true, whereas in Bukkit a cancelled event stops the teleport
            // and gives false.
            fire(new PlayerTeleportEvent(this, cause));
            location = destination;
            return true;
        }
    }
}
