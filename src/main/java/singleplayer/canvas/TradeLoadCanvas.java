/*
 * Shows a loading screen made of a background, a loading image and one of three fact panels taken
 * from a sprite sheet. loadImages must run before painting, since it builds the sprite and picks
 * which fact to show. releaseImages is static and is called from other screens, such as
 * ConfirmBuyCanvas2 after a sale completes. It clears the two images but keeps factsSprite.
 */
package singleplayer.canvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import singleplayer.GameState;

public final class TradeLoadCanvas extends Canvas
{
	private static Image backgroundImage;
	private static Image loadingImage;

	private static Sprite factsSprite;

	/**
	 * Frame of factsSprite to draw, chosen in loadImages as 0, 1 or 2.
	 */
	private static int factIndex;

	private Random random;

	public TradeLoadCanvas()
	{
		setFullScreenMode(true);
	}

	public final void loadImages()
	{
		try
		{
			loadingImage = Image.createImage("/menu/loading/LoadingScreen1.png");
			backgroundImage = Image.createImage("/menu/stats/background2.png");

			// The sheet is cut into frames of 225 by 110 pixels.
			factsSprite = new Sprite(
					Image.createImage("/menu/loading/loadingfacts.png"), 225, 110);
		}
		catch (Exception e)
		{
			System.err.println("Failed loading trade load images!");
		}

		random = new Random();

		// nextInt(3) yields 0 to 2, so the sheet needs at least three frames, or setFrame throws.
		factIndex = random.nextInt(3);
	}

	public static void releaseImages()
	{
		loadingImage = null;
		backgroundImage = null;
	}

	/**
	 * Keys are ignored; this screen is left only when other code changes the current display.
	 */
	public final void keyPressed(int keyCode)
	{
	}

	public final void paint(Graphics g)
	{
		// Clear the device screen.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.drawImage(loadingImage, 0, 130, Graphics.LEFT | Graphics.TOP);

		factsSprite.setFrame(factIndex);
		factsSprite.setPosition(20, 40);
		factsSprite.paint(g);
	}
}
