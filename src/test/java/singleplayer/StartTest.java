/*
 * Checks that the game opens on the welcome screen, that a key brings the main menu, and that a
 * platform pause and resume keeps the same MainMenuCanvas on display.
 */
package singleplayer;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import singleplayer.canvas.menu.MainMenuCanvas;
import singleplayer.canvas.menu.WelcomeCanvas;

public class StartTest {
	@Test
	public void welcomeScreenThenMainMenuOnAKey() throws Exception {
		Phone.start();
		assertTrue(Phone.current() instanceof WelcomeCanvas);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the main menu", () -> Phone.current() == GameState.mainCanvas);
		// the platform pauses and resumes the game: the same menu goes on
		MainMenuCanvas menu = GameState.mainCanvas;
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		// Gives the event thread time to show a screen after startApp.
		Phone.settle();
		assertSame(menu, GameState.mainCanvas);
		assertSame(menu, Phone.current());
	}
}
