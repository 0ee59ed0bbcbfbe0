// Bukkit API stand-in.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * Bukkit's Player also extends HumanEntity; this stub does not.
 */
public interface Player extends CommandSender, OfflinePlayer {

    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);
}
