/*
 * Keeps players who have not authenticated locked out of play. On join it moves them to the login
 * spawn, holds their inventory and armor aside, repeats a prompt every 5 ticks and kicks them
 * after 1200 ticks unless SQL reports them registered and logged. While SQL says a name is not
 * logged, the handlers cancel chat, block, item, interaction, flight, hunger and damage events.
 * /login, /register and /setpassword are processed in the command preprocess handler. Held items,
 * keyed by lowercased name, go back on login, register, quit or resetItems.
 */
package me.RenreFen.SecureLoginPVP;

import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class LoginPlayerListener implements Listener {
	
	/**
	 * Static, so each new listener overwrites it.
	 */
	public static Login plugin;
	protected SQLFile SQL;
	protected ArchivoYML config;
	/**
	 * Key is the lowercased player name; value[0] holds the inventory contents and value[1] the
	 * armor.
	 */
	private HashMap<String,ItemStack[][]> savedItems = new HashMap<String,ItemStack[][]>();
	
	public LoginPlayerListener(Login plug) {
		plugin = plug;
		SQL = plugin.SQL;
		config = plugin.config;
	}
	
	@EventHandler
	public void OnPlayerJoinServer(PlayerJoinEvent event) {
		// The first join with no spawn configured uses that player's world spawn and saves it.
		if (!config.getConfig().isSet("config.spawn")) {
			config.getConfig().set("config.spawn.X", event.getPlayer().getWorld().getSpawnLocation().getX());
			config.getConfig().set("config.spawn.Y", event.getPlayer().getWorld().getSpawnLocation().getY());
			config.getConfig().set("config.spawn.Z", event.getPlayer().getWorld().getSpawnLocation().getZ());
			config.getConfig().set("config.spawn.P", event.getPlayer().getWorld().getSpawnLocation().getPitch());
			config.getConfig().set("config.spawn.Yaw", event.getPlayer().getWorld().getSpawnLocation().getYaw());
    		config.getConfig().set("config.spawn.world", event.getPlayer().getWorld().getName());
			config.saveConfig();
		}
		// If the name is already logged and another online player has the same name ignoring case,
		// the newcomer is kicked and returned early, so no teleport, timers or item holding happen
		// for them.
		if (SQL.isPlayerLogged(event.getPlayer().getName())) {
			for (Player p : plugin.getServer().getOnlinePlayers()) {
				if (p!=event.getPlayer()) {
					if (p.getName().equalsIgnoreCase(event.getPlayer().getName())) {
						event.getPlayer().kickPlayer(ChatColor.RED+config.getConfig().getString("language.loginusedkick"));
						return;
					}
				}
			}
		}
		final Location spawn = new Location(plugin.getServer().getWorld(config.getConfig().getString("config.spawn.world")),
				config.getConfig().getDouble("config.spawn.X"),
				config.getConfig().getDouble("config.spawn.Y"),
				config.getConfig().getDouble("config.spawn.Z"));
		spawn.setPitch((float)(config.getConfig().getDouble("config.spawn.P")));
		spawn.setYaw((float)(config.getConfig().getDouble("config.spawn.Yaw")));
		event.getPlayer().teleport(spawn);
		// Runs every 5 ticks after a 5 tick delay and pulls a not-yet-authenticated player back to
		// spawn on each run. num counts runs only while online, so the prompt shows on every
		// fourth run, i.e. every 20 ticks. Once logged, neither branch fires, but the task keeps
		// running until the delayed task cancels it.
		final int idTask = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
			int num = 0;
			@Override
			public void run() {
				if (event.getPlayer().isOnline()) {
					if (!SQL.isPlayerRegistered(event.getPlayer().getName())) {
						event.getPlayer().teleport(spawn);
						if (num%4==0) {
							event.getPlayer().sendMessage(ChatColor.AQUA+config.getConfig().getString("language.registerusing")+" "+ChatColor.GREEN+"/register [password]");
						}
					} else if (!SQL.isPlayerLogged(event.getPlayer().getName())) {
						event.getPlayer().teleport(spawn);
						if (num%4==0) {
							event.getPlayer().sendMessage(ChatColor.AQUA+config.getConfig().getString("language.logusing")+" "+ChatColor.GREEN+"/login [password]");
						}
					}
					num++;
				}
			}
		}, 5, 5);
		
		// Fires after 20*60 = 1200 ticks. It cancels the repeating task first and then kicks the
		// player if they are still unregistered or unlogged.
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			@Override
			public void run() {
				plugin.getServer().getScheduler().cancelTask(idTask);
				if (event.getPlayer().isOnline()) {
					if (!SQL.isPlayerRegistered(event.getPlayer().getName()) || !SQL.isPlayerLogged(event.getPlayer().getName())) {
						event.getPlayer().kickPlayer("Login TimeOut");
					}
				}
			}
		}, 20*60);
		
		// Keep the player's inventory aside until they log in or register
		if (!savedItems.containsKey(event.getPlayer().getName().toLowerCase())) {
			// The containsKey check means a join while an entry is already held keeps the first
			// snapshot and leaves the current inventory uncleared.
			ItemStack[][] items = new ItemStack[2][];
			items[0] = copyInventory(event.getPlayer().getInventory());
			items[1] = event.getPlayer().getInventory().getArmorContents();
			savedItems.put(event.getPlayer().getName().toLowerCase(), items);
			// Cleared only after the snapshot is stored, so the held copy is the only place the
			// items remain.
			event.getPlayer().getInventory().clear();
			event.getPlayer().getInventory().setArmorContents(null);
		}
	}
	
	@EventHandler
	public void OnPlayerDisconnectServer(PlayerQuitEvent event) {
		// Returns early if another online player shares the name, so a duplicate leaving does not
		// unlog or touch the active session.
		for (Player p : plugin.getServer().getOnlinePlayers()) {
			if (p!=event.getPlayer() && p.getName().equalsIgnoreCase(event.getPlayer().getName())) return;
		}
		if (SQL.isPlayerLogged(event.getPlayer().getName())) {
			SQL.saveLocation(event.getPlayer());
			SQL.unlogPlayer(event.getPlayer());
		} else {
			// A player who leaves without logging in gets the held items put back before leaving.
			if (savedItems.containsKey(event.getPlayer().getName().toLowerCase())) {
				ItemStack[][] items = savedItems.remove(event.getPlayer().getName().toLowerCase());
				event.getPlayer().getInventory().setContents(items[0]);
				event.getPlayer().getInventory().setArmorContents(items[1]);
			}
		}
	}
	@EventHandler
	public void OnPlayerKick(PlayerKickEvent event) {
		// A kick with exactly this reason is cancelled while the name is logged, so the existing
		// session is kept instead of the newcomer taking over.
		if (event.getReason().equals("You logged in from another location")) {
			if (SQL.isPlayerLogged(event.getPlayer().getName())) {
				event.setCancelled(true);
			}
		}
	}
	
	@EventHandler
	public void OnPlayerChat(AsyncPlayerChatEvent event) {
		// This and the following handlers cancel the event whenever SQL does not report the name
		// as logged.
		if (!SQL.isPlayerLogged(event.getPlayer().getName())) {
			event.setCancelled(true);
		}
	}
	@EventHandler
	public void OnBlockBreak(BlockBreakEvent event) {
		if (!SQL.isPlayerLogged(event.getPlayer().getName())) {
			event.setCancelled(true);
		}
	}
	@EventHandler
	public void OnBlockPlace(BlockPlaceEvent event) {
		if (!SQL.isPlayerLogged(event.getPlayer().getName())) {
			event.setCancelled(true);
		}
	}
	@EventHandler
	public void OnPlayerDropItem(PlayerDropItemEvent event) {
		if (!SQL.isPlayerLogged(event.getPlayer().getName())) {
			event.setCancelled(true);
		}
	}
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		if (!SQL.isPlayerLogged(event.getPlayer().getName())) {
			event.setCancelled(true);
		}
	}
	@EventHandler
	public void onToggleFly(PlayerToggleFlightEvent event) {
		if (!SQL.isPlayerLogged(event.getPlayer().getName())) {
			event.setCancelled(true);
		}
	}
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		// Casts whoClicked to Player without a type check.
		Player player = (Player)event.getWhoClicked();
		if (!SQL.isPlayerLogged(player.getName())) {
			event.setCancelled(true);
		}
	}
	@EventHandler
	public void onFoodChange(FoodLevelChangeEvent event) {
		// Casts the entity to Player without a type check.
		Player player = (Player)event.getEntity();
		if (!SQL.isPlayerLogged(player.getName())) {
			event.setCancelled(true);
		}
	}
	@EventHandler
	public void onDamaged(EntityDamageEvent event) {
		// Non-player entities are skipped before the cast.
		if (!event.getEntityType().equals(EntityType.PLAYER)) return;
		Player player = (Player)event.getEntity();
		if (!SQL.isPlayerLogged(player.getName())) {
			event.setCancelled(true);
		}
	}
	@EventHandler
	public void OnPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();
		// Senders named "console", in any case, are ignored.
		if (player.getName().toLowerCase().equals("console")) return;
		// Every slash is removed before splitting on spaces: "/login abc" gives ["login","abc"],
		// and "/login a/b" gives ["login","ab"].
		String[] cmd = event.getMessage().replaceAll("/", "").split(" ");
		if (!SQL.isPlayerLogged(player.getName())) {
			
			if (cmd[0].equalsIgnoreCase("login")) {
				if (cmd.length==2) {
					if (SQL.isPlayerRegistered(player.getName())) {
						// On a correct password the player is teleported to the stored location
						// first, then marked logged, then given back the held items.
						if (SQL.isCorrectPassword(player, cmd[1])) {
							Location destino = SQL.getPlayerLocation(player);
							player.teleport(destino);
							SQL.logPlayer(player);
							if (savedItems.containsKey(player.getName().toLowerCase())) {
								ItemStack[][] items = savedItems.remove(player.getName().toLowerCase());
								player.getInventory().setContents(items[0]);
								player.getInventory().setArmorContents(items[1]);
							}
							player.sendMessage(ChatColor.GREEN+config.getConfig().getString("language.loginsuccess"));
							
						} else {
							player.sendMessage(ChatColor.RED+config.getConfig().getString("language.wrongpassword"));
						}
					} else {
						player.sendMessage(ChatColor.RED+config.getConfig().getString("language.notregistered")+" /register [password]");
					}
				} else {
					player.sendMessage(ChatColor.RED+config.getConfig().getString("language.incorrectcommand"));
				}
				// Cancelled so the command never reaches normal command handling or
				// Login.onCommand.
				event.setCancelled(true);
			} else if (cmd[0].equalsIgnoreCase("register")) {
				// Registration takes exactly one password word, logs the player in at once and
				// restores the held items without teleporting.
				if (cmd.length==2) {
					if (!SQL.isPlayerRegistered(player.getName())) {
						SQL.addNewUser(player.getName(),cmd[1]);
						SQL.logPlayer(player);
						if (savedItems.containsKey(player.getName().toLowerCase())) {
							ItemStack[][] items = savedItems.remove(player.getName().toLowerCase());
							player.getInventory().setContents(items[0]);
							player.getInventory().setArmorContents(items[1]);
						}
						player.sendMessage(ChatColor.GREEN+config.getConfig().getString("language.registersuccess"));
					} else {
						player.sendMessage(ChatColor.RED+config.getConfig().getString("language.alreadyregistered"));
					}
				} else {
					player.sendMessage(ChatColor.RED+config.getConfig().getString("language.incorrectcommand"));
				}
				event.setCancelled(true);
			} else {
				// Any other command from an unlogged player is blocked.
				event.setFormat("");
				event.setCancelled(true);
			}
		} else {
			// For a logged player, setpassword is handled here and login or register are refused;
			// every other command passes through uncancelled.
			if (cmd[0].equalsIgnoreCase("setpassword")) {
				if (cmd.length==2) {
					if (SQL.isPlayerLogged(player.getName())) {
						SQL.changePlayerPassword(player.getName(),cmd[1]);
						player.sendMessage(ChatColor.GREEN+config.getConfig().getString("language.changepasswordsuccess"));
					} else {
						player.sendMessage(ChatColor.RED+config.getConfig().getString("language.mustloggued"));
					}
				} else {
					player.sendMessage(ChatColor.RED+config.getConfig().getString("language.incorrectcommand"));
				}
				event.setCancelled(true);
			} else if (cmd[0].equalsIgnoreCase("login") || cmd[0].equalsIgnoreCase("register")) {
				player.sendMessage(ChatColor.RED+config.getConfig().getString("language.mustnotloggued"));
				event.setCancelled(true);
			}
		}
	}
	/**
	 * Builds a new array of the same length that holds the same ItemStack references, leaving
	 * empty slots null.
	 */
	public static ItemStack[] copyInventory(Inventory inv) {
	    ItemStack[] original = inv.getContents();
	    ItemStack[] copy = new ItemStack[original.length];

	    for (int i = 0; i < original.length; i++) {
	        if (original[i] != null) copy[i] = original[i];
	    }
	    return copy;
	}
	public void resetItems() {
		if (!savedItems.isEmpty()) {
			// The iterator's remove is used so entries can be dropped during the loop; each held
			// name that resolves to an online player gets its items back.
			for (Iterator<String> it = savedItems.keySet().iterator(); it.hasNext();) {
				String name = it.next();
				Player p = plugin.getServer().getPlayer(name);
				if (p!=null) {
					ItemStack[][] items = savedItems.get(name);
					it.remove();
					p.getInventory().setContents(items[0]);
					p.getInventory().setArmorContents(items[1]);
				}
			}
		}
		// Entries for players not found online stay in the map, and only their presence triggers
		// the warning.
		if (!savedItems.isEmpty()) {
			plugin.log.warning("[SecureLoginPVP] Se han borrado objetos de usuarios...");
		}
	}
}
