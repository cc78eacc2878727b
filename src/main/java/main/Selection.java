/*
 * Models an axis-aligned rectangle on the X/Z block grid, stored as two corner Points whose y
 * holds Z, plus the world it belongs to. containsPoint sorts the corners itself, so either corner
 * may be set first.
 */
package main;

import java.awt.Point;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class Selection{
	
	protected Point pos1;
	protected Point pos2;
	
	protected World world;
	
	public Selection(int x1, int y1, int x2, int y2){
		
		pos1 = new Point(x1, y1);
		pos2 = new Point(x2, y2);
		
	}
	
	public Selection(Point pos1, Point pos2){
		
		this.pos1 = pos1;
		this.pos2 = pos2;
		
	}
	
	public Selection(){}
	
	/**
	 * Returns this so parsing can chain it onto the constructor.
	 */
	public Selection setWorld(World w){
		
		this.world = w;
		return this;
		
	}
	
	public World getWorld(){
		
		return this.world;
		
	}
	
	protected static World getWorldByName(String s){
		
		return Bukkit.getWorld(s);
		
	}
	
	/**
	 * Reads the same text form as toString, with no protection flag.
	 */
	public static Selection getFromSelectionString(String s){
		
		String[] pos = s.split(" ");
		
		String[] pos1 = pos[0].split(",");
		
		String[] pos2 = pos[2].split(",");
		
		return new Selection(Integer.valueOf(pos1[0]), Integer.valueOf(pos1[1]), 
							 Integer.valueOf(pos2[0]), Integer.valueOf(pos2[1])).setWorld(getWorldByName(pos[1]));
		
	}
	
	public void addPos1(Point pos1){
		
		this.pos1 = pos1;
		
	}
	
	public void addPos2(Point pos2){
		
		this.pos2 = pos2;
		
	}
	
	public Point getPos1(){
		
		return pos1;
		
	}
	
	public Point getPos2(){
		
		return pos2;
		
	}
	
	@Override
	public String toString(){
		
		return pos1.x + "," + pos1.y + " " + world.getName() + " " + pos2.x + "," + pos2.y;
		
	}
	
	/**
	 * Bounds are inclusive. Example: pos1 (10,-5) and pos2 (0,0) give X 0 to 10 and Z -5 to 0, so
	 * (10,0) is inside and (11,0) is not.
	 */
	public boolean containsPoint(Point p){
		
		int minX = (int) (pos1.getX() < pos2.getX() ? pos1.getX() : pos2.getX());
		int minY = (int) (pos1.getY() < pos2.getY() ? pos1.getY() : pos2.getY());
		
		int maxX = (int) (pos1.getX() > pos2.getX() ? pos1.getX() : pos2.getX());
		int maxY = (int) (pos1.getY() > pos2.getY() ? pos1.getY() : pos2.getY());
		
		if(p.x >= minX && p.x <= maxX && p.y <= maxY && p.y >= minY){
			
			return true;
			
		}
		
		return false;
		
	}
	
}
