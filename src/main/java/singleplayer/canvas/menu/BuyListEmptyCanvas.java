/*
 * Shows a "no matching records" notice on the shared background; on FIRE it frees its images,
 * reloads BuyConfirmCanvas's images and returns to the BuyConfirmCanvas given to the constructor.
 * The return target and images are static, so the newest constructor call decides where FIRE
 * leads, and loadImages must run before the canvas is shown.
 */
package singleplayer.canvas.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import singleplayer.GameState;
import singleplayer.canvas.BuyConfirmCanvas;

public final class BuyListEmptyCanvas extends Canvas {
	private static GameState game;
	private static Image backgroundImage;
	private static Image noMatchImage;
	private static BuyConfirmCanvas returnCanvas;

	public BuyListEmptyCanvas(GameState gameState, BuyConfirmCanvas previous) {
		game = gameState;
		returnCanvas = previous;
		this.setFullScreenMode(true);
	}

	public static void loadImages() {
		try {
			noMatchImage = Image.createImage("/menu/trade/no-matching-records.png");
			backgroundImage = Image.createImage("/menu/stats/background2.png");
		} catch (Exception e) {
			System.err.println("Failed loading no buy list images!");
		}

	}

	private static void clearImages() {
		noMatchImage = null;
		backgroundImage = null;
	}

	public final void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
			case FIRE:
				// Images are dropped before the next screen loads its own, and FIRE then falls
				// through so every key press ends in a repaint.
				clearImages();
				BuyConfirmCanvas.loadImages();
				GameState.display.setCurrent(returnCanvas);
			default:
				this.repaint();
		}
	}

	public final void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(noMatchImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
