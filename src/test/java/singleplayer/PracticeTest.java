/*
 * Plays practice level 1 to its end by pressing GAME_C until gameOver, then checks the paper total
 * of 15, the level's target, and that FIRE returns to the practice list, menu screen 3 on the main
 * canvas. The loop gives up after three minutes, so the assertion reports a level that never ends.
 */
package singleplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import singleplayer.canvas.menu.LevelView;

public class PracticeTest {
	@Test
	public void levelOnePlaysToItsResultsAndFireReturnsToThePracticeList() {
		Phone.toMainMenu();
		Phone.press(Canvas.DOWN, 2);
		Phone.press(Canvas.FIRE);
		assertEquals(3, GameState.menuScreen);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the level", () -> Phone.current() instanceof LevelView);
		assertEquals(1, GameState.level);
		assertEquals(15, GameState.levelTarget);
		long end = System.currentTimeMillis() + 180000;
		while (!GameState.gameOver && System.currentTimeMillis() < end) {
			// GAME_C resets the clock, which brings the next piece at once
			Phone.press(Canvas.GAME_C);
			// Each press is followed by a wait until the clock runs again or the level ends.
			Phone.waitFor("the clock", () -> GameState.seconds > 0 || GameState.gameOver);
		}
		assertTrue("the level ends", GameState.gameOver);
		assertEquals(15, GameState.totalPaper);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the practice list", () -> Phone.current() == GameState.mainCanvas);
		assertEquals(3, GameState.menuScreen);
	}
}
