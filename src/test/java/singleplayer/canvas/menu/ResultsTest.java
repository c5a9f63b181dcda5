package singleplayer.canvas.menu;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import singleplayer.GameState;
import singleplayer.Phone;

public class ResultsTest {
	@Test
	public void populationFollowsThePollutionBand() {
		LevelRulesTest.pausedPracticeLevel();
		// the results take 15 off the pollution before they look up its band
		assertEquals(1.125f, endWithPollution(30), 0.0001f);
		restartPaused();
		assertEquals(1f, endWithPollution(65), 0.0001f);
		restartPaused();
		assertEquals(0.875f, endWithPollution(90), 0.0001f);
	}

	/** Ends the level at once with that pollution; gives the population's factor. */
	private float endWithPollution(int pollution) {
		float before = GameState.population;
		GameState.pollution = pollution;
		// Target met and tick at 0, so resuming ends the level at once.
		GameState.totalPaper = GameState.levelTarget;
		GameState.tick = 0;
		Phone.press(Canvas.GAME_D);
		Phone.waitFor("the results", () -> GameState.gameOver);
		assertEquals(pollution - 15, GameState.pollution);
		return GameState.population / before;
	}

	private void restartPaused() {
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the practice list", () -> Phone.current() == GameState.mainCanvas);
		assertEquals(3, GameState.menuScreen);
		LevelRulesTest.playPaused();
	}
}
