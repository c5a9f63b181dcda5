/*
 * Shows a logo over the background at startup and moves to the main canvas once the canvas is on
 * screen and GameState.loaded is true. The check runs when run is called and on each key or
 * pointer release, so a press before loading finishes does nothing and a later press proceeds.
 */
package singleplayer.canvas.menu;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import singleplayer.GameState;

public final class WelcomeCanvas extends Canvas implements Runnable {
	private Image logoImage;
	private Image backgroundImage;

	/**
	 * If an image fails to load, the exception is printed and that field stays null; this body
	 * never throws the declared IOException itself.
	 */
	public WelcomeCanvas() throws IOException {
		this.setFullScreenMode(true);

		try {
			this.logoImage = Image.createImage("/welcome_screen/backflow2.png");
			this.backgroundImage = Image.createImage("/menu/stats/background2.png");
		} catch (IOException e) {
			System.out.println(e);
		}

	}

	public final void paint(Graphics g) {
		g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void proceedWhenReady() {
		// isShown keeps the switch from happening while another screen is current, and the images
		// are freed only when the switch happens.
		if (this.isShown() && GameState.loaded) {
			this.clearImages();
			GameState.display.setCurrent(GameState.mainCanvas);
		}

	}

	private void clearImages() {
		this.logoImage = null;
		this.backgroundImage = null;
		System.gc();
	}

	public final void run() {
		this.proceedWhenReady();
	}

	public final void keyReleased(int keyCode) {
		this.proceedWhenReady();
	}

	public final void pointerReleased(int x, int y) {
		this.proceedWhenReady();
	}
}
