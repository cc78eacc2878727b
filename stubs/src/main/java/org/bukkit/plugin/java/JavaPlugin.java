// Stand-in for the Bukkit API (stubs/): the server hands a plug-in its description, itself and its
// data folder through init, then calls onEnable; config.yml lives in the data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin{

	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private FileConfiguration config;

	public final void init(Server server, PluginDescriptionFile description, File dataFolder){
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
	}

	public void onEnable(){}

	public void onDisable(){}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){ return false; }

	public Server getServer(){ return server; }

	public PluginDescriptionFile getDescription(){ return description; }

	/**
	 * A plain named logger; Bukkit's plug-in logger prefixes messages with the plug-in name.
	 */
	public Logger getLogger(){ return Logger.getLogger(description.getName()); }

	/**
	 * Defaults from a config.yml inside the jar are not read here, unlike Bukkit.
	 */
	public FileConfiguration getConfig(){
		if(config == null){
			config = new FileConfiguration();
			File file = new File(dataFolder, "config.yml");
			try{ if(file.exists()) config.load(file); }catch(IOException e){ getLogger().log(Level.SEVERE, "Could not load " + file, e); }
		}
		return config;
	}

	public void saveConfig(){
		File file = new File(dataFolder, "config.yml");
		try{ getConfig().save(file); }catch(IOException e){ getLogger().log(Level.SEVERE, "Could not save " + file, e); }
	}

}
