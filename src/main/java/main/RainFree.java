/*
 * Keeps rain off whole worlds and lets players mark rectangular areas with their own forced
 * weather. Admins toggle worlds and start area selection through the rainfree command, and the
 * chat listener then walks the player through pos1, pos2 and a weather keyword before the area is
 * added. The weather listener cancels weather changes in protected worlds and records each world's
 * state in rains. The move listener and checkPlayer apply per-player weather inside areas and
 * restore the world weather when the player leaves. Protected world names and areas are written to
 * the plugin config after each change and read back at enable.
 */
package main;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class RainFree extends JavaPlugin implements Listener {

	/**
	 * Names, not World objects, of rain-protected worlds; matched against world names and written
	 * as-is under the rainfreeworlds key.
	 */
	public List<String> noRainWorlds = new ArrayList<String>();
	/**
	 * All saved areas. Being copy-on-write, loops in checkPlayer work on a stable snapshot while
	 * the async chat handler or a command adds or removes areas.
	 */
	public List<RainFreeSelection> noRainSelection = new CopyOnWriteArrayList<RainFreeSelection>();
	
	@Override
	public void onEnable(){
		
		getLogger().info("[Info] Plugin enabled! Version: " + getDescription().getVersion());
		
		// Loads saved worlds and areas before listeners are registered, so the first events
		// already see them.
		loadConfig();
		
		getServer().getPluginManager().registerEvents(this, this);
		
		SpigotPluginUpdater spu = new SpigotPluginUpdater(
				this, // Plugin instance
				"http://plugins.example/rainfree.html"// Link to plugin page
		);
		// update is only run when needsUpdate reports that one is needed.
		if(spu.needsUpdate())spu.update();
		
		
		// Seeds rains with each loaded world's current storm state, so worlds that have had no
		// WeatherChangeEvent yet still have an entry.
		for(World w : Bukkit.getWorlds()) rains.put(w, w.hasStorm());
		
	}
	
	@Override
	public void onDisable(){
		
		getLogger().info("[Info] Plugin disabled!");
		
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String [] args){
		
		if(sender instanceof Player){
			
			Player p = (Player) sender;
			
			// One permission guards every subcommand, the read-only status queries included.
			if(p.hasPermission("RainFree.all")){
				
				if(cmd.getName().equals("rainfree") || cmd.getName().equals("rf")){
					
					if(args.length == 1){
						
						// Help and area keywords are skipped here and answered by the block
						// further down; any other single argument is treated as a world name.
						if(!args[0].equalsIgnoreCase("help") && !args[0].equalsIgnoreCase("?") && !args[0].equalsIgnoreCase("area") 
						&& !args[0].equalsIgnoreCase("a") && !args[0].equalsIgnoreCase("ra") && !args[0].equalsIgnoreCase("removearea")){
							
							if(getServer().getWorld(args[0]) != null){
								
								if(noRainWorlds.contains(args[0])){
									
									p.sendMessage(ChatColor.GREEN + "The world " + ChatColor.GOLD + args[0] + ChatColor.GREEN + " is protected from rain! :)");
									
								}else{
									
									p.sendMessage(ChatColor.RED + "The world " + ChatColor.GOLD + args[0] + ChatColor.RED + " isn't protected from rain! :(");
									
								}
								
							}else{
								
								p.sendMessage(ChatColor.RED + "There is no world called " + ChatColor.GOLD + args[0]);
								
							}
							
						}
						
					}else if(args.length == 0){
						
						// With no argument the status refers to the sender's own world, by name.
						if(noRainWorlds.contains(p.getWorld().getName())){
							
							p.sendMessage(ChatColor.GREEN + "This world is protected from rain! :)");
							
						}else{
							
							p.sendMessage(ChatColor.RED + "This world isn't protected from rain! :(");
							
						}
						
					}else if(args.length == 2){
						
						if(getServer().getWorld(args[0]) != null){
							
							// on and off are matched case-sensitively; any other second word does
							// nothing, and off on an unprotected world sends no message.
							if(args[1].equals("on")){
								
								if(!noRainWorlds.contains(args[0])){
									
									noRainWorlds.add(args[0]);
									
									p.sendMessage(ChatColor.GREEN + "The world " + ChatColor.GOLD + args[0] + ChatColor.GREEN + " is now protected from Rain!");
									
									// Each change is saved at once, so a restart keeps it.
									saveCConfig();
									
								}else{
									
									p.sendMessage(ChatColor.RED + "This world is already protected!");
									
								}
								
							}else if(args[1].equals("off")){
								
								if(noRainWorlds.contains(args[0])){
								
									noRainWorlds.remove(args[0]);
									
									p.sendMessage(ChatColor.RED + "The world " + ChatColor.GOLD + args[0] + ChatColor.RED + "  is no more protected from Rain!");
									
									saveCConfig();
									
								}
								
							}
							
						}else{
							
							p.sendMessage(ChatColor.RED + "There is no world called " + ChatColor.GOLD + args[0]);
							
						}
						
					}else{
						
						p.sendMessage(ChatColor.RED + "Syntax-Error: /rainfree [world] {on|off}");
						
					}
					
				}
				
				// Runs after the world-status block and does not check the command name; for a
				// keyword argument the first block has done nothing, so only this part answers.
				if(args.length == 1){
					
					if(args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?")){
						
						TextComponent headline = new TextComponent(ChatColor.GOLD + "-=-=-=-=-=-=-=-=-" + ChatColor.YELLOW + " Help for RainFree " + ChatColor.GOLD + "-=-=-=-=-=-=-");
						
						headline.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.AQUA + "Created by " + ChatColor.GREEN + "ExampleDev" + ChatColor.AQUA + "!").create()));
						
						p.spigot().sendMessage(headline);
						
						p.sendMessage(ChatColor.BLUE + "Command " + ChatColor.AQUA + " " + " - " + " " + ChatColor.GOLD + " Description ");
						p.sendMessage("");
						
						TextComponent cmd_1;
						
						cmd_1 = new TextComponent(ChatColor.BLUE + "/rainfree");
						
						cmd_1.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.AQUA + "Click to suggest command!").create()));
						cmd_1.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/rainfree"));
						
						cmd_1.addExtra(ChatColor.AQUA + " - " + ChatColor.GOLD + "get the Protection-Status of your current world");
						
						p.spigot().sendMessage(cmd_1);
						
						TextComponent cmd_2;
						
						cmd_2 = new TextComponent(ChatColor.BLUE + "/rainfree <world>");
						
						cmd_2.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.AQUA + "Click to suggest command!").create()));
						// Suggested commands are prefilled with the sender's current world name.
						cmd_2.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/rainfree " + p.getWorld().getName()));
						
						cmd_2.addExtra(ChatColor.AQUA + " - " + ChatColor.GOLD + "get the Protection-Status of " + "the world");
						
						p.spigot().sendMessage(cmd_2);
						
						TextComponent cmd_3;
						
						cmd_3 = new TextComponent(ChatColor.BLUE + "/rainfree <world> <on|off>");
						
						cmd_3.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.AQUA + "Click to suggest command!").create()));
						cmd_3.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/rainfree " + p.getWorld().getName() + " on"));
						
						cmd_3.addExtra(ChatColor.AQUA + " - " + ChatColor.GOLD + "change the Protection-Status of " + ChatColor.GOLD + "the world");
						
						p.spigot().sendMessage(cmd_3);
						
						TextComponent cmd_4;
						
						cmd_4 = new TextComponent(ChatColor.BLUE + "/rainfree area[a]");
						
						cmd_4.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.AQUA + "Click to suggest command!").create()));
						cmd_4.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/rainfree area"));
						
						cmd_4.addExtra(ChatColor.AQUA + " - " + ChatColor.GOLD + "change the Weather-Status of a " + ChatColor.GOLD + "selected " + " " + ChatColor.GOLD + "Area");
						
						p.spigot().sendMessage(cmd_4);
						
						TextComponent cmd_5;
						
						cmd_5 = new TextComponent(ChatColor.BLUE + "/rainfree removearea[ra]");
						
						cmd_5.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.AQUA + "Click to suggest command!").create()));
						cmd_5.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/rainfree removearea"));
						
						cmd_5.addExtra(ChatColor.AQUA + " - " + ChatColor.GOLD + "removes the Area in which you " + ChatColor.GOLD + "" + ChatColor.GOLD + "currently " + ChatColor.GOLD + "stand");
						
						p.spigot().sendMessage(cmd_5);
						
						TextComponent subline = new TextComponent(ChatColor.GOLD + "-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
						
						p.spigot().sendMessage(subline);
						
					}
					
					// Starts the chat-driven selection: START stores a fresh selection for the
					// player's current world and prompts for pos1.
					if(args[0].equalsIgnoreCase("area") || args[0].equals("a")){
						
						chooseRegion(p, ChooseStep.START);
						
					}
					
					if(args[0].equalsIgnoreCase("removearea") || args[0].equals("ra")){
						
						// getSelection returns null outside an area, so this check comes first;
						// the early return still reports the command as handled.
						if(!isInASection(p)){p.sendMessage(ChatColor.RED + "You arent in an Area!"); return true;}
						
						// With overlapping areas, only the first one in list order that contains
						// the player is removed.
						noRainSelection.remove(getSelection(p));
						
						saveCConfig();
						
						p.sendMessage(ChatColor.AQUA + "You removed the Area in which you stand!");
						
					}
					
				}
				
			}else{
				
				p.sendMessage(ChatColor.RED + "You are not allowed to run this command!");
				
			}
			
		}else sender.sendMessage(ChatColor.RED + "Just can be run ingame!");
		
		// The method always returns true, so Bukkit never prints the usage line; problems are
		// reported by the messages above.
		return true;
		
	}
	
	/**
	 * Last known weather per world, true meaning rain; forced to false for protected worlds and
	 * used to restore a player's weather after leaving an area.
	 */
	public HashMap<World, Boolean> rains = new HashMap<World, Boolean>();
	
	@EventHandler
	public void onWeatherChange(WeatherChangeEvent e){
		
			// The requested state is recorded first so the protection check below can override it.
			rains.put(e.getWorld(), e.toWeatherState());
		
			if(noRainWorlds.contains(e.getWorld().getName())){
				
				// For a protected world the event is cancelled, so the world keeps its current
				// weather while its players are set to clear.
				rains.put(e.getWorld(), false);
				e.setCancelled(true);
				
				
			}
			
		for(Player p : e.getWorld().getPlayers()){
			
			// rains was just written for this world, so get never yields null here.
			p.setPlayerWeather(rains.get(e.getWorld()) ? WeatherType.DOWNFALL : WeatherType.CLEAR);
			
		}
		
		// Runs after the world weather is applied, so area weather overrides it for players
		// standing in an area.
		for(Player p : e.getWorld().getPlayers()){
			
			this.checkPlayer(p);
			
		}
		
	}
	
	/**
	 * Players last seen inside an area; only presence counts, as values are always true.
	 */
	public HashMap<UUID, Boolean> inRegion = new HashMap<UUID, Boolean>();
	/**
	 * Players in the middle of area selection; only their keyword chat messages are intercepted.
	 */
	public HashMap<UUID, Boolean> onRegionChoose = new HashMap<UUID, Boolean>();
	/**
	 * The selection each player is building; filled by START and left in place after the player
	 * finishes.
	 */
	public HashMap<UUID, RainFreeSelection> currentRegionChooseSelection = new HashMap<UUID, RainFreeSelection>();
	
	@EventHandler
	public void onChatMessage(AsyncPlayerChatEvent e){
		
		// Only the exact lowercase words pos1, pos2, clear and rain are intercepted; anything else
		// goes out as normal chat.
		if(onRegionChoose.containsKey(e.getPlayer().getUniqueId()) && (
		e.getMessage().equals("pos1") || e.getMessage().equals("pos2") || e.getMessage().equals("clear") || e.getMessage().equals("rain"))){
			
			if(e.getMessage().equals("pos1")){
				
				// Stores the player's block X and Z as the Point's x and y, ignoring height.
				// Nothing forces pos1 to come before pos2.
				currentRegionChooseSelection.get(e.getPlayer().getUniqueId()).addPos1(new Point(e.getPlayer().getLocation().getBlockX(), e.getPlayer().getLocation().getBlockZ()));
				e.getPlayer().sendMessage(ChatColor.AQUA + "You set Position 1 to: " + ChatColor.GOLD + e.getPlayer().getLocation().getBlockX() + ChatColor.AQUA + "|" + ChatColor.GOLD + e.getPlayer().getLocation().getBlockZ());
				chooseRegion(e.getPlayer(), ChooseStep.SECOND_POS);
				
			}else if(e.getMessage().equals("pos2")){
				
				currentRegionChooseSelection.get(e.getPlayer().getUniqueId()).addPos2(new Point(e.getPlayer().getLocation().getBlockX(), e.getPlayer().getLocation().getBlockZ()));
				e.getPlayer().sendMessage(ChatColor.AQUA + "You set Position 2 to: " + ChatColor.GOLD + e.getPlayer().getLocation().getBlockX() + ChatColor.AQUA + "|" + ChatColor.GOLD + e.getPlayer().getLocation().getBlockZ());
				chooseRegion(e.getPlayer(), ChooseStep.END);
				
			}else if(e.getMessage().equals("clear")){
				
				// clear marks the area protected, so handlePlayer gives clear weather; the rain
				// branch leaves it unprotected, which gives downfall.
				currentRegionChooseSelection.get(e.getPlayer().getUniqueId()).protect();
				e.getPlayer().sendMessage(ChatColor.GREEN + "The Region you marked is now protected from rain :) !");
				// Once selection mode ends, later pos1 or pos2 messages go to chat instead of
				// editing this stored area.
				onRegionChoose.remove(e.getPlayer().getUniqueId());
				noRainSelection.add(currentRegionChooseSelection.get(e.getPlayer().getUniqueId()));
				
				saveCConfig();
				
			}else if(e.getMessage().equals("rain")){
				
				e.getPlayer().sendMessage(ChatColor.RED + "The Region you marked is now potioned with rain :/ !");
				onRegionChoose.remove(e.getPlayer().getUniqueId());
				noRainSelection.add(currentRegionChooseSelection.get(e.getPlayer().getUniqueId()));
				
				saveCConfig();
				
			}else{
				
				e.getPlayer().sendMessage(ChatColor.RED + "Invalid Input!");
				chooseRegion(e.getPlayer(), ChooseStep.START);
				
			}
			
			// Cancelled so the keyword is not broadcast as chat.
			e.setCancelled(true);
			
		}
		
	}
	
	/**
	 * One entry per area, so a world can repeat; callers only test contains.
	 */
	public ArrayList<World> getWorldswithSelections(){
		
		ArrayList<World> ret = new ArrayList<World>();
		for(Selection s : noRainSelection) ret.add(s.getWorld());
		return ret;
		
	}
	
	public ArrayList<RainFreeSelection> getSelectionsOfWorld(World w){
		
		ArrayList<RainFreeSelection> ret = new ArrayList<RainFreeSelection>();
		for(RainFreeSelection s : noRainSelection){
			if(s.getWorld().equals(w)){
				ret.add(s);
			}
		}
		return ret;
		
	}
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e){
		
		checkPlayer(e.getPlayer());
		
	}
	
	public void checkPlayer(Player p){
		
		// Worlds without areas are skipped, leaving player weather as the weather listener set it.
		if(getWorldswithSelections().contains(p.getWorld())){
		
			int px = p.getLocation().getBlockX();
			int pz = p.getLocation().getBlockZ();
			
			// Every containing area applies its weather in turn, so with overlapping areas the
			// last one in list order wins. Example: standing at block 5,5 inside area 0,0 to 10,10
			// applies that area and flags the player in inRegion.
			for(RainFreeSelection s : getSelectionsOfWorld(p.getWorld())){
			
				if(s.containsPoint(new Point(px, pz))){

					s.handlePlayer(p);
					
					inRegion.put(p.getUniqueId(), true);
					
				}
				
			}
			
			// Only players flagged in inRegion get their weather reset, so moves outside all areas
			// otherwise leave player weather untouched.
			if(inRegion.containsKey(p.getUniqueId())){
				
				// Player left all areas: restore the world's weather
				if(!isInASection(p)){
					
					// Uses the recorded world weather, falling back to the world's live storm
					// state if the world has no entry.
					if(rains.getOrDefault(p.getWorld(), p.getWorld().hasStorm())) p.setPlayerWeather(WeatherType.DOWNFALL);
					else p.setPlayerWeather(WeatherType.CLEAR);
					
					inRegion.remove(p.getUniqueId());
					
				}
				
			}
		
		}
		
	}

	/**
	 * Returns the first area in list order containing the player's block X and Z, or null when
	 * there is none.
	 */
	public RainFreeSelection getSelection(Player p){
		
		int px = p.getLocation().getBlockX();
		int pz = p.getLocation().getBlockZ();
		
		for(RainFreeSelection s : getSelectionsOfWorld(p.getWorld())){
		
			if(s.containsPoint(new Point(px, pz))){
				
				return s;
				
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * Same search as getSelection, reported as a boolean.
	 */
	public boolean isInASection(Player p){
		
		int px = p.getLocation().getBlockX();
		int pz = p.getLocation().getBlockZ();
		
		for(RainFreeSelection s : getSelectionsOfWorld(p.getWorld())){
		
			if(s.containsPoint(new Point(px, pz))){
				
				return true;
				
			}
			
		}
		
		return false;
		
	}
	
	/**
	 * FIRST_POS, SECOND_POS and END only send prompts; START also sets up the selection state.
	 */
	public enum ChooseStep{START, FIRST_POS, SECOND_POS, END;}
	
	@SuppressWarnings("incomplete-switch")
	public void chooseRegion(Player p, ChooseStep step){
		
		switch(step){
		
		case END:{
			
			p.sendMessage(ChatColor.AQUA + "Now type the weather: " + ChatColor.GREEN + "clear" + ChatColor.AQUA 
			+ " or " + ChatColor.GREEN + "rain");
			break;
				
		}
			
		case FIRST_POS:{
		
			p.sendMessage(ChatColor.AQUA + "Go to Position 1 and type '" + ChatColor.GOLD + "pos1'" + ChatColor.AQUA + ".");
			break;
			
		}
		
		case SECOND_POS:{
			
			p.sendMessage(ChatColor.AQUA + "Go to Position 2 and type '" + ChatColor.GOLD + "pos2'" + ChatColor.AQUA + ".");
			break;
			
		}
		
		case START:{
			
			// Overwrites any unfinished selection of the same player.
			onRegionChoose.put(p.getUniqueId(), true);
			this.currentRegionChooseSelection.put(p.getUniqueId(), new RainFreeSelection());
			currentRegionChooseSelection.get(p.getUniqueId()).setWorld(p.getLocation().getWorld());
			
			chooseRegion(p, ChooseStep.FIRST_POS);
			break;
				
		}
		
		}
		
	}
		
	/**
	 * One line per area in RainFreeSelection's text form, the form loadConfig parses back.
	 */
	public ArrayList<String> formatSeltoString(){
		
		ArrayList<String> ret = new ArrayList<String>();
		
		for(RainFreeSelection rfs : noRainSelection) ret.add(rfs.toString());
		
		return ret;
		
	}
	
	/**
	 * synchronized because both the command path and the async chat handler save.
	 */
	public synchronized void saveCConfig(){
		
		getConfig().set("rainfreeworlds", noRainWorlds);
		getConfig().set("sections", formatSeltoString());
		saveConfig();
		
	}
	
	public void loadConfig(){
		
        // copyDefaults followed by saveConfig writes any default values the plugin supplies into
        // the config file before it is read.
        getConfig().options().copyDefaults(true);
		saveConfig();
		
		// A missing key yields an empty list, so a fresh install starts with no protected worlds.
		noRainWorlds = getConfig().getStringList("rainfreeworlds");
		
		// Areas are appended to the current list rather than replacing it; onEnable calls this
		// once.
		for(String s : getConfig().getStringList("sections")) noRainSelection.add(RainFreeSelection.getFromSelectionString(s));
		
	}
	
}
