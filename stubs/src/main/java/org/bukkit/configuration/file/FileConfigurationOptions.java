// Stand-in for the Bukkit API (stubs/): this stand-in sets no defaults, so there are none to copy.
package org.bukkit.configuration.file;

public class FileConfigurationOptions{

	public FileConfigurationOptions copyDefaults(boolean value){ return this; }

}
