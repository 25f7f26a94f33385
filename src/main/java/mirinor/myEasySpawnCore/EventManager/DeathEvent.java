/*
 * Listens for player deaths and, when the back option is true and back_mode is both or death_only,
 * saves the death position as the player's BACK row, so /back can return them to where they died.
 */
package mirinor.myEasySpawnCore.EventManager;

import mirinor.myEasySpawnCore.MyEasySpawnCore;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathEvent implements Listener {

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        FileConfiguration config = MyEasySpawnCore.getInstance().getConfig();

        if ((config.getString("back_mode").equals("both") || config.getString("back_mode").equals("death_only")) && config.getBoolean("back")) {
            MyEasySpawnCore.getSqlInterface().addLocationToDB("BACK", "'" + event.getEntity().getUniqueId().toString() + "'", event.getEntity().getLocation());
        }
    }
}
