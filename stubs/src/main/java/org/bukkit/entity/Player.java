// Stand-in for the Bukkit API (stubs/): a player's weather is printed as "[name] weather: TYPE".
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender{

	private final UUID id;
	private final Spigot spigot = new Spigot();
	private Location location;

	public Player(String name, boolean op, PrintStream out, Location location){
		super(name, op, out);
		this.id = UUID.nameUUIDFromBytes(name.getBytes());
		this.location = location;
	}

	public UUID getUniqueId(){ return id; }

	public Location getLocation(){ return location; }

	public World getWorld(){ return location.getWorld(); }

	public boolean teleport(Location location){ this.location = location; return true; }

	/**
	 * Only prints the type; Bukkit changes the weather this one player sees.
	 */
	public void setPlayerWeather(WeatherType type){ sendMessage("weather: " + type); }

	public Spigot spigot(){ return spigot; }

	public class Spigot{

		public void sendMessage(BaseComponent component){ Player.this.sendMessage(component.toPlainText()); }

	}

}
