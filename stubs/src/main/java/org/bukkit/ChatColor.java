// Stand-in for the Bukkit API (stubs/): the colours RainFree uses, as section-sign codes.
package org.bukkit;

public enum ChatColor{

	BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), GOLD('6'), YELLOW('e');

	private final char code;

	ChatColor(char code){ this.code = code; }

	@Override
	public String toString(){ return "\u00A7" + code; }

}
