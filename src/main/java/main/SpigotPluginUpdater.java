/*
 * Asks a web page whether a newer release of the plug-in exists and downloads its jar into the
 * server's update folder. needsUpdate must run before update, because it stores the parsed version
 * and the resolved download URL in the fields that update reads. Both methods log failures as
 * warnings instead of throwing them.
 */
package main;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class SpigotPluginUpdater {

	private JavaPlugin plugin;
	private String url;
	private String version;
	private URL download;
	
	public SpigotPluginUpdater(JavaPlugin plugin, String url){
		
		this.plugin = plugin;
		this.url = url;
		
	}
	
	// The page names the newest version as <version>1.1</version> and its jar as <download>...</download>
	public boolean needsUpdate(){
		
		try(Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")){
			
			// The \A delimiter makes the whole page one token; an empty page becomes the empty
			// string, and getTag then throws.
			String text = page.useDelimiter("\\A").hasNext() ? page.next() : "";
			
			version = getTag(text, "version");
			// A relative link resolves against the page URL.
			download = new URL(new URL(url), getTag(text, "download"));
			
			return isNewer(version, plugin.getDescription().getVersion());
			
		}catch(Exception e){
			
			plugin.getLogger().warning("Could not check for updates at " + url + ": " + e);
			return false;
			
		}
		
	}
	
	public void update(){
		
		File jar = new File(Bukkit.getUpdateFolderFile(), plugin.getDescription().getName() + ".jar");
		jar.getParentFile().mkdirs();
		
		try(InputStream in = download.openStream()){
			
			Files.copy(in, jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
			plugin.getLogger().info("Downloaded version " + version + " to " + jar + ", it is used from the next start on.");
			
		}catch(Exception e){
			
			plugin.getLogger().warning("Could not download the update from " + download + ": " + e);
			
		}
		
	}
	
	private static String getTag(String text, String tag){
		
		Matcher m = Pattern.compile("<" + tag + ">\\s*(.*?)\\s*</" + tag + ">", Pattern.DOTALL).matcher(text);
		if(!m.find()) throw new IllegalArgumentException("no <" + tag + "> on the page");
		return m.group(1);
		
	}
	
	private static boolean isNewer(String version, String current){
		
		String[] v = version.split("\\."), c = current.split("\\.");
		
		for(int i = 0; i < Math.max(v.length, c.length); i++){
			
			// Missing parts count as zero, so 1.0.1 against 1.0 differs by 1 at the third part and
			// is newer, while 1.0 against 1.0.0 ends equal and gives false; a part that is not a
			// number throws, which needsUpdate logs as a failed check.
			int diff = (i < v.length ? Integer.parseInt(v[i]) : 0) - (i < c.length ? Integer.parseInt(c[i]) : 0);
			if(diff != 0) return diff > 0;
			
		}
		
		return false;
		
	}
	
}
