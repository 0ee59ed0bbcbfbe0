package com.example.emeraldstandard.company;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;

/** Plays lines through the stand-in server, which loads the plugin from plugin.yml. */
class CompanyCommandTest {

    private static void assertTold(String lines, String... expected) throws Exception {
        StandInServer.load();
        PrintStream out = System.out;
        ByteArrayOutputStream told = new ByteArrayOutputStream();
        System.setOut(new PrintStream(told));
        for (String line : lines.split("\n")) StandInServer.play(line);
        System.setOut(out);
        for (String line : expected) assertTrue(told.toString().contains(line), told::toString);
    }

    @Test
    void exampleAnswersEveryJob() throws Exception {
        assertTold(Files.readString(Path.of("stubs/example.txt")), "[console] Players only.", "[carol] You need 15", "[alice] Companies: Acme",
                "[bob] Only the owner", "[alice] Directors: [alice, bob, carol]", "votes=YES=1, NO=0, funding=32/32", "[alice] Company bank for Acme: notes=$0.00, emeralds=32",
                "YES=2, NO=0 | Majority needed: 2 of 3 | Funding: 23/64 emeralds | Remaining: 41 | Online directors pool: 40", "[alice] carol: offline | Vote: YES | Escrow: 10",
                "[carol] Refunded 10", "[carol] Acme: Owner: alice | Directors: 3 | Flags: lenderAgency=true", "tab: gui, create", "tab: list, add, remove", "tab: Acme");
    }

    @Test
    void refusals() throws Exception {
        assertTold("give a 50\na company create Acme\na company create acme\na company directors Acme add b\na company directors Acme remove a\n"
                + "a company directors Acme remove c\na company directors Acme remove b\na company directors Acme list\na company propose Acme lender\n"
                + "a company propose Acme LENDER\na company propose Acme bank\na company propose Acme bank\na company vote Acme x yes\na company proposal status Acme bank",
                "[a] A company with", "[a] The owner can't", "[a] Not a director.", "[a] Directors: [a]\n", "[a] The LENDER flag is already on.",
                "[a] A BANK proposal is already open.", "[a] Unknown action", "Escrow: 3");
    }
}
