package singleplayer.canvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import singleplayer.GameState;

/**
 * Confirmation shown after an order is submitted. FIRE is the only key that does anything, and it
 * returns to the trade canvas.
 */
public final class SubmitOrderSuccessCanvas extends Canvas
{
	private static GameState game;

	private static Image backgroundImage;
	private static Image messageImage;

	private static TradeCanvas returnCanvas;

	/**
	 * Initializes the canvas resources.
	 *
	 * @param parent
	 *            the parent midlet.
	 */
	public SubmitOrderSuccessCanvas(GameState parent, TradeCanvas returnCanvas)
	{
		game = parent;
		SubmitOrderSuccessCanvas.returnCanvas = returnCanvas;

		setFullScreenMode(true);
	}

	/**
	 * Loads the submit order images.
	 */
	public static void loadImages()
	{
		try
		{
			messageImage = Image
					.createImage("/menu/own sales/you-have-no-open-offers.png");
			backgroundImage = Image.createImage("/menu/stats/background2.png");
		}
		catch (Exception e)
		{
			System.err.println("Failed loading submit order success images!");
		}
	}

	/**
	 * Releases the submit order resources.
	 */
	private static void releaseImages()
	{
		messageImage = null;
		backgroundImage = null;

	}

	/**
	 * Checks if a menu button has been pressed.
	 *
	 * @param keyCode
	 *            the keypad action.
	 */
	public final void keyPressed(int keyCode)
	{
		int gameAction = getGameAction(keyCode);

		switch (gameAction)
		{
		case FIRE: // Fire simulates clicking on selected
			// menu row
			releaseImages();
			TradeCanvas.loadImages();
			GameState.display.setCurrent(returnCanvas);
			break;
		}

		repaint();
	}

	/**
	 * Renders the submit order success canvas.
	 *
	 * @param g
	 *            the graphics context that renders the canvas.
	 */
	public final void paint(Graphics g)
	{
		// Clear the device screen.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(messageImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
