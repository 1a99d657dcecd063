/*
 * Checks how the plug-in stores its settings and accounts: the defaults written on first start,
 * edits that survive a restart, MySQL when it is switched on, and SQLite when MySQL cannot be
 * reached. Config changes are made as text replacements between a stop and a restart.
 * mysqlHoldsTheAccounts needs a MySQL server on localhost:3306 with a SecureLoginPVP database that
 * the user slpvp can reach with password slpvp.
 */
package me.RenreFen.SecureLoginPVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

public class DatabaseTest extends StandInServerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void startWritesTheDefaultsAndMakesTheTable() throws Exception {
		// Parsed with SnakeYAML rather than through the plug-in, so the file on disk is checked.
		// The top keys "config" and "language" each hold a section.
		Map<String, Map<String, Object>> config = new Yaml().load(new FileInputStream(CONFIG));
		Map<String, Object> database = (Map<String, Object>)config.get("config").get("database_config");
		assertEquals(false, database.get("mysql"));
		assertEquals(3306, database.get("port"));
		assertEquals("Wrong password!", config.get("language").get("wrongpassword"));
		try (Connection db = sqlite();
				ResultSet table = db.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE name='SLPVP_players'")) {
			assertTrue(table.next());
		}
	}

	@Test
	public void editedConfigIsKeptAndStaleLoginsAreCleared() throws Exception {
		// Editing between stop and restart makes the new server the first to read the changed
		// text.
		run("stop");
		editConfig("registerusing: Register using", "registerusing: Registrate con");
		restart();
		// Waiting one second, 20 ticks, gives the plug-in's scheduled reminder time to print.
		assertShows(run("join Bo", "wait 1"), "[Bo] Registrate con /register [password]");
		run("type Bo /register pw");
		// No stop before this restart, so Bo is never logged out through onDisable. The cancelled
		// break shows that the login stored before the restart does not carry over to the new
		// server.
		restart();
		assertShows(run("join Bo", "break Bo"), "Bo break: cancelled");
	}

	@Test
	public void mysqlHoldsTheAccounts() throws Exception {
		String url = "jdbc:mysql://localhost:3306/SecureLoginPVP";
		try (Connection db = DriverManager.getConnection(url, "slpvp", "slpvp")) {
			// Dropping the table makes the test start with no MySQL accounts, whatever earlier
			// runs left behind.
			db.createStatement().execute("DROP TABLE IF EXISTS SLPVP_players");
		}
		run("stop");
		// String.replace changes every matching line, so each key must appear only where it is
		// meant to be changed.
		editConfig("mysql: false", "mysql: true");
		editConfig("username: root", "username: slpvp");
		editConfig("password: root", "password: slpvp");
		restart();
		run("join Mia", "type Mia /register pw", "quit Mia", "join Mia");
		assertShows(run("type Mia /login pw"), "[Mia] You have logged successfully! Enjoy!");
		try (Connection db = DriverManager.getConnection(url, "slpvp", "slpvp");
				ResultSet row = db.createStatement().executeQuery("SELECT logged FROM SLPVP_players WHERE name='mia'")) {
			assertTrue(row.next());
			// The flag is 1 while Mia is online and logged in.
			assertEquals(1, row.getInt("logged"));
		}
	}

	@Test
	public void unreachableMysqlFallsBackToSqlite() throws Exception {
		run("stop");
		editConfig("mysql: false", "mysql: true");
		// The test counts on nothing answering on port 1, so the MySQL connection fails.
		editConfig("port: 3306", "port: 1");
		// restart returns the start-up output, where the fallback warning is printed.
		assertShows(restart(), "[WARNING] [SecureLoginPVP] No se ha podido establecer conexion... Intentando conectarse con SQLite");
		assertShows(run("join Fay", "type Fay /register pw"), "[Fay] You have registered successfully! Enjoy!");
		// Fay's row in the SQLite file shows the fallback database took the account.
		try (Connection db = sqlite(); ResultSet row = db.createStatement().executeQuery("SELECT * FROM SLPVP_players WHERE name='fay'")) {
			assertTrue(row.next());
		}
	}
}
