/*
 * Drives the Login form through a blank password, an unreachable server, a wrong password and then
 * the right one with Remember me checked. It checks the alerts, the result screen's state, the
 * Login record store, the stats copied into GameState and the fields refilled on the next visit.
 * Every step goes through Phone, which keeps one emulator for the whole JVM, so the test starts
 * from the main menu that online() leaves it on.
 */
package multiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import singleplayer.GameState;
import singleplayer.Phone;
import singleplayer.canvas.menu.RegistrationCanvas;

public class LoginTest {
	/**
	 * Moves one item down the current menu, presses FIRE and waits until a LoginForm is shown, so
	 * callers must stand on the main menu's first item.
	 */
	private static Form openLoginForm() {
		Phone.pick(1, LoginForm.class);
		return (Form) Phone.current();
	}

	@Test
	public void loginRefusesBlanksAndWrongPasswordsFillsTheStatsAndRemembersMe() throws Exception {
		Phone.online();
		// Registers the city with glass 5, paper 6, metal 7, population 60.5 and pollution 33; the
		// '&' in the name goes through LevelView.encodeParam before each query.
		Phone.city("Bree&Co", "5,6,7,60.5,33");
		openLoginForm();
		// An empty password alone is enough for the blank-field alert.
		Phone.type("Bree&Co", "");
		Phone.command("Login");
		assertEquals("Blank fields of either ", Phone.alertText());
		Phone.dismiss();
		Phone.type("Bree&Co", "pw");
		Phone.serverDown(true);
		Phone.command("Login");
		assertEquals("Connection failed", Phone.alertText());
		Phone.dismiss();
		// Dismissing the connection alert returns to the same form, so the next typing fills its
		// fields.
		Phone.waitFor("the login form", () -> Phone.current() instanceof LoginForm);
		Phone.serverDown(false);

		Phone.type("Bree&Co", "wrong");
		Phone.command("Login");
		Phone.waitFor("the login result", () -> Phone.current() instanceof RegistrationCanvas);
		// State 4 is what a refused password leaves; the register test expects 0 and 1 for its
		// outcomes.
		assertEquals(4, RegistrationCanvas.state);
		// Remember me was not checked: the Login record store keeps no name and no password
		RecordStore login = RecordStore.openRecordStore("Login", false);
		// Both records exist but hold nothing, so their sizes are 0 rather than an exception.
		assertEquals(0, login.getRecordSize(1));
		assertEquals(0, login.getRecordSize(2));
		login.closeRecordStore();
		Phone.press(Canvas.FIRE);
		Phone.waitFor("a new login form", () -> Phone.current() instanceof LoginForm);
		Phone.command("Back");

		Form form = openLoginForm();
		((ChoiceGroup) form.get(2)).setSelectedIndex(0, true);
		Phone.login("Bree&Co", "pw");
		assertEquals("Bree&Co", GameState.playerName);
		assertEquals(5, GameState.glass);
		assertEquals(6, GameState.paper);
		assertEquals(7, GameState.metal);
		assertEquals(60.5f, GameState.population, 0f);
		assertEquals(33, GameState.pollution);

		// UP then FIRE leaves the stats screen for the main menu, where openLoginForm's single
		// DOWN reaches Login again.
		Phone.press(Canvas.UP);
		Phone.press(Canvas.FIRE);
		form = openLoginForm();
		// The new form's fields come filled from the Login record store.
		assertEquals("Bree&Co", ((TextField) form.get(0)).getString());
		assertEquals("pw", ((TextField) form.get(1)).getString());
		assertTrue(((ChoiceGroup) form.get(2)).isSelected(0));
	}
}
