/*
 * Loads the plugin named in plugin.yml through StandInServer and captures standard output while
 * each line of stubs/example.txt is replayed as a command or action. It then restores the real
 * output stream and checks the capture for every expected reply.
 */
package com.example.emeraldstandard.company;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;

class CompanyCommandTest {

    /** The stand-in server loads the plugin from plugin.yml. */
    @Test
    void exampleAnswersEveryJob() throws Exception {
        StandInServer.load();
        PrintStream out = System.out;
        ByteArrayOutputStream told = new ByteArrayOutputStream();
        System.setOut(new PrintStream(told));
        // The path is resolved against the working directory the tests run in.
        Files.readAllLines(Path.of("stubs/example.txt")).forEach(StandInServer::play);
        System.setOut(out);
        for (String line : new String[] {"[console] Players only.", "[carol] You need 15", "[alice] A company with", "[alice] Companies: Acme",
                "[bob] Only the owner", "[alice] The owner can't", "[alice] Not a director.", "[alice] Directors: [alice, bob, carol]\n",
                "votes=YES=1, NO=0, funding=32/32", "Acme: notes=$0.00, emeralds=32", "[alice] The LENDER flag is already on.", "[bob] A BANK proposal is already open.",
                "[bob] Unknown action", "YES=2, NO=0 | Majority needed: 2 of 3 | Funding: 23/64 emeralds | Remaining: 41 | Online directors pool: 40",
                "carol: offline | Vote: YES | Escrow: 10", "[carol] Refunded 10", "Directors: 3 | Flags: lenderAgency=true",
                "[alice] No open proposal", "tab: gui, create", "tab: list, add, remove", "tab: Acme"}) {
            // Checks only that each snippet occurs somewhere in the whole capture, so order and
            // repetition are not checked. The failure message names the missing snippet.
            assertTrue(told.toString().contains(line), line);
        }
    }
}
