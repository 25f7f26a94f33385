package mirinor.myEasySpawnCore.utilities;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/**
 * This class manages the database used by the plugin. Dependencies to the
 * org.bukkit package and bukkit plugin classes is required for some operations
 * easily.
 */
public class SQLInterface {

    private File sqlFile;
    private Connection dbConnection;
    private Plugin plugin;

    public SQLInterface(Plugin plugin) {
        this.plugin = plugin;
        File directory = new File(plugin.getDataFolder().getAbsolutePath());
        if (!directory.exists()) {
            directory.mkdir();
        }
        this.sqlFile = new File(directory + File.separator + "MyEasySpawnDatabase.db");
        connectToDB();
    }

    /**
     * This method is used to establish a database connection
     * 
     * @return true if the connection has succeeded, false otherwise
     */
    public synchronized boolean connectToDB() {
        String url = "jdbc:sqlite:" + this.sqlFile.getAbsolutePath();
        try {
            Connection conn = DriverManager.getConnection(url);
            if (conn == null) {
                return false;
            }
            dbConnection = conn;
            plugin.getLogger().info("Connected to the SQL database");
            return true;
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to connect to database : " + e.getMessage());
            return false;
        }
    }

    /**
     * This method is used to free a database connection
     */
    public synchronized void closeDBConnection() {
        try {
            if (!dbConnection.isClosed()) {
                dbConnection.close();
            }
            System.out.println("[MyEasySpawn] Database successfully closed");

        } catch (SQLException e) {
            plugin.getLogger().severe(e.getMessage());
        }
    }

    /**
     * This method is used to create a table in the database
     * @param tableName name of the table to create
     * @param arguments arguments used to build the table
     */
    public void createTable(String tableName, String arguments) {
        String query = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                arguments + ");";

        try {
            if (dbConnection.isClosed()) {
                connectToDB();
            }
            dbConnection.createStatement().execute(query);
        } catch (SQLException e) {
            plugin.getLogger()
                    .severe("Error while creating table \"" + tableName + "\" : " +
                            e.getMessage() + "\nStatement : " + query);
        }
    }

    /**
     * This method is used to add a location in the database
     * @param tableName name of the table to add the value in
     * @param arguments parameters passed through the sql statement
     * @param location location to add
     */
    public void addLocationToDB(String tableName, String arguments, Location location){
        // Single quotes are doubled so the world name stays inside its SQL string literal
        String worldName = location.getWorld().getName().replace("'", "''");
        String query = "INSERT OR REPLACE INTO "+tableName+" VALUES ("+arguments+","+location.getX()+","+location.getY()+","+location.getZ()
                +","+location.getYaw()+","+ location.getPitch()+ ", '" + worldName+"');";
        try {
            if (dbConnection.isClosed()) {
                connectToDB();
            }
            try (Statement stmt = dbConnection.createStatement()) {
                stmt.execute(query);
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error while inserting value in table \"" + tableName + "\" : " + e.getMessage());
        }
    }

    /** This method is used to obtain a set location from the database
     * @param tableName name of the table to query
     * @param conditions conditions to find the right location
     * @return Location if a row is found, null otherwise
     */
    public Location getLocationFromDB(String tableName, String conditions){
        String query = "SELECT x,y,z,yaw,pitch,dimension FROM " + tableName;
        if(!conditions.isBlank()){
            query += " WHERE " + conditions;
        }
        query += ";";

        try {
            if (dbConnection.isClosed()) {
                connectToDB();
            }
            try (Statement stmt = dbConnection.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
                if (!rs.isBeforeFirst()) {
                    return null;
                }
                rs.next();
                World locationWorld = Bukkit.getWorld(rs.getString("dimension"));
                return new Location(locationWorld, rs.getFloat("x"), rs.getFloat("y"), rs.getFloat("z"), rs.getFloat("yaw"), rs.getFloat("pitch"));
            }
        } catch (SQLException e) {
            System.err.println("Error while selecting from table \"" + tableName + "\"");
            System.err.println(e.getMessage());
            return null;
        }
    }
}
