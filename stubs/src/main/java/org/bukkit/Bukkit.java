// Stand-in for the Bukkit API (stubs/): static access to the one running stand-in Server.
package org.bukkit;

import java.io.File;
import java.util.List;

public final class Bukkit{

	private static Server server;

	public static Server getServer(){ return server; }

	/**
	 * A new Server replaces the last one here; Bukkit throws on a second one.
	 */
	public static void setServer(Server server){ Bukkit.server = server; }

	public static World getWorld(String name){ return server.getWorld(name); }

	public static List<World> getWorlds(){ return server.getWorlds(); }

	public static File getUpdateFolderFile(){ return server.getUpdateFolderFile(); }

}
