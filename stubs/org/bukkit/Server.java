// Stand-in for the Minecraft server, written for SecureLoginPVP: only what the plug-in calls.
// It loads the plug-in that plugin.yml names and hands it events and commands. Its main is the server's console:
// each line of standard input is an admin's command, or makes a player join, type, act or quit (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final World world = new World("world");
	private final List<Player> online = new ArrayList<Player>();
	private final Map<String, Player> offline = new HashMap<String, Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			System.out.println(ChatColor.stripColor(message));
		}
	};
	private JavaPlugin plugin;
	private Map<String, Object> commands;

	public static void main(String[] args) throws IOException {
		Server server = new Server();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do {
			line = in.readLine();
		} while (server.line(line == null ? "stop" : line));
		System.exit(0);
	}

	/** Starts the server: the plug-in that plugin.yml names is loaded and enabled; its log lines go to the console. */
	@SuppressWarnings("unchecked")
	public Server() {
		// Each new Server replaces the static one here; Bukkit's setServer refuses to set it a
		// second time.
		Bukkit.server = this;
		Logger log = Logger.getLogger("Minecraft");
		log.setUseParentHandlers(false);
		for (Handler handler : log.getHandlers()) {
			log.removeHandler(handler);
		}
		log.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				System.out.println("[" + record.getLevel() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		try {
			Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
			commands = (Map<String, Object>)description.get("commands");
			plugin = JavaPlugin.load(this, (String)description.get("name"), (String)description.get("main"));
			plugin.onEnable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Player[] getOnlinePlayers() {
		return online.toArray(new Player[0]);
	}

	public Player getPlayer(String name) {
		for (Player player : online) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** The player leaves: PlayerQuitEvent, and the place and items are kept for the next join. */
	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		online.remove(player);
		offline.put(player.getName().toLowerCase(), player);
		System.out.println(player.getName() + " left the game");
	}

	/** Runs one console line; false once the server has stopped. What the plug-in throws is printed. */
	public boolean line(String line) {
		line = line.trim();
		String[] words = line.split(" +");
		String verb = words[0];
		Player player = words.length > 1 ? getPlayer(words[1]) : null;
		if (player == null && words.length > 1 && verb.matches("inventory|where")) {
			player = offline.get(words[1].toLowerCase());
		}
		boolean running = !verb.equals("stop");
		try {
			if (!running) {
				plugin.onDisable();
			} else if (verb.equals("wait")) {
				// Time passes only on this command here. "wait N" advances the scheduler by 20 × N
				// ticks, so "wait 1" is 20 ticks; a Bukkit server runs its ticks by itself, at 20
				// a second.
				scheduler.advance(20 * Long.parseLong(words[1]));
			} else if (verb.equals("join")) {
				join(words[1]);
			} else if (!verb.matches("quit|type|move|where|give|wear|inventory|break|place|drop|interact|fly|click|hunger|damage")) {
				command(console, line);
			} else if (player == null) {
				System.out.println("No such player: " + (words.length > 1 ? words[1] : ""));
			} else if (verb.equals("quit")) {
				quit(player);
			} else if (verb.equals("type")) {
				String[] parts = line.split(" +", 3);
				type(player, parts.length > 2 ? parts[2] : "");
			} else if (verb.equals("move")) {
				player.teleport(new Location(player.getWorld(), Double.parseDouble(words[2]),
						Double.parseDouble(words[3]), Double.parseDouble(words[4])));
			} else if (verb.equals("where")) {
				Location at = player.getLocation();
				System.out.println(player.getName() + " is at " + at.getX() + ", " + at.getY() + ", " + at.getZ()
						+ " in " + (at.getWorld() == null ? null : at.getWorld().getName()));
			} else if (verb.equals("give") || verb.equals("wear")) {
				boolean wear = verb.equals("wear");
				ItemStack[] items = wear ? player.getInventory().getArmorContents() : player.getInventory().getContents();
				int slot = Arrays.asList(items).indexOf(null);
				if (slot < 0) {
					System.out.println("No room");
				} else {
					items[slot] = new ItemStack(words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1);
				}
				if (wear) {
					player.getInventory().setArmorContents(items);
				} else {
					player.getInventory().setContents(items);
				}
			} else if (verb.equals("inventory")) {
				System.out.println(player.getName() + " has " + held(player.getInventory().getContents())
						+ ", wears " + held(player.getInventory().getArmorContents()));
			} else {
				act(player, verb);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return running;
	}

	/** A join under a name already online first kicks that player, as a server does. */
	private void join(String name) {
		Player old = getPlayer(name);
		if (old != null) {
			old.kickPlayer("You logged in from another location");
		}
		Player player = offline.remove(name.toLowerCase());
		if (player == null) {
			player = new Player(name, world.getSpawnLocation());
		}
		online.add(player);
		System.out.println(name + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	private void type(Player player, String text) {
		if (text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				command(player, text.substring(1));
			}
		} else {
			// Fired on the calling thread here; Bukkit usually fires AsyncPlayerChatEvent off the
			// main server thread.
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				System.out.println("<" + player.getName() + "> " + text);
			}
		}
	}

	/** Sends the command to the plug-in's onCommand when plugin.yml names it. */
	private void command(CommandSender sender, String text) {
		String[] words = text.split(" +");
		if (commands.containsKey(words[0].toLowerCase())) {
			// The boolean returned by onCommand is ignored here; Bukkit shows the command's usage
			// from plugin.yml when it is false.
			plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		} else {
			sender.sendMessage("Unknown command: " + words[0]);
		}
	}

	private void act(Player player, String verb) {
		Event event;
		if (verb.equals("break")) {
			event = new BlockBreakEvent(player);
		} else if (verb.equals("place")) {
			event = new BlockPlaceEvent(player);
		} else if (verb.equals("drop")) {
			event = new PlayerDropItemEvent(player);
		} else if (verb.equals("interact")) {
			event = new PlayerInteractEvent(player);
		} else if (verb.equals("fly")) {
			event = new PlayerToggleFlightEvent(player);
		} else if (verb.equals("click")) {
			event = new InventoryClickEvent(player);
		} else if (verb.equals("hunger")) {
			event = new FoodLevelChangeEvent(player);
		} else {
			event = new EntityDamageEvent(player);
		}
		pluginManager.callEvent(event);
		System.out.println(player.getName() + " " + verb + ": " + (event.isCancelled() ? "cancelled" : "done"));
	}

	private static List<ItemStack> held(ItemStack[] items) {
		List<ItemStack> held = new ArrayList<ItemStack>(Arrays.asList(items));
		held.removeAll(Arrays.asList((ItemStack)null));
		return held;
	}
}
