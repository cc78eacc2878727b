// Stand-in for the Bukkit API (stubs/): the plugin.yml command that a label or alias stands for.
package org.bukkit.command;

public class Command{

	private final String name;

	public Command(String name){ this.name = name; }

	public String getName(){ return name; }

}
