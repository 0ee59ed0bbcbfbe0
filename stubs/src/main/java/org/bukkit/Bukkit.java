// Bukkit API stand-in.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {

    public static OfflinePlayer getOfflinePlayer(String name) {
        return StandInServer.player(name);
    }

    /** Unknown ids get a player with no name, as on a real server. */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return StandInServer.players.values().stream().filter(p -> p.id.equals(id)).findFirst().orElseGet(() -> new Body(null, id));
    }

    /** Online players only. */
    public static Player getPlayer(UUID id) {
        return StandInServer.players.values().stream().filter(p -> p.online && p.id.equals(id)).findFirst().orElse(null);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Chest(size, title);
    }
}
