/*
 * Drives the RainFree plug-in through the test Server, which prints each message a sender gets as
 * a "[name] text" line into one buffer. The tests check that text and the plug-in's state. start
 * builds a fresh Server on the same temporary folder and enables the plug-in again, so a second
 * start in one test acts as a restart that must find the saved config.yml. type empties the buffer
 * before feeding its lines, so each assertion sees only that step's output.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class RainFreeTest{

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Outlives restarts: every Server made by start prints into this same buffer.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private RainFree plugin;

	/**
	 * These lines are handled before the plug-in loads, so a world's weather can be set before
	 * onEnable reads it.
	 */
	private void start(String... linesBeforeEnable) throws Exception{
		server = new Server(folder.getRoot(), new PrintStream(out, true));
		for(String line : linesBeforeEnable) server.handle(line);
		plugin = (RainFree) server.load(getClass().getClassLoader());
	}

	private String type(String... lines){
		out.reset();
		for(String line : lines) server.handle(line);
		return out.toString();
	}

	private String markArea(String weather){
		// Selects the area from Steve's start at 0,0 to 10,10; the last chat line picks its
		// weather.
		return type("run Steve rf area", "say Steve pos1", "move Steve 10 10", "say Steve pos2", "say Steve " + weather);
	}

	@Test
	public void enableLoadsConfigAndReadsWhetherEachWorldRains() throws Exception{
		final List<String> log = new ArrayList<String>();
		Handler handler = new Handler(){
			public void publish(LogRecord record){ log.add(record.getMessage()); }
			public void flush(){}
			public void close(){}
		};
		// Logger.getLogger returns one shared logger per name, so the handler is removed in
		// finally to keep it out of other tests.
		Logger.getLogger("RainFree").addHandler(handler);
		try{
			start("weather world");
			server.disable();
		}finally{
			Logger.getLogger("RainFree").removeHandler(handler);
		}
		assertEquals("[Info] Plugin enabled! Version: 1.0", log.get(0));
		assertEquals("[Info] Plugin disabled!", log.get(log.size() - 1));
		assertTrue(new File(folder.getRoot(), "RainFree/config.yml").exists());
		// "weather world" turned world from dry to raining before enable; world_nether was never
		// changed.
		assertEquals(Boolean.TRUE, plugin.rains.get(server.getWorld("world")));
		assertEquals(Boolean.FALSE, plugin.rains.get(server.getWorld("world_nether")));
	}

	@Test
	public void statusOfOwnWorld() throws Exception{
		start();
		assertEquals("[Steve] This world isn't protected from rain! :(\n", type("run Steve rf"));
	}

	@Test
	public void statusOfNamedWorld() throws Exception{
		start();
		assertEquals("[Steve] The world world_nether isn't protected from rain! :(\n", type("run Steve rainfree world_nether"));
		assertEquals("[Steve] There is no world called nowhere\n", type("run Steve rf nowhere"));
	}

	@Test
	public void protectionIsSavedAndKeptAfterRestart() throws Exception{
		start();
		assertEquals("[Steve] The world world_nether is now protected from Rain!\n", type("run Steve rf world_nether on"));
		assertEquals("[Steve] This world is already protected!\n", type("run Steve rf world_nether on"));
		// A restart: the new plug-in instance must find the protection in config.yml.
		start();
		assertEquals("[Steve] The world world_nether is protected from rain! :)\n", type("run Steve rf world_nether"));
		type("run Steve rf world_nether off");
		start();
		assertTrue(type("run Steve rf world_nether").contains("isn't protected"));
	}

	@Test
	public void helpListsTheFiveCommands() throws Exception{
		start();
		String[] lines = type("run Steve rf ?").split("\n");
		assertEquals(9, lines.length);
		assertEquals("[Steve] -=-=-=-=-=-=-=-=- Help for RainFree -=-=-=-=-=-=-", lines[0]);
		assertEquals("[Steve] /rainfree removearea[ra] - removes the Area in which you currently stand", lines[7]);
	}

	@Test
	public void refusals() throws Exception{
		start();
		// console is a sender but not a player.
		assertEquals("[console] Just can be run ingame!\n", type("run console rf"));
		// Alex is no op, and the test Server grants permissions only to ops.
		assertEquals("[Alex] You are not allowed to run this command!\n", type("run Alex rf world on"));
		assertEquals("[Steve] Syntax-Error: /rainfree [world] {on|off}\n", type("run Steve rf world on now"));
	}

	@Test
	public void enableDownloadsOnlyANewerVersion() throws Exception{
		// Held in an array so the handler sees the change made further down.
		final String[] page = {"<version>1.0.1</version> <download>http://plugins.example/RainFree.jar</download>"};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// One handler answers both requests: the path /RainFree.jar gets the jar bytes, any
			// other path gets the update page.
			byte[] body = (exchange.getRequestURI().getPath().equals("/RainFree.jar") ? "new jar" : page[0]).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		// As proxy for plain http, this local server receives every http request the JVM makes,
		// including the one to plugins.example, which is why the handler looks only at the path.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		try{
			File jar = new File(folder.getRoot(), "update/RainFree.jar");
			// Enabling checks the page: 1.0.1 is newer than the plug-in's 1.0, so the jar lands in
			// the update folder under the plug-in's name.
			start();
			assertEquals("new jar", new String(Files.readAllBytes(jar.toPath())));
			assertTrue(jar.delete());
			page[0] = page[0].replace("1.0.1", "1.0");
			// The page now offers 1.0, equal to the running version, so no jar may appear.
			start();
			assertFalse(jar.exists());
		}finally{
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			http.stop(0);
		}
	}

	@Test
	public void areaIsChosenByChatAndKeptAfterRestart() throws Exception{
		start();
		String shown = markArea("clear");
		assertTrue(shown.contains("[Steve] Now type the weather: clear or rain"));
		// The selection chat is cancelled, so no player sees it as chat.
		assertFalse(shown.contains("<Steve>"));
		assertEquals("[Steve] <Steve> hello\n[Alex] <Steve> hello\n", type("say Steve hello"));
		start();
		// Read back after the restart: both corners, the world, then true for a clear area.
		assertEquals("[0,0 world 10,10 true]", plugin.formatSeltoString().toString());
		// chat adds an area while the main thread walks the list
		for(RainFreeSelection s : plugin.noRainSelection) markArea("rain");
		// One area from before the loop plus one added during its single pass.
		assertEquals(2, plugin.noRainSelection.size());
	}

	@Test
	public void removeAreaOnlyInsideAnArea() throws Exception{
		start();
		markArea("rain");
		type("move Steve 50 50");
		// 50,50 lies outside 0..10, so there is nothing to remove.
		assertTrue(type("run Steve rf ra").startsWith("[Steve] You arent in an Area!\n"));
		type("move Steve 5 5");
		assertEquals("[Steve] You removed the Area in which you stand!\n", type("run Steve rf ra"));
		start();
		// The removal was saved, so the restarted plug-in loads no areas.
		assertTrue(plugin.noRainSelection.isEmpty());
	}

	@Test
	public void weatherChangeIsCancelledInProtectedWorldsAndAreasKeepTheirs() throws Exception{
		start();
		markArea("clear");
		type("move Steve 50 50");
		// The world is dry, so this line starts rain: Steve at 50,50 gets rain, while Alex, still
		// at 0,0 inside the clear area, gets rain and then clear again.
		assertEquals("[Steve] weather: DOWNFALL\n[Alex] weather: DOWNFALL\n[Alex] weather: CLEAR\nweather in world: changed\n", type("weather world"));
		type("run Steve rf world on");
		// It now rains, so this line would stop the rain; in a protected world the change is
		// cancelled and the world keeps raining.
		assertEquals("[Steve] weather: CLEAR\n[Alex] weather: CLEAR\n[Alex] weather: CLEAR\nweather in world: cancelled\n", type("weather world"));
		type("run Steve rf world off");
		// Still raining after the cancel, so this line stops the rain and goes through.
		assertEquals("[Steve] weather: CLEAR\n[Alex] weather: CLEAR\n[Alex] weather: CLEAR\nweather in world: changed\n", type("weather world"));
	}

	@Test
	public void enteringAndLeavingAnAreaSetsTheWeather() throws Exception{
		start();
		markArea("rain");
		assertEquals("[Steve] weather: DOWNFALL\n", type("move Steve 3 7"));
		assertEquals("[Steve] weather: CLEAR\n", type("move Steve 50 50"));
		// Moving between two points outside the area crosses no border, so no weather is sent.
		assertEquals("", type("move Steve 60 60"));
	}

	@Test
	public void selectionContainsPointWithCornersInEitherOrderAndReadsBack(){
		// A Server is built only so the world name in the string resolves; no plug-in is loaded.
		server = new Server(folder.getRoot(), new PrintStream(out, true));
		RainFreeSelection s = new RainFreeSelection(10, -5, -2, 3);
		// Corners may come in either order and edges count: x runs from -2 to 10 and z from -5 to
		// 3, and each point in the next check lies one past an edge.
		assertTrue(s.containsPoint(new Point(-2, 3)) && s.containsPoint(new Point(10, -5)) && s.containsPoint(new Point(0, 0)));
		assertFalse(s.containsPoint(new Point(11, 0)) || s.containsPoint(new Point(0, 4)) || s.containsPoint(new Point(0, -6)));
		RainFreeSelection read = RainFreeSelection.getFromSelectionString("10,-5 world_nether -2,3 true");
		assertEquals("10,-5 world_nether -2,3 true", read.toString());
		assertTrue(read.isProtected());
		assertSame(server.getWorld("world_nether"), read.getWorld());
	}

}
