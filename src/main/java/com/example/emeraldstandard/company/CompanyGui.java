package com.example.emeraldstandard.company;

import com.example.emeraldstandard.util.TextUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Chests to read: every company, and an open proposal's status. Clicks are not handled. */
public final class CompanyGui {

    private final CompanyService companies;

    public CompanyGui(CompanyService companies) {
        this.companies = companies;
    }

    public void openMain(Player p) {
        List<String> names = companies.listCompanyNames();
        Inventory inv = chest(names.size(), "Companies");
        for (int i = 0; i < Math.min(names.size(), 54); i++) {
            CompanyService.Company c = companies.findByName(names.get(i));
            inv.setItem(i, item(Material.EMERALD_BLOCK, c.name(), "Owner: " + CompanyService.prettyPlayer(c.owner()), "Directors: " + companies.directors(c.id()).size(),
                    "Flags: lenderAgency=" + c.lenderAgency() + ", bank=" + c.bank(), "Bank: " + companies.bankBalance(c).emeralds() + " emeralds"));
        }
        p.openInventory(inv);
    }

    public void openProposalStatus(Player p, String company, String kind) {
        CompanyService.ProposalStatusView view = companies.proposalStatusView(company, kind);
        if (view == null) {
            p.sendMessage(TextUtil.warn(CompanyService.NO_PROPOSAL));
            return;
        }
        List<CompanyService.ProposalDirectorFunding> rows = view.directorsBreakdown();
        Inventory inv = chest(rows.size() + 1, "Proposal: " + view.company().name() + " " + view.proposal().kind());
        inv.setItem(0, item(Material.PAPER, "Summary", "Votes: YES=" + view.yesVotes() + ", NO=" + view.noVotes(), "Majority needed: " + view.majorityRequired() + " of " + view.directors(),
                "Funding: " + view.escrowedEmeralds() + "/" + view.costEmeralds() + " emeralds", "Remaining: " + view.remainingEmeralds(), "Online directors pool: " + view.onlineActiveDirectorEmeralds()));
        for (int i = 0; i < Math.min(rows.size(), 53); i++) {
            CompanyService.ProposalDirectorFunding row = rows.get(i);
            inv.setItem(i + 1, item(Material.PLAYER_HEAD, row.directorName(), row.online() ? "online" : "offline", "Vote: " + row.vote(),
                    "Escrow: " + row.escrowedEmeralds(), "Emeralds carried: " + row.onlineEmeralds()));
        }
        p.openInventory(inv);
    }

    /** Rows of nine to fit, from one to six. */
    private static Inventory chest(int items, String title) {
        return Bukkit.createInventory(null, Math.min(54, Math.max(9, (items + 8) / 9 * 9)), title);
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
