// Minecraft server stand-in: see README.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {

    static final Map<String, Body> players = new HashMap<>();
    public static final Map<String, PluginCommand> commands = new HashMap<>();

    public static void main(String[] args) throws Exception {
        load();
        new BufferedReader(new InputStreamReader(System.in)).lines().filter(line -> !line.isBlank()).forEach(StandInServer::play);
    }

    /** Registers plugin.yml's commands (keys indented by two) and enables its main class. */
    public static void load() throws Exception {
        String main = null;
        for (String line : new String(StandInServer.class.getResourceAsStream("/plugin.yml").readAllBytes()).split("\n")) {
            if (line.startsWith("main:")) main = line.substring(5).trim();
            if (line.matches("  \\w+:")) commands.put(line.trim().replace(":", ""), new PluginCommand());
        }
        ((JavaPlugin) Class.forName(main).getConstructor().newInstance()).onEnable();
    }

    public static void play(String line) {
        String[] words = line.split(" ", -1);
        switch (words[0]) {
            case "give" -> player(words[1]).inventory.addItem(new ItemStack(Material.EMERALD, Integer.parseInt(words[2])));
            case "quit" -> player(words[1]).online = false;
            default -> {
                CommandSender sender = words[0].equals("console") ? message -> say("console", message) : player(words[0]);
                if (sender instanceof Body body) body.online = true;
                boolean tab = words[1].equals("tab");
                String label = words[tab ? 2 : 1];
                PluginCommand command = commands.get(label);
                String[] args = Arrays.copyOfRange(words, tab ? 3 : 2, words.length);
                if (tab) say(words[0], "tab: " + String.join(", ", command.getTabCompleter().onTabComplete(sender, command, label, args)));
                else command.getExecutor().onCommand(sender, command, label, args);
            }
        }
    }

    static Body player(String name) {
        return players.computeIfAbsent(name, n -> new Body(n));
    }

    static void say(String name, String text) {
        System.out.println("[" + name + "] " + text.replaceAll("§.", ""));
    }
}

final class Body implements Player {

    final String name;
    final UUID id = UUID.randomUUID();
    /**
     * Has 36 slots only, unlike a Bukkit player inventory, which also has armour and off-hand
     * slots.
     */
    final Chest inventory = new Chest(36, null);
    boolean online;

    Body(String name) {
        this.name = name;
    }

    /**
     * Prints "[name] text" to standard output with colour codes removed, whether or not the player
     * is online, unlike Bukkit, which delivers the text to the player's client.
     */
    public void sendMessage(String message) {
        StandInServer.say(name, message);
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Prints the title and each item's name and lore instead of showing a window, and returns an
     * empty view, unlike Bukkit, which opens the inventory on the player's screen.
     */
    public InventoryView openInventory(Inventory inventory) {
        Chest chest = (Chest) inventory;
        StandInServer.say(name, "== " + chest.title + " ==");
        for (ItemStack item : chest.items) {
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            StandInServer.say(name, meta.getDisplayName() + ": " + String.join(" | ", meta.getLore()));
        }
        return new InventoryView() { };
    }
}

/** Up to 64 of one material a slot. */
final class Chest implements PlayerInventory {

    final ItemStack[] items;
    final String title;

    Chest(int size, String title) {
        items = new ItemStack[size];
        this.title = title;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        return move(stacks, 1);
    }

    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        return move(stacks, -1);
    }

    /** Returns what did not fit or was missing. */
    private HashMap<Integer, ItemStack> move(ItemStack[] stacks, int sign) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < stacks.length; a++) {
            Material type = stacks[a].getType();
            int n = stacks[a].getAmount();
            for (int s = 0; s < items.length && n > 0; s++) {
                if (sign > 0 && items[s] == null) items[s] = new ItemStack(type, 0);
                if (items[s] == null || items[s].getType() != type) continue;
                int moved = Math.min(n, sign > 0 ? 64 - items[s].getAmount() : items[s].getAmount());
                items[s].setAmount(items[s].getAmount() + sign * moved);
                n -= moved;
                if (items[s].getAmount() == 0) items[s] = null;
            }
            if (n > 0) left.put(a, new ItemStack(type, n));
        }
        return left;
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }
}
