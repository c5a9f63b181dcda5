/*
 * Shows the outcome of a registration or login as one frame of a picture strip chosen by the
 * public static field state, which nothing in this class changes. States 0 to 2 use full-screen
 * frames of formSprite, and state 2 also draws a two-button choice; states 3 and up use frame
 * state - 3 of loginSprite. FIRE goes to the stats canvas in states 0 and 3 and to the main canvas
 * in every other state.
 */
package singleplayer.canvas.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import singleplayer.GameState;
import singleplayer.canvas.StatsCanvas;

public final class RegistrationCanvas extends Canvas {
	private static GameState game;
	private static Sprite formSprite;
	private static Sprite loginSprite;
	private static Sprite backgroundSprite;
	private static Sprite buttonSprite;
	private static int selectedIndex;
	/**
	 * Y positions of the button highlight for choices 0 and 1 in state 2.
	 */
	private static int[] buttonY = {161, 182};
	public static short state = 0;

	public RegistrationCanvas(GameState gameState) {
		game = gameState;
		this.setFullScreenMode(true);
	}

	public static void loadImages() {
		try {
			formSprite = new Sprite(Image.createImage("/menu/registration/reg_result.png"), 240, 320);
			loginSprite = new Sprite(Image.createImage("/menu/login/logincompiled2.png"), 240, 77);
			backgroundSprite = new Sprite(Image.createImage("/menu/stats/background2.png"));
			buttonSprite = new Sprite(Image.createImage("/menu/registration/trycancel-list-blue.png"), 100, 21);
		} catch (Exception e) {
			System.err.println("Failed loading registration images!");
		}

	}

	public final void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
			case UP:
				// Only state 2 shows a choice, so UP and DOWN move the highlight only there,
				// wrapping between 0 and 1.
				if (state == 2 && --selectedIndex < 0) {
					selectedIndex = 1;
				}
				break;
			case DOWN:
				if (state == 2 && ++selectedIndex > 1) {
					selectedIndex = 0;
				}
				break;
			// The button chosen in state 2 does not change where FIRE leads: both choices go to
			// the main canvas.
			case FIRE:
				if (state == 0) {
					clearImages();
					StatsCanvas.loadImages();
					GameState.display.setCurrent(GameState.statsCanvas);
					selectedIndex = 0;
				} else if (state == 3) {
					clearImages();
					StatsCanvas.loadImages();
					GameState.display.setCurrent(GameState.statsCanvas);
					selectedIndex = 0;
				} else {
					clearImages();
					GameState.mainCanvas.loadImages();
					GameState.display.setCurrent(GameState.mainCanvas);
					selectedIndex = 0;
				}
		}

		this.repaint();
	}

	public final void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		backgroundSprite.paint(g);
		if (state <= 2) {
			if (state == 2) {
				buttonSprite.setPosition(80, buttonY[selectedIndex]);
				buttonSprite.setFrame(selectedIndex);
				formSprite.setFrame(state);
				formSprite.paint(g);
				buttonSprite.paint(g);
			} else {
				formSprite.setFrame(state);
				formSprite.paint(g);
			}
		} else {
			loginSprite.setPosition(0, 95);
			// Example: state 4 shows frame 1 of loginSprite, placed at Y 95 over the background.
			loginSprite.setFrame(state - 3);
			loginSprite.paint(g);
		}

	}

	private static void clearImages() {
		formSprite = null;
		backgroundSprite = null;
		buttonSprite = null;
		System.gc();
	}

}
