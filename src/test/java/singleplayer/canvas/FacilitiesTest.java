/*
 * Logs in Dale with 6 glass, 4 paper and 3 metal and checks that the facilities entry shows a
 * connection alert while the server is unreachable. It then buys the glass recycling upgrade,
 * checking GameState and the server's stats line, and finally expects an upgrade Dale can't afford
 * to be refused with the server's line unchanged.
 */
package singleplayer.canvas;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import singleplayer.GameState;
import singleplayer.Phone;

public class FacilitiesTest {
	@Test
	public void affordableUpgradeGoesThroughAndAnUnaffordableOneIsRefused() {
		Phone.online();
		Phone.city("Dale", "6,4,3,45.0,50");
		Phone.login("Dale", "pw");
		Phone.serverDown(true);
		// DOWN then FIRE on the stats menu is the facilities entry, whose call fails with the
		// proxy on port 1.
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		assertEquals("Connection failed", Phone.alertText());
		Phone.serverDown(false);
		Phone.dismiss();
		Phone.waitFor("the stats", () -> Phone.current() == GameState.statsCanvas);
		Phone.pick(1, FacilitiesCanvas.class);
		// glass recycling from level 1 costs 5 glass, 3 paper and 3 metal and pays 2 a piece
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the upgrade", () -> Phone.current() instanceof SubmitSuccessCanvas);
		assertEquals(2, GameState.glassRate);
		assertEquals(2, GameState.glassCost);
		// 6 glass minus 5 leaves 1; paper and metal drop from 4 and 3 to 1 and 0, as the server's
		// line begins.
		assertEquals(1, GameState.glass);
		assertEquals("1,1,0,2,1,1,45.0,50,1,3,2,1,1", Phone.server("stats.php?userName=Dale"));
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the stats", () -> Phone.current() == GameState.statsCanvas);

		Phone.pick(1, FacilitiesCanvas.class);
		// Three RIGHTs move to another facility, which the remaining 1 glass, 1 paper and 0 metal
		// can't pay for.
		Phone.press(Canvas.RIGHT, 3);
		Phone.press(Canvas.FIRE);
		assertEquals("Insufficient Fund", Phone.alertText());
		assertEquals(1, GameState.playerRank);
		assertEquals("1,1,0,2,1,1,45.0,50,1,3,2,1,1", Phone.server("stats.php?userName=Dale"));
	}
}
