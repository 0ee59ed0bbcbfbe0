/*
 * Holds all company state in memory and applies the rules for founding a company, managing
 * directors, and voting a company into the LENDER or BANK flag. A proposal collects YES/NO votes
 * from directors and escrows emeralds taken from YES voters' inventories. castVote completes it
 * once a majority of current directors vote YES and the escrow reaches the cost; the escrow then
 * moves into the company's bank balance, and the Company record is replaced by one with the flag
 * set. Cancelling returns the escrow to online directors, or queues it for claimQueuedRefunds. The
 * String-returning actions give an error message, or null on success.
 */
package com.example.emeraldstandard.company;

import com.example.emeraldstandard.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class CompanyService {

    public record Company(UUID id, String name, UUID owner, UUID bankAccount, boolean lenderAgency, boolean bank) {}

    /** kind: LENDER or BANK. */
    public record Proposal(UUID id, UUID companyId, String kind, Map<UUID, Boolean> votes, Map<UUID, Integer> escrow) {}

    public record BankBalanceView(long notesCents, int emeralds) {}

    public record ProposalStatusView(Company company, Proposal proposal, int yesVotes, int noVotes, int majorityRequired, int directors,
            int escrowedEmeralds, int costEmeralds, int remainingEmeralds, int onlineActiveDirectorEmeralds, List<ProposalDirectorFunding> directorsBreakdown) {}

    public record ProposalDirectorFunding(String directorName, boolean online, String vote, int escrowedEmeralds, int onlineEmeralds) {}

    static final String NO_PROPOSAL = "No open proposal found for that company/action.";

    /**
     * Keyed by company id, and insertion order makes listCompanyNames list companies in founding
     * order. Entries are replaced rather than changed when a flag turns on.
     */
    private final Map<UUID, Company> companies = new LinkedHashMap<>();
    /**
     * Company id to director ids. The owner is added at creation, and removeDirector refuses to
     * remove them.
     */
    private final Map<UUID, Set<UUID>> directors = new HashMap<>();
    /**
     * Keyed by the company's bankAccount id, not by its company id.
     */
    private final Map<UUID, Integer> bankEmeralds = new HashMap<>();
    /**
     * Holds only open proposals: a proposal is removed when it passes or is cancelled, and propose
     * checks openProposal first, so at most one exists per company and kind.
     */
    private final Map<UUID, Proposal> proposals = new HashMap<>();
    /**
     * Emeralds owed to directors who were offline when a proposal was cancelled, summed across
     * cancellations.
     */
    private final Map<UUID, Integer> queuedRefunds = new HashMap<>();

    /**
     * Checks the name before the fee, so a taken name costs nothing. The 15-emerald fee is removed
     * from the inventory and is not credited to the new bank account, which starts at 0.
     */
    public String createLtd(Player p, String name) {
        if (findByName(name) != null) return "A company with that name already exists.";
        if (emeralds(p) < 15) return "You need 15 emeralds.";
        p.getInventory().removeItem(new ItemStack(Material.EMERALD, 15));
        Company c = new Company(UUID.randomUUID(), name, p.getUniqueId(), UUID.randomUUID(), false, false);
        companies.put(c.id(), c);
        directors.put(c.id(), new LinkedHashSet<>(List.of(p.getUniqueId())));
        bankEmeralds.put(c.bankAccount(), 0);
        return null;
    }

    public List<String> listCompanyNames() {
        return companies.values().stream().map(Company::name).toList();
    }

    public Company findByName(String name) {
        return companies.values().stream().filter(c -> c.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Set<UUID> directors(UUID companyId) {
        return directors.get(companyId);
    }

    /**
     * Falls back to the UUID text when the server has no name for that player.
     */
    public static String prettyPlayer(UUID id) {
        String name = Bukkit.getOfflinePlayer(id).getName();
        return name != null ? name : id.toString();
    }

    /**
     * Notes are reported as 0 here; only the emerald count comes from stored state.
     */
    public BankBalanceView bankBalance(Company c) {
        return new BankBalanceView(0, bankEmeralds.get(c.bankAccount()));
    }

    public String addDirector(Player p, String company, OfflinePlayer director) {
        Company c = findByName(company);
        String err = ownerCheck(p, c);
        // Returns the owner-check error if there is one, else null if the id was newly added, else
        // "Already a director.", because Set.add returns false on a duplicate.
        return err != null ? err : directors(c.id()).add(director.getUniqueId()) ? null : "Already a director.";
    }

    public String removeDirector(Player p, String company, OfflinePlayer director) {
        Company c = findByName(company);
        String err = ownerCheck(p, c);
        if (err != null) return err;
        if (director.getUniqueId().equals(c.owner())) return "The owner can't be removed.";
        return directors(c.id()).remove(director.getUniqueId()) ? null : "Not a director.";
    }

    private static String ownerCheck(Player p, Company c) {
        if (c == null) return "Company not found.";
        return p.getUniqueId().equals(c.owner()) ? null : "Only the owner can manage directors.";
    }

    /**
     * Refuses a flag that is already on or a proposal of the same kind that is already open, then
     * opens an empty proposal and records the proposer's YES through castVote. That vote can pass
     * it at once: with one director, LENDER needs a majority of 1/2+1=1, so a proposer carrying 32
     * emeralds completes it immediately.
     */
    public String propose(Player p, String company, String kindWord) {
        Company c = findByName(company);
        String err = directorCheck(p, c, kindWord);
        if (err != null) return err;
        String kind = kind(kindWord);
        if (kind.equals("LENDER") ? c.lenderAgency() : c.bank()) return "The " + kind + " flag is already on.";
        if (openProposal(c.id(), kind) != null) return "A " + kind + " proposal is already open.";
        Proposal pr = new Proposal(UUID.randomUUID(), c.id(), kind, new HashMap<>(), new HashMap<>());
        proposals.put(pr.id(), pr);
        return castVote(p, company, kindWord, true);
    }

    public String castVote(Player p, String company, String kindWord, boolean yes) {
        Company c = findByName(company);
        String err = directorCheck(p, c, kindWord);
        Proposal pr = err == null ? openProposal(c.id(), kind(kindWord)) : null;
        if (pr == null) return err != null ? err : NO_PROPOSAL;
        // A repeat vote overwrites the earlier one, but escrow already paid stays, and a NO vote
        // neither takes nor returns emeralds.
        pr.votes().put(p.getUniqueId(), yes);
        // Capped by what is still missing, so voting never pushes the escrow past the cost: with a
        // cost of 64, 23 escrowed and a voter holding 50, the voter gives 41.
        int take = yes ? Math.min(emeralds(p), cost(pr) - escrowed(pr)) : 0;
        if (take > 0) {
            p.getInventory().removeItem(new ItemStack(Material.EMERALD, take));
            pr.escrow().merge(p.getUniqueId(), take, Integer::sum);
        }
        // Runs after every vote, NO votes included, so a pass can also happen when a director is
        // removed and then a remaining director votes.
        if (votes(pr, true) >= majority(c) && escrowed(pr) >= cost(pr)) {
            // Removed before crediting, while the escrow is still read from the removed record.
            proposals.remove(pr.id());
            bankEmeralds.merge(c.bankAccount(), escrowed(pr), Integer::sum);
            boolean lender = pr.kind().equals("LENDER");
            // Company is a record, so the flag is set by storing a new record under the same id.
            // Any kind other than LENDER sets bank, and the other flag keeps its value.
            companies.put(c.id(), new Company(c.id(), c.name(), c.owner(), c.bankAccount(), c.lenderAgency() || lender, c.bank() || !lender));
        }
        return null;
    }

    /**
     * Any director may cancel, not only the proposer. Each escrowed amount goes back to the
     * director's inventory if they are online, and is otherwise added to queuedRefunds.
     */
    public String cancelProposal(Player p, String company, String kindWord) {
        Company c = findByName(company);
        String err = directorCheck(p, c, kindWord);
        Proposal pr = err == null ? openProposal(c.id(), kind(kindWord)) : null;
        if (pr == null) return err != null ? err : NO_PROPOSAL;
        proposals.remove(pr.id());
        pr.escrow().forEach((director, amount) -> {
            Player online = Bukkit.getPlayer(director);
            if (online != null) online.getInventory().addItem(new ItemStack(Material.EMERALD, amount));
            else queuedRefunds.merge(director, amount, Integer::sum);
        });
        return null;
    }

    /**
     * Removes the whole queued total at once, so a second call finds nothing and returns without a
     * message.
     */
    public void claimQueuedRefunds(Player p) {
        Integer amount = queuedRefunds.remove(p.getUniqueId());
        if (amount == null) return;
        p.getInventory().addItem(new ItemStack(Material.EMERALD, amount));
        p.sendMessage(TextUtil.ok("Refunded " + amount + " emeralds from a cancelled proposal."));
    }

    /**
     * Scans every open proposal. kind must already be the upper-case value from kind().
     */
    public Proposal openProposal(UUID companyId, String kind) {
        return proposals.values().stream().filter(pr -> pr.companyId().equals(companyId) && pr.kind().equals(kind)).findFirst().orElse(null);
    }

    public String voteCounts(UUID proposalId) {
        return "YES=" + votes(proposals.get(proposalId), true) + ", NO=" + votes(proposals.get(proposalId), false);
    }

    public String proposalFundingSummary(Proposal pr) {
        return "funding=" + escrowed(pr) + "/" + cost(pr) + " emeralds";
    }

    /** Null without such a company or open proposal. */
    public ProposalStatusView proposalStatusView(String company, String kindWord) {
        Company c = findByName(company);
        Proposal pr = c == null ? null : openProposal(c.id(), kind(kindWord));
        if (pr == null) return null;
        List<ProposalDirectorFunding> rows = new ArrayList<>();
        int pool = 0;
        for (UUID director : directors(c.id())) {
            Player online = Bukkit.getPlayer(director);
            int carried = online == null ? 0 : emeralds(online);
            pool += carried;
            Boolean vote = pr.votes().get(director);
            // "none" marks a director who has not voted.
            rows.add(new ProposalDirectorFunding(prettyPlayer(director), online != null, vote == null ? "none" : vote ? "YES" : "NO", pr.escrow().getOrDefault(director, 0), carried));
        }
        return new ProposalStatusView(c, pr, votes(pr, true), votes(pr, false), majority(c), directors(c.id()).size(), escrowed(pr), cost(pr), cost(pr) - escrowed(pr), pool, rows);
    }

    /**
     * Checks the company, then the kind word, then membership, so an unknown company is reported
     * before an unknown action.
     */
    private String directorCheck(Player p, Company c, String kindWord) {
        if (c == null) return "Company not found.";
        if (kind(kindWord) == null) return "Unknown action: use lender or bank.";
        return directors(c.id()).contains(p.getUniqueId()) ? null : "Only directors can do that.";
    }

    /**
     * Matches the user's word case-insensitively. Any other word gives null, which directorCheck
     * turns into an error.
     */
    private static String kind(String word) {
        return word.equalsIgnoreCase("lender") ? "LENDER" : word.equalsIgnoreCase("bank") ? "BANK" : null;
    }

    private static int cost(Proposal pr) {
        return pr.kind().equals("LENDER") ? 32 : 64;
    }

    /**
     * A strict majority of all current directors, online or not: 1 director needs 1, 2 need 2, 3
     * need 2, and 4 need 3.
     */
    private int majority(Company c) {
        return directors(c.id()).size() / 2 + 1;
    }

    private int votes(Proposal pr, boolean yes) {
        // Votes from players who were removed as directors after voting stay in the map but are
        // not counted.
        return (int) pr.votes().entrySet().stream().filter(v -> v.getValue() == yes && directors(pr.companyId()).contains(v.getKey())).count();
    }

    private static int escrowed(Proposal pr) {
        return pr.escrow().values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Adds up every emerald stack in the inventory contents and skips empty slots.
     */
    private static int emeralds(Player p) {
        return Arrays.stream(p.getInventory().getContents()).filter(i -> i != null && i.getType() == Material.EMERALD).mapToInt(ItemStack::getAmount).sum();
    }
}
