/*
 * Keeps each player's login record in a JDBC database: lowercased name, SHA-256 password hash,
 * last saved location and a logged flag. The constructor opens one connection, trying MySQL from
 * the plugin config when asked and otherwise, or on any failure, a local SQLite file, then creates
 * the table. Every later method runs its statements on that one shared connection. Names are
 * lowercased on every write and lookup, so case never splits one player into two rows.
 */
package me.RenreFen.SecureLoginPVP;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class SQLFile
{
	/**
	 * The one connection that every query in this class runs on, opened once in the constructor.
	 */
	private Connection SQL;
	private Login plugin;
	/**
	 * Picks the table dialect in checkTables; it is true only when the MySQL connection actually
	 * opened.
	 */
	private boolean mysql = false;

	public SQLFile(Login plug, boolean mysql)
	{
		this.plugin = plug;

		try
		{
			if (mysql)//Tries MySQL
			{

				Class.forName("com.mysql.jdbc.Driver");
				this.SQL = DriverManager.getConnection("jdbc:mysql://"
						+ this.plugin.config.getConfig().getString("config.database_config.host") + ":"
						+ this.plugin.config.getConfig().getString("config.database_config.port") + "/"
						+ this.plugin.config.getConfig().getString("config.database_config.database"),
						this.plugin.config.getConfig().getString("config.database_config.username"),
						this.plugin.config.getConfig().getString("config.database_config.password"));
				// Set after getConnection returns, so a failed MySQL attempt leaves it false and
				// the SQLite fallback gets the SQLite schema.
				this.mysql = true;
			}
			else//Tries SQLite
			{
				Class.forName("org.sqlite.JDBC");
				this.SQL = DriverManager.getConnection("jdbc:sqlite:plugins/SecureLoginPVP/SecureLoginPVP.sqlite");
			}
		}
		catch (Exception e)//If the connection fails falls back to SQLite and disables the plugin if that fails too
		{
			// Any failure in the MySQL branch, from a missing driver to a refused connection,
			// lands here and retries with the SQLite file.
			plugin.log.warning("[SecureLoginPVP] No se ha podido establecer conexion... Intentando conectarse con SQLite");

			try
			{
				Class.forName("org.sqlite.JDBC");
				this.SQL = DriverManager.getConnection("jdbc:sqlite:plugins/SecureLoginPVP/SecureLoginPVP.sqlite");
			}
			catch (Exception e2)
			{
				plugin.log.severe("[SecureLoginPVP] No se ha podido establecer conexion con ninguna base de datos...");
				plugin.log.severe("[SecureLoginPVP] Deshabilitando plugin...");

				Bukkit.getServer().getPluginManager().disablePlugin(this.plugin);
			}
		}

		checkTables();
	}

	/**
	 * The two statements build the same columns but differ in syntax: MySQL spells it
	 * AUTO_INCREMENT, while SQLite needs INTEGER PRIMARY KEY with AUTOINCREMENT. name has no
	 * unique constraint, so one row per player depends on the check in addNewUser.
	 */
	private void checkTables()
	{
		if (mysql)
		{
			try
			{
				this.querySQL("CREATE TABLE IF NOT EXISTS SLPVP_players (id int PRIMARY KEY AUTO_INCREMENT, " + //User ID
						"name VARCHAR(50), " + //Player Name
						"password VARCHAR(100), " + //Player Password
						"X DOUBLE, Y DOUBLE, Z DOUBLE, P DOUBLE, Yaw DOUBLE, " + //Player location
						"world VARCHAR(50), " + //Player world
						"logged int(1) DEFAULT '0')"); //Player login state
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				this.querySQL("CREATE TABLE IF NOT EXISTS SLPVP_players (id INTEGER PRIMARY KEY AUTOINCREMENT, " + //User ID
						"name VARCHAR(50), " + //Player Name
						"password VARCHAR(100) , " + //User Password
						"X DOUBLE, Y DOUBLE, Z DOUBLE, P DOUBLE, Yaw DOUBLE, " + //Player Location
						"world VARCHAR(50), " + //Player world
						"logged int DEFAULT '0')"); //Player login state
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}

	/*
	 This method closes the connection with the database
	 */
	public void stop() throws SQLException
	{
		this.SQL.close();
	}

	/*
	 This method makes the SQL prepared query that you enter
	 */
	public boolean querySQL(String sql) throws SQLException
	{
		// The statement is closed before returning, so this suits only commands whose results are
		// not read; execute returns true only when the command produced a ResultSet.
		PreparedStatement statement = SQL.prepareStatement(sql);
		boolean resultado = statement.execute();
		statement.close();
		return resultado;
	}

	/*
	 This method returns the result of the SQL prepared query that you enter
	 */
	public ResultSet querySQLResult(String sql) throws SQLException
	{
		// The statement is not closed here, and the caller only gets the ResultSet back.
		return SQL.prepareStatement(sql).executeQuery();
	}

	/*
	 This method returns the SQL statement you enter
	 */
	public PreparedStatement prepareStatement(String sql)
	{
		// Stays null when preparation fails, so callers get null instead of an exception.
		PreparedStatement resultado = null;

		try
		{
			resultado = this.SQL.prepareStatement(sql);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return resultado;
	}

	/*
	 This method checks if a player is registered in the database
	 */
	public boolean isPlayerRegistered(String name)
	{
		boolean resultado = false;

		try
		{
			PreparedStatement statement = this.SQL.prepareStatement("SELECT * FROM SLPVP_players WHERE name=?");
			// Lowercased here, so callers may pass a name in any case.
			statement.setString(1, name.toLowerCase());
			ResultSet result = statement.executeQuery();
			// next() is true when at least one row matches, which is all that registration means.
			resultado = result.next();
			result.close();
			statement.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return resultado;
	}

	/*
	 This method checks if a player is logged in according to the database.
	 */
	public boolean isPlayerLogged(String name)
	{
		boolean resultado = false;

		try
		{
			PreparedStatement statement = this.SQL.prepareStatement("SELECT logged FROM SLPVP_players WHERE name=?");
			statement.setString(1, name.toLowerCase());
			ResultSet result = statement.executeQuery();

			if (result.next())
			{
				// The int column reads as a boolean, 1 as true and 0 as false. An unknown name
				// leaves it false.
				resultado = result.getBoolean("logged");
			}
			result.close();
			statement.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return resultado;
	}

	/*
	 This method saves the location of a logged player to the database.
	 */
	public boolean saveLocation(Player player)
	{
		boolean resultado = false;

		try
		{
			// Location is stored only for a registered player who is currently logged in.
			// Otherwise the method returns false and writes nothing.
			if (isPlayerRegistered(player.getName()) && isPlayerLogged(player.getName()))
			{
				PreparedStatement statement = this.SQL.prepareStatement("UPDATE SLPVP_players SET " +
						"X=?, " +
						"Y=?, " +
						"Z=?, " +
						"P=?, " +
						"Yaw=?, " +
						"world=? " +
						"WHERE name=?");
				statement.setDouble(1, player.getLocation().getX());
				statement.setDouble(2, player.getLocation().getY());
				statement.setDouble(3, player.getLocation().getZ());
				// Pitch goes into the column named P, which getPlayerLocation reads back as pitch.
				statement.setFloat(4, player.getLocation().getPitch());
				statement.setFloat(5, player.getLocation().getYaw());
				statement.setString(6, player.getWorld().getName());
				statement.setString(7, player.getName().toLowerCase());
				statement.execute();
				statement.close();
				resultado = true;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return resultado;
	}

	/*
	 This method logs a player
	 */
	public boolean logPlayer(Player player)
	{
		boolean resultado = false;

		try
		{
			// Returns false for an unregistered player, so the return value tells whether the flag
			// was written.
			if (isPlayerRegistered(player.getName()))
			{
				PreparedStatement statement = this.SQL.prepareStatement("UPDATE SLPVP_players SET logged='1' WHERE name=?");
				statement.setString(1, player.getName().toLowerCase());
				statement.execute();
				statement.close();
				resultado = true;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return resultado;
	}

	/*
	 This method unlogs a player
	 */
	public boolean unlogPlayer(Player player)
	{
		boolean resultado = false;

		try
		{
			if (isPlayerRegistered(player.getName()))
			{
				PreparedStatement statement = this.SQL.prepareStatement("UPDATE SLPVP_players SET logged='0' WHERE name=?");
				statement.setString(1, player.getName().toLowerCase());
				statement.execute();
				statement.close();
				resultado = true;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return resultado;
	}

	public boolean deletePlayer(String name)
	{
		boolean resultado = false;
		try
		{
			// No registration check: this returns true even when no row matched, and false only on
			// an SQL error.
			PreparedStatement statement = this.SQL.prepareStatement("DELETE FROM SLPVP_players WHERE name=?");
			statement.setString(1, name.toLowerCase());
			statement.execute();
			statement.close();
			resultado = true;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return resultado;
	}

	public boolean changePlayerPassword(String name, String password)
	{
		boolean resultado = false;

		try
		{
			// isPlayerRegistered lowercases again, so this extra lowercasing changes nothing.
			if (isPlayerRegistered(name.toLowerCase()))
			{
				PreparedStatement statement = this.SQL.prepareStatement("UPDATE SLPVP_players SET password=? WHERE name=?");
				// Stores the hash, never the plain text, in the same form that isCorrectPassword
				// compares against.
				statement.setString(1, encrypt(password));
				statement.setString(2, name.toLowerCase());
				statement.execute();
				statement.close();
				resultado = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return resultado;
	}

	/*
	 This method checks if a password is correct
	 */
	public boolean isCorrectPassword(Player player, String password)
	{
		boolean resultado = false;

		try
		{
			PreparedStatement statement = this.SQL.prepareStatement("SELECT password FROM SLPVP_players WHERE name=?");
			statement.setString(1, player.getName().toLowerCase());
			ResultSet result = statement.executeQuery();
			if (result.next())
			{
				// Hashes the attempt and compares hex strings. An unknown player has no row, so
				// the result stays false.
				resultado = (this.encrypt(password).equals(result.getString("password")));
			}
			result.close();
			statement.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return resultado;
	}

	/*
	 This method gets the player location
	 */
	public Location getPlayerLocation(Player player)
	{
		Location localizacion = null;

		try
		{
			PreparedStatement statement = this.SQL.prepareStatement("SELECT * FROM SLPVP_players WHERE name=?");
			statement.setString(1, player.getName().toLowerCase());
			ResultSet result = statement.executeQuery();
			if (result.next())
			{
				// A row made by addNewUser never had its location columns set, and getDouble reads
				// SQL NULL as 0.0. When the row exists, the returned Location comes from the
				// stored values. When it does not, the result is null.
				localizacion = new Location(plugin.getServer().getWorld(result.getString("world")),
						result.getDouble("X"), result.getDouble("Y"), result.getDouble("Z"));
				// Columns are DOUBLE but Location keeps pitch and yaw as floats, hence the
				// narrowing casts.
				localizacion.setPitch((float)result.getDouble("P"));
				localizacion.setYaw((float)result.getDouble("Yaw"));
			}
			result.close();
			statement.close();

		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return localizacion;
	}

	/*
	 This method adds a new user to the database if he is not already there.
	 */
	public boolean addNewUser(String name, String password)
	{
		boolean resultado = false;

		try
		{
			// isPlayerRegistered lowercases, so "Steve" is refused if "steve" already exists, and
			// the insert below stores the lowercased name.
			if (!isPlayerRegistered(name))
			{
				// Only name and password are inserted; logged takes its default of 0, so a new
				// user starts logged out.
				PreparedStatement statement = this.SQL.prepareStatement("INSERT INTO SLPVP_players (name,password) VALUES (?,?)");
				statement.setString(1, name.toLowerCase());
				statement.setString(2, this.encrypt(password));
				statement.execute();
				statement.close();
				resultado = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return resultado;
	}

	/*
	 This method hashes the password of a player with SHA-256.
	 */
	public String encrypt(String password) throws Exception
	{
		try
		{
			// SHA-256 always yields 32 bytes, so byteData.length << 1 gives 64 hex digits.
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(password.getBytes());

			byte byteData[] = md.digest();

			// BigInteger(1, ...) reads the digest as a positive number, which drops leading zero
			// bytes; the width of 64 pads them back. For example, a digest starting 0x00 0x1f
			// would print as "1f..." unpadded but "001f..." here.
			return String.format("%0" + (byteData.length << 1) + "x", new BigInteger(1, byteData));
		}
		catch (NoSuchAlgorithmException e)
		{
			// Returns null instead of throwing when the algorithm is unavailable.
			return null;
		}
	}

	public void clearLogins()
	{
		try
		{
			// Resets the logged flag to 0 on every row that has it set, in one statement.
			this.querySQL("UPDATE SLPVP_players SET logged='0' WHERE logged='1'");
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Same update as unlogPlayer(Player), but keyed by a name string, so it can be called without
	 * a Player object; isPlayerRegistered and the update both lowercase the name.
	 */
	public boolean unlogPlayer(String name)
	{
		boolean resultado = false;

		try
		{
			if (isPlayerRegistered(name))
			{
				PreparedStatement statement = this.SQL.prepareStatement("UPDATE SLPVP_players SET logged='0' WHERE name=?");
				statement.setString(1, name.toLowerCase());
				statement.execute();
				statement.close();
				resultado = true;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return resultado;
	}
}
