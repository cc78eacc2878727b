// Stand-in for the Bukkit API (stubs/).
package org.bukkit.event.weather;

import org.bukkit.World;
import org.bukkit.event.Event;

public class WeatherChangeEvent extends Event{

	private final World world;
	private boolean cancelled;

	public WeatherChangeEvent(World world){ this.world = world; }

	public World getWorld(){ return world; }

	public boolean isCancelled(){ return cancelled; }

	public void setCancelled(boolean cancel){ cancelled = cancel; }

}
