/*
 * Checks three main menu entries: the sound toggle, the instructions pages and the scrolling
 * credits. Each test starts on menu screen 0 and reads MainMenuCanvas's private static fields
 * through Phone.field. The sound test moves the selection back up at its end, since the tests
 * after it reuse the same menu.
 */
package singleplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import singleplayer.canvas.menu.MainMenuCanvas;

public class MenuTest {
	@Before
	public void atMainMenu() {
		Phone.toMainMenu();
		assertEquals(0, GameState.menuScreen);
	}

	@Test
	public void soundToggleSetsEveryPlayerToZeroThenSeventy() {
		int start = Phone.printed().length();
		Phone.press(Canvas.DOWN, 3);
		Phone.press(Canvas.FIRE);
		// Muting prints seven 'volume 0' lines, one per player set to zero.
		assertEquals(7, count(Phone.printed().substring(start), "volume 0\n"));
		assertTrue((Boolean) Phone.field(MainMenuCanvas.class, "soundMuted"));
		start = Phone.printed().length();
		Phone.press(Canvas.FIRE);
		assertEquals(7, count(Phone.printed().substring(start), "volume 70\n"));
		// Puts the selection back on the first item for the tests that follow.
		Phone.press(Canvas.UP, 3);
	}

	@Test
	public void instructionsTurnThreePagesAndReturn() {
		Phone.press(Canvas.DOWN, 4);
		Phone.press(Canvas.FIRE);
		assertEquals(5, GameState.menuScreen);
		// Each FIRE turns a page, and subStep holds the page number, 1 then 2.
		for (int page = 1; page < 3; page++) {
			Phone.press(Canvas.FIRE);
			assertEquals(page, ((Short) Phone.field(MainMenuCanvas.class, "subStep")).intValue());
		}
		// the back button of the last page turns back a page
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		assertEquals(1, ((Short) Phone.field(MainMenuCanvas.class, "subStep")).intValue());
		// From page 1, two more FIREs leave the instructions, back on screen 0 with subStep reset
		// to 0.
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.FIRE);
		assertEquals(0, GameState.menuScreen);
		assertEquals(0, ((Short) Phone.field(MainMenuCanvas.class, "subStep")).intValue());
	}

	@Test
	public void creditsScrollAndFireReturns() {
		Phone.press(Canvas.DOWN, 5);
		Phone.press(Canvas.FIRE);
		assertEquals(2, GameState.menuScreen);
		float top = (Float) Phone.field(MainMenuCanvas.class, "creditsY");
		// creditsY falls as the text scrolls up, so any value below the start will do.
		Phone.waitFor("the credits to scroll", () -> (Float) Phone.field(MainMenuCanvas.class, "creditsY") < top);
		Phone.press(Canvas.FIRE);
		assertEquals(0, GameState.menuScreen);
		// Leaving the credits puts creditsY back at 320, the height the emulator was started with.
		assertEquals(320f, (Float) Phone.field(MainMenuCanvas.class, "creditsY"), 0f);
	}

	/**
	 * Counts matches of line in text, searching again from one past each match so overlapping ones
	 * count too; 'aa' in 'aaa' gives 2.
	 */
	private static int count(String text, String line) {
		int n = 0;
		for (int i = text.indexOf(line); i >= 0; i = text.indexOf(line, i + 1))
			n++;
		return n;
	}
}
