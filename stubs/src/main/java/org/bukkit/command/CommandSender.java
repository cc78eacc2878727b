// Stand-in for the Bukkit API (stubs/): what a sender is sent is printed as "[name] text", colours stripped.
// Ops hold every permission; others hold none.
package org.bukkit.command;

import java.io.PrintStream;

public class CommandSender{

	private final String name;
	private final boolean op;
	private final PrintStream out;

	public CommandSender(String name, boolean op, PrintStream out){ this.name = name; this.op = op; this.out = out; }

	public String getName(){ return name; }

	public boolean hasPermission(String permission){ return op; }

	public void sendMessage(String message){ out.println("[" + name + "] " + message.replaceAll("\u00A7.", "")); }

}
