package singleplayer.canvas.menu;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.Test;

import singleplayer.GameState;
import singleplayer.Phone;
import singleplayer.objects.ActorSprite;

public class LevelRulesTest {
	private LevelView level;

	/** Practice level 1 from the main menu, paused before its first piece comes. */
	static void pausedPracticeLevel() {
		Phone.toMainMenu();
		// Two steps down and FIRE open the practice list; playPaused then starts its first level.
		Phone.press(Canvas.DOWN, 2);
		Phone.press(Canvas.FIRE);
		playPaused();
	}

	/** The practice list's first level, paused. */
	static void playPaused() {
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the level", () -> Phone.current() instanceof LevelView);
		// GAME_D pauses here; pressing it again later resumes the level.
		Phone.press(Canvas.GAME_D);
		Phone.waitFor("the pause", () -> GameState.clockPaused);
	}

	@Before
	public void paused() {
		pausedPracticeLevel();
		level = GameState.pauseCanvas;
	}

	/** Drops a piece of that kind (0 glass, 1 paper, 2 metal, 3 waste) into the bin below x. */
	private void drop(int kind, float x) {
		ActorSprite piece = level.pieces[kind][0];
		piece.active = true;
		piece.posX = x;
		piece.posY = 279;
		piece.velocityX = 0;
		piece.velocityY = piece.speed;
		// A single update lands and scores the piece, so the asserts can follow at once.
		piece.update();
	}

	@Test
	public void sortingPaysPollutesAndDoublesOnAFullBonus() {
		GameState.glassCost = 4;
		// With these, a right glass piece pays 4 and a wrong piece adds 7 pollution, as the
		// asserts below expect.
		GameState.lives = 7;
		int glass = GameState.glass;
		int pollution = GameState.pollution;
		// Bins by x as the asserts use them: 14 glass, 54 paper, 94 metal, 210 the sewer.
		drop(0, 14);
		assertEquals(glass + 4, GameState.glass);
		assertEquals(pollution, GameState.pollution);
		drop(1, 14);
		assertEquals(pollution + 7, GameState.pollution);
		assertEquals(glass + 4, GameState.glass);
		drop(2, 94);
		assertEquals(1, GameState.metal);
		assertEquals(pollution + 7, GameState.pollution);
		// general waste belongs in the sewer; anything else there pollutes
		drop(3, 210);
		assertEquals(pollution + 7, GameState.pollution);
		drop(0, 210);
		assertEquals(pollution + 14, GameState.pollution);
		assertEquals(glass + 4, GameState.glass);
		// ten right in a row fill the bonus meter, which doubles the reward
		for (int i = 0; i < 11; i++)
			drop(0, 14);
		assertEquals(10, GameState.cashBonus);
		int before = GameState.glass;
		drop(0, 14);
		// 8 is twice glassCost 4, paid with the bonus meter full.
		assertEquals(before + 8, GameState.glass);
		// the totals under the bins: paper's in the middle column, metal's on the right
		drop(1, 54);
		assertEquals(2, GameState.maxPaper);
		assertEquals(1, GameState.maxMetal);
		Sprite[][] totals = (Sprite[][]) Phone.field(LevelView.class, "gainCounters");
		Phone.press(Canvas.GAME_D);
		// Frames 2 and 1 match maxPaper and maxMetal; they are drawn only after the level resumes.
		Phone.waitFor("the totals", () -> totals[1][2].getFrame() == 2 && totals[2][2].getFrame() == 1);
	}
}
