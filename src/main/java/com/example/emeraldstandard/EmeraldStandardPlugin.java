/*
 * Enables the plugin by building one CompanyService, sharing it between the command and the chest
 * GUI, and registering that command object as both executor and tab completer for "company".
 */
package com.example.emeraldstandard;

import com.example.emeraldstandard.company.CompanyCommand;
import com.example.emeraldstandard.company.CompanyGui;
import com.example.emeraldstandard.company.CompanyService;

import org.bukkit.plugin.java.JavaPlugin;

public final class EmeraldStandardPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        CompanyService companies = new CompanyService();
        CompanyCommand command = new CompanyCommand(companies, new CompanyGui(companies));
        getCommand("company").setExecutor(command);
        getCommand("company").setTabCompleter(command);
    }
}
