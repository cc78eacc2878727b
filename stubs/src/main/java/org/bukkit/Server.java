// Stand-in for a Bukkit server (stubs/), not Minecraft: it loads one plug-in through its plugin.yml,
// holds the worlds world and world_nether and the players Steve (op) and Alex, both in world at 0,0,
// and turns typed lines into commands, chat, moves and weather changes:
//   run <Steve|Alex|console> <label> [args...] | say <player> <text...> | move <player> <x> <z> [world]
//   weather <world> (rain starts or stops there) | stop
// Start: java org.bukkit.Server <plug-in jar>; the plugins folder is ./plugins.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server{

	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final Map<String, CommandSender> senders = new LinkedHashMap<String, CommandSender>();
	private final List<Player> players = new ArrayList<Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final File pluginsFolder;
	private final PrintStream out;
	private JavaPlugin plugin;

	public Server(File pluginsFolder, PrintStream out){
		this.pluginsFolder = pluginsFolder;
		this.out = out;
		for(String name : new String[]{"world", "world_nether"}) worlds.put(name, new World(name));
		senders.put("console", new CommandSender("console", true, out));
		for(String name : new String[]{"Steve", "Alex"}){
			Player p = new Player(name, name.equals("Steve"), out, new Location(getWorld("world"), 0, 0, 0));
			players.add(p);
			senders.put(name, p);
		}
		// Each new Server replaces the one Bukkit hands out; Bukkit's own setServer refuses to
		// replace a server once set.
		Bukkit.setServer(this);
	}

	public JavaPlugin load(ClassLoader loader) throws Exception{
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		plugin.onEnable();
		return plugin;
	}

	public void disable(){ plugin.onDisable(); }

	public PluginManager getPluginManager(){ return pluginManager; }

	public World getWorld(String name){ return worlds.get(name); }

	public List<World> getWorlds(){ return new ArrayList<World>(worlds.values()); }

	public Collection<? extends Player> getOnlinePlayers(){ return players; }

	public File getUpdateFolderFile(){ return new File(pluginsFolder, "update"); }

	public void handle(String line){
		String[] w = line.trim().split("\\s+");
		if(w[0].equals("run")) command(senders.get(w[1]), w[2], Arrays.copyOfRange(w, 3, w.length));
		else if(w[0].equals("say")){
			Player p = (Player) senders.get(w[1]);
			String text = line.trim().split("\\s+", 3)[2];
			// Called on the thread that handles the line; Bukkit fires this event for player chat
			// off the main thread.
			AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, text);
			pluginManager.callEvent(e);
			if(!e.isCancelled()) for(Player to : players) to.sendMessage("<" + p.getName() + "> " + text);
		}else if(w[0].equals("move")){
			Player p = (Player) senders.get(w[1]);
			p.teleport(new Location(w.length > 4 ? getWorld(w[4]) : p.getWorld(), Double.parseDouble(w[2]), 0, Double.parseDouble(w[3])));
			// Fired after the move and unable to undo it; in Bukkit it fires before the move,
			// carries from and to, and can be cancelled.
			pluginManager.callEvent(new PlayerMoveEvent(p));
		}else if(w[0].equals("weather")){
			World world = getWorld(w[1]);
			WeatherChangeEvent e = new WeatherChangeEvent(world, !world.hasStorm());
			pluginManager.callEvent(e);
			if(!e.isCancelled()) world.storm = e.toWeatherState();
			out.println("weather in " + w[1] + ": " + (e.isCancelled() ? "cancelled" : "changed"));
		}else if(!w[0].isEmpty()) out.println("Unknown line: " + line);
	}

	private void command(CommandSender sender, String label, String[] args){
		for(Map.Entry<String, Map<String, Object>> c : plugin.getDescription().getCommands().entrySet()){
			Object aliases = c.getValue().get("aliases");
			if(!c.getKey().equalsIgnoreCase(label) && !(aliases instanceof List ? ((List<?>) aliases).contains(label) : label.equals(aliases))) continue;
			if(!plugin.onCommand(sender, new Command(c.getKey()), label, args) && c.getValue().get("usage") != null){
				sender.sendMessage(String.valueOf(c.getValue().get("usage")).replace("<command>", label));
			}
			return;
		}
		sender.sendMessage("Unknown command: " + label);
	}

	public static void main(String[] args) throws Exception{
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
		Server server = new Server(new File("plugins"), System.out);
		server.load(new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null && !line.trim().equals("stop");){
			try{ server.handle(line); }catch(RuntimeException e){ System.out.println("Error in '" + line + "': " + e); }
		}
		server.disable();
	}

}
