/*
 * Esgaroth logs in with an open offer and uses the account options, the stats menu's fifth entry.
 * The second option resets the city to the stats line shown and drops its offers; the first
 * deletes the account, after which login answers 0. Each option needs a second FIRE for its
 * confirmation and ends on a new login form.
 */
package singleplayer.canvas.menu;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import multiapp.LoginForm;
import singleplayer.GameState;
import singleplayer.Phone;

public class AccountOptionsTest {
	@Test
	public void resetThenDeleteTheCity() {
		Phone.online();
		Phone.city("Esgaroth", "9,8,7,80.0,20");
		Phone.server("sellTrade.php?username=Esgaroth&sellType=0&glass=2&paper=-1&metal=0");
		Phone.login("Esgaroth", "pw");
		Phone.pick(4, AccountOptionsCanvas.class);
		// the second option resets, after its 'are you sure'
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.FIRE);
		// back through the main menu, which still stands on Login, to a new login form
		Phone.waitFor("the login form", () -> Phone.current() instanceof LoginForm);
		assertEquals("0,0,0,1,1,1,45.0,50,1,3,1,1,1", Phone.server("stats.php?userName=Esgaroth"));
		assertEquals("", Phone.server("viewOwnSales.php?username=Esgaroth"));

		// The reset keeps the password, so logging in again still works.
		Phone.login("Esgaroth", "pw");
		Phone.pick(4, AccountOptionsCanvas.class);
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.FIRE);
		// Also waits until the store canvas is no longer shown.
		Phone.waitFor("the login form", () -> Phone.current() instanceof LoginForm && !GameState.storeCanvas.isShown());
		assertEquals("0", Phone.server("login.php?myusername=Esgaroth&mypassword=pw"));
	}
}
