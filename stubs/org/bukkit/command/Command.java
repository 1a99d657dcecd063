// Stand-in for the Minecraft server, written for SecureLoginPVP: only what the plug-in calls.
package org.bukkit.command;

public class Command {
}
