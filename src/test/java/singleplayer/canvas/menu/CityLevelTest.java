/*
 * Cair, given a glass upgrade to level 2 and 60 thousand people, plays the city level from the
 * stats menu. The test pauses, sets the paper total to the target and the tick to 0, resumes and
 * expects the end to send population times 1.125 and unchanged pollution to the server. Back on
 * the stats screen level 2 is unlocked, kept in the gameLevel record, and playable from the
 * practice list in mode 1.
 */
package singleplayer.canvas.menu;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import singleplayer.GameState;
import singleplayer.Phone;

public class CityLevelTest {
	@Test
	public void cityLevelSendsItsEndAndAHigherLevelUnlocksPractice() {
		Phone.online();
		Phone.city("Cair", "0,0,0,60.0,35");
		Phone.server("doUpgrade.php?type=0&username=Cair&glass=0&paper=0&metal=0&level=2");
		Phone.login("Cair", "pw");
		// Only level 1 is unlocked before the city level is played.
		assertEquals(1, GameState.unlockedLevels);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the city's level", () -> Phone.current() instanceof LevelView);
		// 60 people in thousands and a better glass rate reach level 2; its objectives come first
		assertEquals(2, GameState.level);
		assertEquals(20, GameState.levelTarget);
		// FIRE leaves the objectives and GAME_D pauses the clock.
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.GAME_D);
		Phone.waitFor("the pause", () -> GameState.clockPaused);
		// While paused, the paper total is set to the target, 20 here, so the level ends on
		// resume.
		GameState.totalPaper = GameState.levelTarget;
		GameState.tick = 0;
		int from = Phone.printed().length();
		Phone.press(Canvas.GAME_D);
		Phone.waitFor("the results", () -> GameState.gameOver);
		Phone.waitServed(from, "updatePlayer.php?username=Cair&");
		assertEquals(20, GameState.pollution);
		// 60 * 1.125 = 67.5.
		assertEquals(60f * 1.125f, GameState.population, 0.001f);
		String[] stats = Phone.server("stats.php?userName=Cair").split(",");
		assertEquals(GameState.population, Float.parseFloat(stats[6]), 0f);
		assertEquals("20", stats[7]);

		Phone.press(Canvas.FIRE);
		Phone.waitFor("the city's stats", () -> Phone.current() == GameState.statsCanvas);
		assertEquals(2, GameState.unlockedLevels);
		// Clearing the field and reloading record 0 of gameLevel shows the unlock was saved.
		GameState.unlockedLevels = 0;
		GameState.loadRecord(0, "gameLevel");
		assertEquals(2, GameState.unlockedLevels);
		// UP and FIRE lead to the main menu, DOWN 2 and FIRE to the practice list, then DOWN and
		// FIRE choose level 2.
		Phone.press(Canvas.UP);
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.DOWN, 2);
		Phone.press(Canvas.FIRE);
		Phone.press(Canvas.DOWN);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("practice level 2", () -> Phone.current() instanceof LevelView && GameState.gameStarted);
		assertEquals(2, GameState.level);
		assertEquals(1, GameState.gameMode);
	}
}
