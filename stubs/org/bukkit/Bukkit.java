// Stand-in for the Minecraft server, written for SecureLoginPVP: only what the plug-in calls.
package org.bukkit;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}
}
