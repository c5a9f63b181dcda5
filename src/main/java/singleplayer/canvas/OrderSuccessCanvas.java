/*
 * Shows a fixed success picture over the shared background; on FIRE it frees its images, reloads
 * the trade canvas's images and switches back to the trade canvas passed to the constructor.
 * Images and the return target live in static fields, so the newest constructor call decides where
 * FIRE leads, and loadImages must run before the canvas is shown.
 */
package singleplayer.canvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import singleplayer.GameState;

public final class OrderSuccessCanvas extends Canvas {
	private static GameState gameState;
	private static Image backgroundImage;
	private static Image successImage;
	private static TradeCanvas returnCanvas;

	public OrderSuccessCanvas(GameState game, TradeCanvas trade) {
		gameState = game;
		returnCanvas = trade;
		this.setFullScreenMode(true);
	}

	public static void loadImages() {
		try {
			successImage = Image.createImage("/menu/own sales/sell-order-succes.png");
			backgroundImage = Image.createImage("/menu/stats/background2.png");
		} catch (Exception e) {
			System.err.println("Failed loading submit order success images!");
		}

	}

	private static void clearImages() {
		successImage = null;
		backgroundImage = null;
	}

	public final void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
			case FIRE:
				// The images are dropped before the next screen loads its own, so both sets are
				// not held in memory at once.
				clearImages();
				TradeCanvas.loadImages();
				GameState.display.setCurrent(returnCanvas);
			// FIRE falls through to here, so every key press, FIRE included, ends in a repaint.
			default:
				this.repaint();
		}
	}

	public final void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(successImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
