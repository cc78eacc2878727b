// Stand-in for the Bukkit API (stubs/): a world is a name, whether it rains, and the players standing in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class World{

	private final String name;
	boolean storm;

	public World(String name){ this.name = name; }

	public String getName(){ return name; }

	public boolean hasStorm(){ return storm; }

	public List<Player> getPlayers(){
		List<Player> players = new ArrayList<Player>();
		for(Player p : Bukkit.getServer().getOnlinePlayers()) if(p.getWorld() == this) players.add(p);
		return players;
	}

}
