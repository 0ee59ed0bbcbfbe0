/*
 * Runs the player-facing /company command and its tab completion. Each subcommand becomes a
 * CompanyService call, and the outcome is reported through TextUtil ok, info or warn messages. A
 * player's invocation first calls claimQueuedRefunds. With no arguments it opens the CompanyGui,
 * or prints a usage hint when no GUI was given; otherwise it dispatches on the lowercased first
 * argument. The service mutators return null on success or an error string, and the command turns
 * null into an ok message and anything else into a warning. Tab completion suggests subcommand
 * words, company names from the service, and the fixed lender/bank and yes/no choices, by argument
 * position.
 */
package com.example.emeraldstandard.company;

import com.example.emeraldstandard.util.TextUtil;

import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class CompanyCommand implements CommandExecutor, TabCompleter {

    private final CompanyService companies;
    /**
     * May be null: every use below checks it first and falls back to chat output or a warning.
     */
    private final CompanyGui gui;

    public CompanyCommand(CompanyService companies, CompanyGui gui) {
        this.companies = companies;
        this.gui = gui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders stop here, because every service call below needs a
        // Player.
        if (!(sender instanceof Player p)) {
            sender.sendMessage("Players only.");
            return true;
        }

        // Called before any argument is checked, so it runs on every player invocation, even one
        // that ends in a usage warning.
        companies.claimQueuedRefunds(p);

        if (args.length == 0) {
            if (gui != null) {
                gui.openMain(p);
            } else {
                p.sendMessage(TextUtil.info("Company WIP: /company create|list|info|bank|directors|propose|vote|cancel|proposal status"));
            }
            return true;
        }

        // Locale.ROOT keeps the lowercasing the same on any server locale, so a Turkish locale
        // cannot turn "LIST" into a dotless-i word that misses the case labels.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "gui" -> {
                if (gui != null) gui.openMain(p);
                else p.sendMessage(TextUtil.warn("Company GUI unavailable."));
            }
            case "create" -> {
                if (args.length < 2) {
                    p.sendMessage(TextUtil.warn("Usage: /company create <name>"));
                    return true;
                }
                String err = companies.createLtd(p, args[1]);
                // The cost in the success text is fixed here and is not read from the service.
                p.sendMessage(err == null ? TextUtil.ok("Created Ltd company (cost 15 emeralds).") : TextUtil.warn(err));
            }
            case "list" -> {
                List<String> names = companies.listCompanyNames();
                p.sendMessage(names.isEmpty() ? TextUtil.warn("No companies found.") : TextUtil.info("Companies: " + String.join(", ", names)));
            }
            case "info" -> {
                if (args.length < 2) {
                    p.sendMessage(TextUtil.warn("Usage: /company info <name>"));
                    return true;
                }
                CompanyService.Company c = companies.findByName(args[1]);
                if (c == null) {
                    p.sendMessage(TextUtil.warn("Company not found."));
                    return true;
                }
                p.sendMessage(TextUtil.info("Company " + c.name() + " (Ltd, WIP)"));
                p.sendMessage(TextUtil.info("Owner: " + CompanyService.prettyPlayer(c.owner())));
                p.sendMessage(TextUtil.info("Bank account UUID: " + c.bankAccount()));
                CompanyService.BankBalanceView bank = companies.bankBalance(c);
                // A null view means no balance can be shown, so the line is skipped and the rest
                // of the info is still printed.
                if (bank != null) {
                    p.sendMessage(TextUtil.info("Company bank balance: notes=" + fmt(bank.notesCents()) + ", emeralds=" + bank.emeralds()));
                }
                p.sendMessage(TextUtil.info("Directors: " + companies.directors(c.id()).stream().map(CompanyService::prettyPlayer).toList()));
                p.sendMessage(TextUtil.info("Flags: lenderAgency=" + c.lenderAgency() + ", bank=" + c.bank()));
                // LENDER and BANK proposals are looked up separately, so zero, one or both status
                // lines can appear; null means none is open for that kind.
                CompanyService.Proposal lp = companies.openProposal(c.id(), "LENDER");
                if (lp != null) p.sendMessage(TextUtil.info("Open LENDER proposal votes=" + companies.voteCounts(lp.id()) + ", " + companies.proposalFundingSummary(lp)));
                CompanyService.Proposal bp = companies.openProposal(c.id(), "BANK");
                if (bp != null) p.sendMessage(TextUtil.info("Open BANK proposal votes=" + companies.voteCounts(bp.id()) + ", " + companies.proposalFundingSummary(bp)));
            }
            case "directors" -> {
                if (args.length < 3) {
                    p.sendMessage(TextUtil.warn("Usage: /company directors <company> <list|add|remove> [player]"));
                    return true;
                }
                String comp = args[1];
                String mode = args[2].toLowerCase(Locale.ROOT);
                // Listing needs only three arguments, while add and remove also need a player name
                // in args[3].
                if (mode.equals("list")) {
                    CompanyService.Company c = companies.findByName(comp);
                    if (c == null) {
                        p.sendMessage(TextUtil.warn("Company not found."));
                        return true;
                    }
                    p.sendMessage(TextUtil.info("Directors: " + companies.directors(c.id()).stream().map(CompanyService::prettyPlayer).toList()));
                    return true;
                }
                if (args.length < 4) {
                    p.sendMessage(TextUtil.warn("Usage: /company directors <company> <add|remove> <player>"));
                    return true;
                }
                // A name lookup returns an OfflinePlayer even for a name that has never joined;
                // whether such a player is accepted is up to the service.
                OfflinePlayer off = Bukkit.getOfflinePlayer(args[3]);
                // Any mode other than "add", not only "remove", takes the removeDirector path.
                String err = mode.equals("add") ? companies.addDirector(p, comp, off) : companies.removeDirector(p, comp, off);
                p.sendMessage(err == null ? TextUtil.ok("Directors updated.") : TextUtil.warn(err));
            }
            case "propose" -> {
                if (args.length < 3) {
                    p.sendMessage(TextUtil.warn("Usage: /company propose <company> <lender|bank>"));
                    return true;
                }
                // The kind argument is passed on as typed, so matching "lender" or "bank" is left
                // to the service.
                String err = companies.propose(p, args[1], args[2]);
                p.sendMessage(err == null ? TextUtil.ok("Proposal opened (and your YES vote was cast).") : TextUtil.warn(err));
            }
            case "vote" -> {
                if (args.length < 4) {
                    p.sendMessage(TextUtil.warn("Usage: /company vote <company> <lender|bank> <yes|no>"));
                    return true;
                }
                // Only "yes" or "y", in any case, counts as YES; every other word, such as
                // "maybe", is recorded as a NO vote.
                boolean yes = args[3].equalsIgnoreCase("yes") || args[3].equalsIgnoreCase("y");
                String err = companies.castVote(p, args[1], args[2], yes);
                p.sendMessage(err == null ? TextUtil.ok("Vote recorded.") : TextUtil.warn(err));
            }
            case "cancel" -> {
                if (args.length < 3) {
                    p.sendMessage(TextUtil.warn("Usage: /company cancel <company> <lender|bank>"));
                    return true;
                }
                String err = companies.cancelProposal(p, args[1], args[2]);
                p.sendMessage(err == null ? TextUtil.ok("Proposal cancelled. Any escrowed emeralds were refunded/queued.") : TextUtil.warn(err));
            }
            case "bank" -> {
                if (args.length < 2) {
                    p.sendMessage(TextUtil.warn("Usage: /company bank <company>"));
                    return true;
                }
                CompanyService.Company c = companies.findByName(args[1]);
                if (c == null) {
                    p.sendMessage(TextUtil.warn("Company not found."));
                    return true;
                }
                CompanyService.BankBalanceView bank = companies.bankBalance(c);
                if (bank == null) {
                    p.sendMessage(TextUtil.warn("Company bank unavailable."));
                    return true;
                }
                p.sendMessage(TextUtil.info("Company bank for " + c.name() + ": notes=" + fmt(bank.notesCents()) + ", emeralds=" + bank.emeralds()));
                p.sendMessage(TextUtil.info("Proposals now deposit funding emeralds into this company bank balance."));
            }
            case "proposal" -> {
                // The only form accepted here is "proposal status"; any other second word falls
                // through to the usage warning at the end of this case.
                if (args.length >= 2 && args[1].equalsIgnoreCase("status")) {
                    if (args.length < 4) {
                        p.sendMessage(TextUtil.warn("Usage: /company proposal status <company> <lender|bank>"));
                        return true;
                    }
                    // When a GUI exists, the status opens there and the chat breakdown below is
                    // skipped; the raw company and kind strings go to the GUI.
                    if (gui != null) {
                        gui.openProposalStatus(p, args[2], args[3]);
                        return true;
                    }
                    // A null view means the company or kind did not match an open proposal, and
                    // one warning covers both cases.
                    CompanyService.ProposalStatusView view = companies.proposalStatusView(args[2], args[3]);
                    if (view == null) {
                        p.sendMessage(TextUtil.warn("No open proposal found for that company/action."));
                        return true;
                    }
                    p.sendMessage(TextUtil.info("Proposal status: " + view.company().name() + " " + view.proposal().kind() + " (OPEN)"));
                    p.sendMessage(TextUtil.info("Votes: YES=" + view.yesVotes() + ", NO=" + view.noVotes() + " | Majority needed=" + view.majorityRequired() + " of " + view.directors()));
                    // Shows escrowed against cost. For example, escrow 40 of cost 64 gives "40/64"
                    // with Remaining taken from the view, not computed here.
                    p.sendMessage(TextUtil.info("Funding: " + view.escrowedEmeralds() + "/" + view.costEmeralds() + " emeralds | Remaining=" + view.remainingEmeralds() + " | Online directors pool now=" + view.onlineActiveDirectorEmeralds()));
                    CompanyService.BankBalanceView bankView = companies.bankBalance(view.company());
                    if (bankView != null) {
                        p.sendMessage(TextUtil.info("Proposal target company bank: notes=" + fmt(bankView.notesCents()) + ", emeralds=" + bankView.emeralds()));
                    }
                    p.sendMessage(TextUtil.info("Directors (vote | escrow | online inv emeralds):"));
                    // One line per director row in the view, tagged online or offline from its
                    // flag.
                    for (CompanyService.ProposalDirectorFunding row : view.directorsBreakdown()) {
                        String onlineTag = row.online() ? "online" : "offline";
                        p.sendMessage(TextUtil.info(" - " + row.directorName() + " [" + onlineTag + "] vote=" + row.vote() + ", escrow=" + row.escrowedEmeralds() + ", inv=" + row.onlineEmeralds()));
                    }
                    return true;
                }
                p.sendMessage(TextUtil.warn("Usage: /company proposal status <company> <lender|bank>"));
            }
            default -> p.sendMessage(TextUtil.info("Company WIP: /company create|list|info|bank|directors|propose|vote|cancel|proposal status"));
        }
        return true;
    }

    /**
     * Converts cents to a dollar string with two decimals and a dot separator, e.g. 12345 becomes
     * "$123.45" and -50 becomes "$-0.50".
     */
    private static String fmt(long cents) {
        return String.format(Locale.ROOT, "$%.2f", cents / 100.0);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestion lists are returned whole, not narrowed to what the player has typed so far.
        if (args.length == 1) return List.of("gui", "create", "list", "info", "bank", "directors", "propose", "vote", "cancel", "proposal");
        // Company names are offered for the second word of the subcommands that take a company
        // there; "proposal" is left out because its second word is "status".
        if (args.length == 2 && List.of("info", "bank", "directors", "propose", "vote", "cancel").contains(args[0].toLowerCase(Locale.ROOT)))
            return companies.listCompanyNames();
        if (args.length == 3 && args[0].equalsIgnoreCase("directors")) return List.of("list", "add", "remove");
        if (args.length == 3 && (args[0].equalsIgnoreCase("propose") || args[0].equalsIgnoreCase("vote") || args[0].equalsIgnoreCase("cancel")))
            return List.of("lender", "bank");
        if (args.length == 4 && args[0].equalsIgnoreCase("vote")) return List.of("yes", "no");
        // For "proposal status" the company and kind move one position right compared with the
        // other subcommands, so they are matched separately.
        if (args.length == 2 && args[0].equalsIgnoreCase("proposal")) return List.of("status");
        if (args.length == 3 && args[0].equalsIgnoreCase("proposal") && args[1].equalsIgnoreCase("status")) return companies.listCompanyNames();
        if (args.length == 4 && args[0].equalsIgnoreCase("proposal") && args[1].equalsIgnoreCase("status")) return List.of("lender", "bank");
        // An empty list rather than null, so Bukkit does not fall back to suggesting online player
        // names.
        return List.of();
    }
}
