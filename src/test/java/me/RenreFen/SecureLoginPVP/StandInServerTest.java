/*
 * Base class shared by the plug-in tests. Before each test it deletes the plugins folder, sends
 * System.out into a buffer and starts a Server; after each test it types stop if the server is
 * still running and restores the real output. Every run or restart empties the buffer first, so
 * each call returns only the text its own lines printed. The config and SQLite paths are relative
 * to the working folder, which is where the server keeps plugins.
 */
package me.RenreFen.SecureLoginPVP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.stream.Stream;

import static org.junit.Assert.assertTrue;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;

/** Starts the stand-in server with the plug-in in a clean working folder and types console lines into it. */
public abstract class StandInServerTest {
	/**
	 * Relative path, so it points at the same file the plug-in writes under the working folder.
	 */
	protected static final File CONFIG = new File("plugins/SecureLoginPVP/config.yml");
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private Server server;
	private boolean running;

	@Before
	public void start() throws IOException {
		if (new File("plugins").exists()) {
			try (Stream<Path> files = Files.walk(Paths.get("plugins"))) {
				// Reverse order visits files before their folders, because File.delete does not
				// remove a folder that still has files in it.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		System.setOut(new PrintStream(out, true));
		restart();
	}

	@After
	public void stop() {
		if (running) {
			run("stop");
		}
		System.setOut(stdout);
	}

	/** A new server on the same folder, as after a crash when the old one still runs; what it printed. */
	protected String restart() {
		// The old server is never stopped here. The new one simply takes over the same folder.
		out.reset();
		server = new Server();
		running = true;
		return output();
	}

	protected String run(String... lines) {
		out.reset();
		for (String line : lines) {
			// server.line is called before running is read, so lines after a stop are still run.
			// Once any line returns false, running stays false: run("stop") leaves it false and
			// the @After step skips a second stop.
			running = server.line(line) && running;
		}
		return output();
	}

	private String output() {
		String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		// Echoed to the real output so the test log still shows what the server printed.
		stdout.print(text);
		return text;
	}

	/**
	 * Checks containment only. Neither order nor the number of times a text appears is tested.
	 */
	protected static void assertShows(String out, String... texts) {
		for (String text : texts) {
			assertTrue("missing: " + text, out.contains(text));
		}
	}

	protected void editConfig(String from, String to) throws IOException {
		String text = new String(Files.readAllBytes(CONFIG.toPath()), StandardCharsets.UTF_8);
		// String.replace changes every occurrence. A text that is not found leaves the file
		// unchanged, with no error.
		Files.write(CONFIG.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	protected static Connection sqlite() throws SQLException {
		// The same SQLite file the plug-in uses, opened by the test alongside the running server.
		return DriverManager.getConnection("jdbc:sqlite:plugins/SecureLoginPVP/SecureLoginPVP.sqlite");
	}
}
