// Bukkit API stand-in.
package org.bukkit;

public enum Material {
    EMERALD, EMERALD_BLOCK, PAPER, PLAYER_HEAD
}
