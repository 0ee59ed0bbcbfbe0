/*
 * Builds read-only chests that show CompanyService state. openMain makes one emerald block per
 * company, and openProposalStatus makes a paper summary followed by one player head per director.
 * Both go through open, which sizes a chest to the item count and fills slots in order, and
 * through item, which sets each item's name and lore lines. Every number is read from the service
 * when the chest is opened, and nothing here refreshes it afterwards.
 */
package com.example.emeraldstandard.company;

import com.example.emeraldstandard.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Chests to read; clicks are not handled. */
public final class CompanyGui {

    private final CompanyService companies;

    public CompanyGui(CompanyService companies) {
        this.companies = companies;
    }

    public void openMain(Player p) {
        // Names are mapped back through findByName, which finds each one because createLtd refuses
        // a name that is equal ignoring case.
        open(p, "Companies", companies.listCompanyNames().stream().map(companies::findByName).map(c -> item(Material.EMERALD_BLOCK, c.name(),
                "Owner: " + CompanyService.prettyPlayer(c.owner()), "Directors: " + companies.directors(c.id()).size(),
                "Flags: lenderAgency=" + c.lenderAgency() + ", bank=" + c.bank(), "Bank: " + companies.bankBalance(c).emeralds() + " emeralds")).toList());
    }

    public void openProposalStatus(Player p, String company, String kind) {
        CompanyService.ProposalStatusView view = companies.proposalStatusView(company, kind);
        if (view == null) {
            p.sendMessage(TextUtil.warn(CompanyService.NO_PROPOSAL));
            return;
        }
        // The summary takes slot 0, and the director rows follow in the iteration order of the
        // company's director set.
        List<ItemStack> items = new ArrayList<>(List.of(item(Material.PAPER, "Summary", "Votes: YES=" + view.yesVotes() + ", NO=" + view.noVotes(),
                "Majority needed: " + view.majorityRequired() + " of " + view.directors(), "Funding: " + view.escrowedEmeralds() + "/" + view.costEmeralds() + " emeralds",
                "Remaining: " + view.remainingEmeralds(), "Online directors pool: " + view.onlineActiveDirectorEmeralds())));
        for (CompanyService.ProposalDirectorFunding row : view.directorsBreakdown()) {
            items.add(item(Material.PLAYER_HEAD, row.directorName(), row.online() ? "online" : "offline", "Vote: " + row.vote(),
                    "Escrow: " + row.escrowedEmeralds(), "Emeralds carried: " + row.onlineEmeralds()));
        }
        open(p, "Proposal: " + view.company().name() + " " + view.proposal().kind(), items);
    }

    /** One to six rows of nine. */
    private static void open(Player p, String title, List<ItemStack> items) {
        // Rounds the item count up to a multiple of nine and clamps it between 9 and 54: 0 items
        // give 9 slots, 10 give 18, and 60 give 63, cut to 54.
        Inventory inv = Bukkit.createInventory(null, Math.min(54, Math.max(9, (items.size() + 8) / 9 * 9)), title);
        // Items past the 54th are dropped, because the chest has no slot for them.
        for (int i = 0; i < Math.min(items.size(), 54); i++) inv.setItem(i, items.get(i));
        p.openInventory(inv);
    }

    private static ItemStack item(Material type, String name, String... lore) {
        ItemStack item = new ItemStack(type, 1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(List.of(lore));
        item.setItemMeta(meta);
        return item;
    }
}
