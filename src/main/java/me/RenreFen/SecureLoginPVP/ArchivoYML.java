/*
 * Keeps one YAML file of the plug-in's data folder in memory. The constructor reads it once,
 * getConfig hands out that same object for changes, and saveConfig creates the folder and writes
 * the object back.
 */
package me.RenreFen.SecureLoginPVP;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ArchivoYML {
	
	private File archivo;
	private YamlConfiguration config;
	
	public ArchivoYML(JavaPlugin plugin, String nombre) {
		archivo = new File(plugin.getDataFolder(), nombre);
		config = YamlConfiguration.loadConfiguration(archivo);
	}
	
	public YamlConfiguration getConfig() {
		return config;
	}
	
	public void saveConfig() {
		archivo.getParentFile().mkdirs();
		try {
			config.save(archivo);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
