// Stand-in for the Minecraft server, written for SecureLoginPVP: only what the plug-in calls.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), RED('c'), AQUA('b');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}

	/** The text without colour codes, as the console shows it. */
	public static String stripColor(String text) {
		return text.replaceAll("\u00A7.", "");
	}
}
