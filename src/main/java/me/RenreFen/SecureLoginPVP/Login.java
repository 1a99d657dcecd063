/*
 * Bukkit plugin main class that writes default database and message settings into a YAML config
 * when those sections are absent, opens the SQLFile store and hands both to a LoginPlayerListener.
 * It answers the admin commands setloginspawn, deleteloginuser, setloginuserpassword and
 * unlogplayer. The listener copies SQL and config in its constructor, so onEnable must assign them
 * before creating it. On disable, logged players have their location saved and are unlogged, held
 * inventories are returned, and the store is stopped last.
 */
package me.RenreFen.SecureLoginPVP;

import java.sql.SQLException;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Login extends JavaPlugin {
	
	/**
	 * Shared logger; the listener also writes its warning through plugin.log.
	 */
	public Logger log = Logger.getLogger("Minecraft");
	/**
	 * Assigned in onEnable; the listener keeps its own copy of this reference, so replacing it
	 * later would not reach the listener.
	 */
	protected SQLFile SQL;
	protected ArchivoYML config;
	
	/**
	 * Kept so onDisable can ask it to give back the inventories it is holding.
	 */
	private LoginPlayerListener PlayerListener;
	
	@Override
	public void onDisable() {
		 // Location is saved before unlogging so that the listener's /login, which teleports to
		 // SQL.getPlayerLocation, returns the player to this spot next time.
		 Player[] jugadores = this.getServer().getOnlinePlayers();
		 for (int i=0;i<jugadores.length;i++) {
			 if (SQL.isPlayerLogged(jugadores[i].getName())) {
				 SQL.saveLocation(jugadores[i]);
				 SQL.unlogPlayer(jugadores[i]);
			 }
		 }
		 // Runs after the unlog loop and before the store closes, returning items held from
		 // players who had not yet logged in.
		 PlayerListener.resetItems();
		 // Stopped last because every step above still uses the store.
		 try {
			 SQL.stop();
		 } catch (SQLException e) {
			 e.printStackTrace();
		 }
	}

	@Override
	public void onEnable() {
		// Defaults are written only when a whole section is missing, so a section that exists but
		// lacks some keys keeps those keys unset.
		config = new ArchivoYML(this,"config.yml");
		
		if (!config.getConfig().isConfigurationSection("config")) {
			config.getConfig().set("config.database_config.mysql", false);
			config.getConfig().set("config.database_config.host", "localhost");
			config.getConfig().set("config.database_config.port", 3306);
			config.getConfig().set("config.database_config.database", "SecureLoginPVP");
			config.getConfig().set("config.database_config.username", "root");
			config.getConfig().set("config.database_config.password", "root");
		}
		
		if (!config.getConfig().isConfigurationSection("language")) {
			config.getConfig().set("language.incorrectcommand", "Incorrect Command");
			config.getConfig().set("language.loginusedkick", "You have been kicked because there are other player with your name logged");
			config.getConfig().set("language.deleteduserkick", "You have been kicked because your account has been deleted");
			config.getConfig().set("language.registerusing", "Register using");
			config.getConfig().set("language.40secondsregister", "You have got 40 seconds to register!");
			config.getConfig().set("language.morefaster", "You have to be more faster!");
			config.getConfig().set("language.logusing", "Login using");
			config.getConfig().set("language.20secondslogin", "You have got 20 seconds to login!");
			config.getConfig().set("language.loginsuccess", "You have logged successfully! Enjoy!");
			config.getConfig().set("language.registersuccess", "You have registered successfully! Enjoy!");
			config.getConfig().set("language.changepasswordsuccess", "You have changed your password successfully!");
			config.getConfig().set("language.notregistered", "You didn't register, type");
			config.getConfig().set("language.wrongpassword", "Wrong password!");
			config.getConfig().set("language.alreadyregistered", "Your account is already registered!");
			config.getConfig().set("language.mustloggued", "You have to be logged to use this command!");
			config.getConfig().set("language.mustnotloggued", "You don't have to be logged to use this command!");
			config.getConfig().set("language.changeuserpasswordsuccess", "You have changed the password from user");
			config.getConfig().set("language.mustbeplayer", "You have to be a Player to use this command");
			config.getConfig().set("language.changedspawnpointsuccess", "You have changed the login spawn point successfully to");
			config.getConfig().set("language.playernotregistered", "This user hasn't registered yet");
			config.getConfig().set("language.playerremoved", "You have removed successfully the user");
		}
		
		// Saved so the defaults written above reach the file.
		config.saveConfig();
		
		// The mysql flag read from config is passed to SQLFile.
		SQL = new SQLFile(this,config.getConfig().getBoolean("config.database_config.mysql"));
		SQL.clearLogins();
		
		// Handles players already online when the plugin starts, for example after a reload:
		// anyone SQL reports as logged is saved, unlogged and moved to the login spawn so they
		// must authenticate again.
		Player[] jugadores = this.getServer().getOnlinePlayers();
		for (int i=0;i<jugadores.length;i++) {
			if (SQL.isPlayerLogged(jugadores[i].getName())) {
				SQL.saveLocation(jugadores[i]);
				SQL.unlogPlayer(jugadores[i]);
				// The spawn is rebuilt from the config.spawn keys that setloginspawn or the
				// listener's first join writes; pitch and yaw are stored as doubles and cast back
				// to float.
				Location spawn = new Location(this.getServer().getWorld(config.getConfig().getString("config.spawn.world")),
						config.getConfig().getDouble("config.spawn.X"),
						config.getConfig().getDouble("config.spawn.Y"),
						config.getConfig().getDouble("config.spawn.Z"));
				spawn.setPitch((float)(config.getConfig().getDouble("config.spawn.P")));
				spawn.setYaw((float)(config.getConfig().getDouble("config.spawn.Yaw")));
				jugadores[i].teleport(spawn);
			}
		}
		
		// Created last because its constructor copies SQL and config, which must already be set.
		PlayerListener = new LoginPlayerListener(this);
		this.getServer().getPluginManager().registerEvents(PlayerListener, this);
	}
	
    /**
     * Dispatches on the label, ignoring case. True is returned only where a non-player sender is
     * answered early; every other finished branch falls through to return false.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
    	
    	// Stores the player's current coordinates, pitch, yaw and world name under config.spawn
    	// and saves them at once, replacing any earlier spawn.
    	if (commandLabel.equalsIgnoreCase("setloginspawn")) {
    		Player player;
    		if (!(sender instanceof Player)) {
    			sender.sendMessage(config.getConfig().getString("language.mustbeplayer"));
    			return true;
    		} else {
    			player = (Player)sender;
    		}
    		
    		double x = player.getLocation().getX();
    		double y = player.getLocation().getY();
    		double z = player.getLocation().getZ();
    		double p = player.getLocation().getPitch();
    		double yaw = player.getLocation().getYaw();
    		
    		config.getConfig().set("config.spawn.X", x);
    		config.getConfig().set("config.spawn.Y", y);
    		config.getConfig().set("config.spawn.Z", z);
    		config.getConfig().set("config.spawn.P", p);
    		config.getConfig().set("config.spawn.Yaw", yaw);
    		config.getConfig().set("config.spawn.world", player.getWorld().getName());
    		config.saveConfig();
    		
    		// Example reply: "... 10.5, 64.0, -3.2, 0.0, 90.0; World: world".
    		player.sendMessage(ChatColor.GREEN+config.getConfig().getString("language.changedspawnpointsuccess")+" "+x+", "+y+", "+z+", "+p+", "+yaw+"; " +
    				"World: "+player.getWorld().getName());
    	} else if (commandLabel.equalsIgnoreCase("deleteloginuser")) {
    		Player player;
    		if (!(sender instanceof Player)) {
    			// The console path needs exactly one argument, the user name, and reports through
    			// the log instead of chat.
    			if (args.length==1) {
    				if (SQL.isPlayerRegistered(args[0])) {
    					SQL.deletePlayer(args[0]);
    					Player[] jugadores = this.getServer().getOnlinePlayers();
    					for (int i=0;i<jugadores.length;i++) {
    						// Names are lowercased on both sides, so "Steve" matches "steve"; the
    						// loop stops at the first online match.
    						if (jugadores[i].getName().toLowerCase().equals(args[0].toLowerCase())) {
    							jugadores[i].kickPlayer(config.getConfig().getString("language.deleteduserkick"));
    							break;
    						}
    					}
    					log.info("[SecureLoginPVP] "+config.getConfig().getString("language.playerremoved")+" "+args[0]);
    				} else {
    					log.info("[SecureLoginPVP] "+config.getConfig().getString("language.playernotregistered"));
    				}
    			} else {
    				log.info("[SecureLoginPVP] "+config.getConfig().getString("language.incorrectcommand"));
    			}
    			return true;
    		} else {
    			player = (Player)sender;
    		}
    		// The player path repeats the console logic but replies in chat, green on success and
    		// red otherwise.
    		if (args.length==1) {
    			if (SQL.isPlayerRegistered(args[0])) {
    				SQL.deletePlayer(args[0]);
    				Player[] jugadores = this.getServer().getOnlinePlayers();
    				for (int i=0;i<jugadores.length;i++) {
    					if (jugadores[i].getName().toLowerCase().equals(args[0].toLowerCase())) {
    						jugadores[i].kickPlayer(config.getConfig().getString("language.deleteduserkick"));
    						break;
    					}
    				}
    				player.sendMessage(ChatColor.GREEN+config.getConfig().getString("language.playerremoved")+" "+args[0]);
    			} else {
    				player.sendMessage(ChatColor.RED+config.getConfig().getString("language.playernotregistered"));
    			}
    		} else {
    			player.sendMessage(ChatColor.RED+config.getConfig().getString("language.incorrectcommand"));
    		}
    	} else if (commandLabel.equalsIgnoreCase("setloginuserpassword")) {
    		Player player;
    		if (!(sender instanceof Player)) {
    			// Exactly two arguments: args[0] is the user name and args[1] the new password.
    			if (args.length==2) {
    				if (SQL.isPlayerRegistered(args[0])) {
    					SQL.changePlayerPassword(args[0], args[1]);
    					log.info("[SecureLoginPVP] "+config.getConfig().getString("language.changeuserpasswordsuccess")+" "+args[0]);
    				} else {
    					log.info("[SecureLoginPVP] "+config.getConfig().getString("language.playernotregistered"));
    				}
    			} else {
    				log.info("[SecureLoginPVP] "+config.getConfig().getString("language.incorrectcommand"));
    			}
    			return true;
    		} else {
    			player = (Player)sender;
    		}
    		if (args.length==2) {
    			if (SQL.isPlayerRegistered(args[0])) {
    				SQL.changePlayerPassword(args[0], args[1]);
    				player.sendMessage(ChatColor.GREEN+config.getConfig().getString("language.changeuserpasswordsuccess")+" "+args[0]);
    			} else {
    				player.sendMessage(ChatColor.RED+config.getConfig().getString("language.playernotregistered"));
    			}
    		} else {
    			player.sendMessage(ChatColor.RED+config.getConfig().getString("language.incorrectcommand"));
    		}
    	} else if (commandLabel.equalsIgnoreCase("unlogplayer")) {
    		// Works for any sender and passes the plain name to the String overload of
    		// SQL.unlogPlayer.
    		if (args.length==1) {
    			if (SQL.isPlayerRegistered(args[0])) {
    				SQL.unlogPlayer(args[0]);
    				sender.sendMessage(ChatColor.GREEN+args[0]+" UnLogged!");
    			} else {
    				sender.sendMessage(ChatColor.RED+config.getConfig().getString("language.playernotregistered"));
    			}
    		} else {
    			sender.sendMessage(ChatColor.RED+config.getConfig().getString("language.incorrectcommand"));
    		}
    	} else if (commandLabel.equalsIgnoreCase("login") ||
    			commandLabel.equalsIgnoreCase("register") ||
    			commandLabel.equalsIgnoreCase("setpassword")) {
	    	if (!(sender instanceof Player)) {
	    		log.warning("[SecureLoginPVP] "+config.getConfig().getString("language.mustbeplayer"));
	    		return true;
	    	}
    	}
    	return false;
    }
}
