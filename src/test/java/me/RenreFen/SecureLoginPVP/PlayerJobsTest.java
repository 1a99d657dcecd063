package me.RenreFen.SecureLoginPVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PlayerJobsTest extends StandInServerTest {

	@Test
	public void joinKeepsItemsAsideHoldsRemindsAndTimesOut() {
		// Sets up a registered account with items and a position away from the spawn, then leaves.
		run("join Steve", "type Steve /register pw", "give Steve DIAMOND 3", "move Steve 5 70 5", "quit Steve");
		// Before login the inventory is empty. The move to 9, 9, 9 is undone within the one-second
		// wait, so Steve is back at 0, 64, 0.
		String out = run("join Steve", "inventory Steve", "move Steve 9 9 9", "wait 1", "where Steve");
		assertShows(out, "Steve has [], wears []", "[Steve] Login using /login [password]",
				"Steve is at 0.0, 64.0, 0.0 in world");
		// After 1 + 58 = 59 seconds Steve is still online. One more second, 60 in all since the
		// join, brings the Login TimeOut kick.
		assertFalse(run("wait 58").contains("kicked"));
		assertShows(run("wait 1"), "Steve was kicked: Login TimeOut");
	}

	@Test
	public void registerLogsInAndGivesItemsBack() {
		// Deleting the account at the console kicks Alex, who keeps the items and the helmet as an
		// unregistered player.
		run("join Alex", "type Alex /register pw", "give Alex DIAMOND 3", "wear Alex IRON_HELMET", "deleteloginuser Alex");
		// /register without a password is refused. Registering returns both the held items and the
		// worn armour, and chat then goes through.
		String out = run("join Alex", "wait 1", "inventory Alex", "type Alex /register", "type Alex /register new",
				"inventory Alex", "type Alex hi");
		assertShows(out, "[Alex] Register using /register [password]", "Alex has [], wears []",
				"[Alex] Incorrect Command", "[Alex] You have registered successfully! Enjoy!",
				"Alex has [DIAMOND x3], wears [IRON_HELMET x1]", "<Alex> hi");
		// After a rejoin the account exists, so a second /register is refused.
		assertShows(run("quit Alex", "join Alex", "type Alex /register new"), "[Alex] Your account is already registered!");
	}

	@Test
	public void loginSendsBackToWhereThePlayerLeft() {
		// Logging in before any account exists points the player to /register.
		assertShows(run("join Ann", "type Ann /login pw"), "[Ann] You didn't register, type /register [password]");
		run("type Ann /register pw", "move Ann 5 70 -5", "quit Ann", "join Ann");
		// Until the right password is given, Ann stays at the spawn. The login then sends Ann back
		// to 5, 70, -5, where Ann quit.
		String out = run("type Ann /login", "type Ann /login bad", "where Ann", "type Ann /login pw", "where Ann");
		assertShows(out, "[Ann] Incorrect Command", "[Ann] Wrong password!", "Ann is at 0.0, 64.0, 0.0 in world",
				"[Ann] You have logged successfully! Enjoy!", "Ann is at 5.0, 70.0, -5.0 in world");
	}

	@Test
	public void setPasswordChangesOwnPassword() {
		run("join Sam", "type Sam /register old");
		String out = run("type Sam /setpassword", "type Sam /setpassword new", "type Sam /login new",
				"quit Sam", "join Sam", "type Sam /login old", "type Sam /login new");
		assertShows(out, "[Sam] Incorrect Command", "[Sam] You have changed your password successfully!",
				"[Sam] You don't have to be logged to use this command!", "[Sam] Wrong password!",
				"[Sam] You have logged successfully! Enjoy!");
	}

	@Test
	public void everythingIsLockedUntilLogin() {
		String[] actions = {"break", "place", "drop", "interact", "fly", "click", "hunger", "damage"};
		run("join Kim");
		for (String action : actions) {
			assertShows(run(action + " Kim"), "Kim " + action + ": cancelled");
		}
		// Nothing is printed: chat and /setloginspawn are both cancelled silently. The command is
		// dropped at the preprocess event and never reaches onCommand.
		assertEquals("", run("type Kim hello", "type Kim /setloginspawn"));
		run("type Kim /register pw");
		for (String action : actions) {
			assertShows(run(action + " Kim"), "Kim " + action + ": done");
		}
		assertShows(run("type Kim hello"), "<Kim> hello");
	}

	@Test
	public void quitBeforeLoginPutsTheItemsBack() {
		run("join Lea", "type Lea /register pw", "give Lea DIAMOND 3", "quit Lea", "join Lea");
		assertShows(run("inventory Lea", "quit Lea", "inventory Lea"), "Lea has [], wears []", "Lea has [DIAMOND x3], wears []");
	}

	@Test
	public void secondJoinUnderALoggedInNameIsKicked() {
		run("join Max", "type Max /register pw", "give Max DIAMOND 3");
		String out = run("join max", "type Max hi");
		assertFalse(out.contains("Max was kicked"));
		assertShows(out, "max was kicked: You have been kicked because there are other player with your name logged", "<Max> hi");
		// Max's items survive both the kick of the newcomer and a normal quit and login.
		assertShows(run("quit Max", "join Max", "type Max /login pw", "inventory Max"), "Max has [DIAMOND x3]");
	}
}
