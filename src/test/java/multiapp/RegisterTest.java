/*
 * Drives the Register form from the main menu's first item through a blank name, an unreachable
 * server, a new city and a name already taken, checking RegistrationCanvas.state and what the
 * server then holds. Between the two registrations it opens the rankings from the stats screen to
 * see that the game's calls carry the registered name, then walks back to the main menu. The
 * password's '&' and '+' must reach the server percent-encoded, and the name's space dropped, as
 * the direct login queries show.
 */
package multiapp;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import singleplayer.GameState;
import singleplayer.Phone;
import singleplayer.canvas.menu.RegistrationCanvas;

public class RegisterTest {
	@Test
	public void registerRefusesBlanksTakesANewNameAndRefusesATakenOne() {
		Phone.online();
		// FIRE on the main menu's first item opens a register form.
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the register form", () -> Phone.current() instanceof RegisterForm);
		Phone.type("", "secret");
		Phone.command("Register");
		assertEquals("Blank fields of either ", Phone.alertText());
		Phone.dismiss();

		Phone.waitFor("the register form", () -> Phone.current() instanceof RegisterForm);
		Phone.type("Ann Town", "se&c+ret");
		// Pointing the proxy at port 1 makes the next call fail with a connection alert.
		Phone.serverDown(true);
		Phone.command("Register");
		assertEquals("Connection failed", Phone.alertText());
		Phone.dismiss();
		Phone.waitFor("the register form", () -> Phone.current() instanceof RegisterForm);
		Phone.serverDown(false);
		// The fields still hold the typed name and password, so Register sends them again without
		// retyping.
		Phone.command("Register");
		Phone.waitFor("the result", () -> Phone.current() instanceof RegistrationCanvas);
		assertEquals(0, RegistrationCanvas.state);
		// A direct login query answers 1 for a matching name and password; '%26' and '%2B' are the
		// encoded '&' and '+'.
		assertEquals("1", Phone.server("login.php?myusername=AnnTown&mypassword=se%26c%2Bret"));
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the city's stats", () -> Phone.current() == GameState.statsCanvas);
		// every call from the stats screen names the registered city
		int from = Phone.printed().length();
		// Three DOWNs from the stats menu's first item reach the rank entry.
		Phone.press(Canvas.DOWN, 3);
		Phone.press(Canvas.FIRE);
		Phone.waitServed(from, "yourRank.php?username=AnnTown ->");

		// Any canvas other than GameState.storeCanvas counts as the rankings.
		Phone.waitFor("the rankings", () -> Phone.current() instanceof Canvas && Phone.current() != GameState.storeCanvas);
		// DOWN and FIRE, then UP and FIRE, lead from the rankings back to the main menu.
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.UP);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the main menu", () -> Phone.current() == GameState.mainCanvas);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the register form", () -> Phone.current() instanceof RegisterForm);
		// The same name as registered above, with a different password.
		Phone.type("AnnTown", "other");
		Phone.command("Register");
		Phone.waitFor("the result", () -> Phone.current() instanceof RegistrationCanvas);
		// State 1 is the taken-name outcome.
		assertEquals(1, RegistrationCanvas.state);
		// FIRE goes back through the main menu, which still stands on Register, to a new form
		Displayable taken = Phone.current();
		Phone.press(Canvas.FIRE);
		Phone.waitFor("a new register form", () -> Phone.current() instanceof RegisterForm && Phone.current() != taken);
		Phone.command("Back");
		Phone.waitFor("the main menu", () -> Phone.current() == GameState.mainCanvas);
		// The second password was never stored, so the server answers 0 to it.
		assertEquals("0", Phone.server("login.php?myusername=AnnTown&mypassword=other"));
	}
}
