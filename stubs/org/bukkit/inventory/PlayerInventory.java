// Stand-in for the Minecraft server, written for SecureLoginPVP: only what the plug-in calls.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
	private final Inventory armor = new Inventory(4);

	public PlayerInventory() {
		super(36);
	}

	public ItemStack[] getArmorContents() {
		return armor.getContents();
	}

	public void setArmorContents(ItemStack[] contents) {
		armor.setContents(contents == null ? new ItemStack[0] : contents);
	}
}
