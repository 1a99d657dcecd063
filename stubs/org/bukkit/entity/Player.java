// Stand-in for the Minecraft server, written for SecureLoginPVP: only what the plug-in calls.
package org.bukkit.entity;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
	private final String name;
	private Location location;
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location location) {
		// No PlayerTeleportEvent is fired here, unlike Bukkit's teleport, and the move always
		// succeeds.
		this.location = location;
		return true;
	}

	public boolean isOnline() {
		return Arrays.asList(Bukkit.getServer().getOnlinePlayers()).contains(this);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	/** Fires PlayerKickEvent; unless it is cancelled, the player leaves. */
	public void kickPlayer(String reason) {
		PlayerKickEvent event = new PlayerKickEvent(this, reason);
		Bukkit.getServer().getPluginManager().callEvent(event);
		if (!event.isCancelled() && isOnline()) {
			System.out.println(name + " was kicked: " + ChatColor.stripColor(reason));
			Bukkit.getServer().quit(this);
		}
	}
}
