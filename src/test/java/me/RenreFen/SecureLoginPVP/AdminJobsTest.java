package me.RenreFen.SecureLoginPVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class AdminJobsTest extends StandInServerTest {

	/**
	 * Op joins and registers, which also logs Op in, before any command is typed. Each run resets
	 * the captured output, so the text of every command is added up here and returned as one
	 * string.
	 */
	private String asLoggedPlayer(String... commands) {
		run("join Op", "type Op /register pw");
		String out = "";
		for (String command : commands) {
			out += run("type Op " + command);
		}
		return out;
	}

	@Test
	public void setLoginSpawnMovesTheNextJoin() throws Exception {
		// Typed at the console, where there is no player position to take.
		assertShows(run("setloginspawn"), "You have to be a Player to use this command");
		run("join Op", "type Op /register pw", "move Op 7 80 7");
		assertShows(run("type Op /setloginspawn"),
				"[Op] You have changed the login spawn point successfully to 7.0, 80.0, 7.0, 0.0, 0.0; World: world");
		// Reads the raw file on disk, so the new spawn must already have been saved, not just held
		// in memory.
		assertShows(new String(Files.readAllBytes(CONFIG.toPath()), "UTF-8"), "X: 7.0", "Y: 80.0");
		// A brand-new player is placed at the saved point instead of the world spawn at 0, 64, 0.
		assertShows(run("join New", "where New"), "New is at 7.0, 80.0, 7.0 in world");
	}

	@Test
	public void deleteLoginUserKicksAndAllowsANewRegister() {
		run("join Del", "type Del /register pw");
		// assertShows checks only that each text appears somewhere, not the order: no name gives
		// "Incorrect Command", an unknown name gives "hasn't registered", and Del, who is online,
		// is kicked.
		assertShows(asLoggedPlayer("/deleteloginuser", "/deleteloginuser Nobody", "/deleteloginuser Del"),
				"[Op] Incorrect Command", "[Op] This user hasn't registered yet",
				"Del was kicked: You have been kicked because your account has been deleted",
				"[Op] You have removed successfully the user Del");
		// The same checks at the console. Deleting Op also kicks Op, because Op is online.
		assertShows(run("deleteloginuser", "deleteloginuser Del", "deleteloginuser Op"),
				"[INFO] [SecureLoginPVP] Incorrect Command", "[INFO] [SecureLoginPVP] This user hasn't registered yet",
				"Op was kicked", "[INFO] [SecureLoginPVP] You have removed successfully the user Op");
		// Del can register again, so the deleted account no longer blocks the name.
		assertShows(run("join Del", "type Del /register new"), "[Del] You have registered successfully! Enjoy!");
	}

	@Test
	public void setLoginUserPasswordReplacesTheOldOne() {
		// Pat quits, so the password is changed while the account's owner is offline.
		run("join Pat", "type Pat /register old", "quit Pat");
		assertShows(run("setloginuserpassword Pat", "setloginuserpassword Nobody x", "setloginuserpassword Pat new"),
				"[INFO] [SecureLoginPVP] Incorrect Command", "[INFO] [SecureLoginPVP] This user hasn't registered yet",
				"[INFO] [SecureLoginPVP] You have changed the password from user Pat");
		assertShows(run("join Pat", "type Pat /login old", "type Pat /login new"),
				"[Pat] Wrong password!", "[Pat] You have logged successfully! Enjoy!");
		assertShows(asLoggedPlayer("/setloginuserpassword Pat", "/setloginuserpassword Nobody x", "/setloginuserpassword Pat x"),
				"[Op] Incorrect Command", "[Op] This user hasn't registered yet", "[Op] You have changed the password from user Pat");
	}

	@Test
	public void unlogPlayerLocksThePlayerOutAgain() {
		run("join Una", "type Una /register pw");
		assertShows(asLoggedPlayer("/unlogplayer", "/unlogplayer Nobody", "/unlogplayer Una"),
				"[Op] Incorrect Command", "[Op] This user hasn't registered yet", "[Op] Una UnLogged!");
		// Once unlogged, Una is treated like a player who never logged in, so breaking a block is
		// cancelled.
		assertShows(run("break Una"), "Una break: cancelled");
		assertShows(run("type Una /login pw", "unlogplayer Una", "break Una"), "Una UnLogged!", "Una break: cancelled");
	}

	@Test
	public void playerCommandsAtTheConsoleWarn() {
		String out = run("login pw", "register pw", "setpassword pw");
		// Counts the matches as pieces minus one. This holds because each warning is printed with
		// println, so the last piece is a line break and String.split drops no trailing empty
		// piece; three warnings give four pieces.
		assertEquals(3, out.split("\\[WARNING\\] \\[SecureLoginPVP\\] You have to be a Player to use this command").length - 1);
	}

	@Test
	public void stopSavesPlacesAndGivesItemsBack() throws Exception {
		// Wai rejoins without logging in, so Wai's items are still held aside when the server
		// stops.
		run("join Wai", "type Wai /register pw", "give Wai DIAMOND 3", "quit Wai", "join Wai");
		run("join Liv", "type Liv /register pw", "move Liv 3 65 3", "stop");
		try (Connection db = sqlite();
				ResultSet row = db.createStatement().executeQuery("SELECT X, logged FROM SLPVP_players WHERE name='liv'")) {
			assertTrue(row.next());
			assertEquals(3.0, row.getDouble("X"), 0);
			// Liv was logged in, yet the row reads 0 after stop, while X keeps the last position,
			// 3.0.
			assertEquals(0, row.getInt("logged"));
		}
		// The Server object still answers after stop, and Wai is still in its online list, so this
		// shows the items that the plug-in's onDisable put back.
		assertShows(run("inventory Wai"), "Wai has [DIAMOND x3]");
	}
}
