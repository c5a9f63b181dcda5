package multiapp;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import singleplayer.GameState;
import singleplayer.Phone;
import singleplayer.canvas.menu.RegistrationCanvas;

public class LoginTest {
	private static Form openLoginForm() {
		Phone.pick(1, LoginForm.class);
		return (Form) Phone.current();
	}

	@Test
	public void loginRefusesBlanksAndWrongPasswordsFillsTheStatsAndRemembersMe() {
		Phone.online();
		Phone.city("Bree", "5,6,7,60.5,33");
		openLoginForm();
		Phone.type("Bree", "");
		Phone.command("Login");
		assertEquals("Blank fields of either ", Phone.alertText());
		Phone.dismiss();

		Phone.type("Bree", "wrong");
		Phone.command("Login");
		Phone.waitFor("the login result", () -> Phone.current() instanceof RegistrationCanvas);
		assertEquals(4, RegistrationCanvas.state);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("a new login form", () -> Phone.current() instanceof LoginForm);
		Phone.command("Back");

		Form form = openLoginForm();
		((ChoiceGroup) form.get(2)).setSelectedIndex(0, true);
		Phone.login("Bree", "pw");
		assertEquals("Bree", GameState.playerName);
		assertEquals(5, GameState.glass);
		assertEquals(6, GameState.paper);
		assertEquals(7, GameState.metal);
		assertEquals(60.5f, GameState.population, 0f);
		assertEquals(33, GameState.pollution);

		Phone.press(Canvas.UP);
		Phone.press(Canvas.FIRE);
		form = openLoginForm();
		assertEquals("Bree", ((TextField) form.get(0)).getString());
		assertEquals("pw", ((TextField) form.get(1)).getString());
		assertEquals(true, ((ChoiceGroup) form.get(2)).isSelected(0));
	}
}
