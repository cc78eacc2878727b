/*
 * Pairs an area with a weather flag: protected areas give players clear weather and others give
 * downfall, and an area converts to and from a one-line text form used in the config.
 */
package main;

import java.awt.Point;

import org.bukkit.WeatherType;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class RainFreeSelection extends Selection{

	/**
	 * false means the area forces rain.
	 */
	private boolean isProtected = false;
	
	public void protect(){
		
		isProtected = true;
		
	}
	
	public boolean isProtected(){
		
		return this.isProtected;
		
	}
	
	public RainFreeSelection(int x1, int y1, int x2, int y2){
		super();
		
		pos1 = new Point(x1, y1);
		pos2 = new Point(x2, y2);
		
	}
	
	public RainFreeSelection(int x1, int y1, int x2, int y2, boolean isprotected, World w){
		super();
		
		pos1 = new Point(x1, y1);
		pos2 = new Point(x2, y2);
		
		isProtected = isprotected;
		
		setWorld(w);
		
	}
	
	public RainFreeSelection(Point pos1, Point pos2){
		super();
		
		this.pos1 = pos1;
		this.pos2 = pos2;
		
	}
	
	public RainFreeSelection(){super();}
	
	// Format: "x1,y1 world x2,y2 protected"
	public static RainFreeSelection getFromSelectionString(String s){
		
		// Splits on single spaces, so a world name containing spaces shifts the fields; fewer than
		// four tokens throws ArrayIndexOutOfBoundsException and non-numeric coordinates throw
		// NumberFormatException. Example: "0,0 lobby 10,-5 true" gives corners (0,0) and (10,-5),
		// protected.
		String[] pos = s.split(" ");
		
		String[] pos1 = pos[0].split(",");
		
		// A name with no loaded world gives a null world.
		World w = getWorldByName(pos[1]);
		
		String[] pos2 = pos[2].split(",");
		
		boolean isprotected = false;
		
		// Only the exact text true sets protection; anything else reads as unprotected.
		if(pos[3].equals("true")) isprotected = true;
		
		return new RainFreeSelection(Integer.valueOf(pos1[0]), Integer.valueOf(pos1[1]), 
									 Integer.valueOf(pos2[0]), Integer.valueOf(pos2[1]), isprotected, w);
		
	}
	
	@Override
	public String toString(){
		
		return getPos1().x + "," + getPos1().y + " " + getWorld().getName() + " " + getPos2().x + "," + getPos2().y + " " + isProtected;
		
	}
	
	public void handlePlayer(Player p){
		
		if(!isProtected) p.setPlayerWeather(WeatherType.DOWNFALL);
		else p.setPlayerWeather(WeatherType.CLEAR);
		
	}
	
}
