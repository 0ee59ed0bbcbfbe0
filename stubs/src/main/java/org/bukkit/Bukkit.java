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

    /**
     * Throws for an unknown id, unlike Bukkit, which returns an OfflinePlayer for any id.
     */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return StandInServer.players.values().stream().filter(p -> p.id.equals(id)).findFirst().orElseThrow();
    }

    public static Player getPlayer(UUID id) {
        return StandInServer.players.values().stream().filter(p -> p.online && p.id.equals(id)).findFirst().orElse(null);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Chest(size, title);
    }
}
