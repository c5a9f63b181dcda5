/*
 * Shows a review screen for one of the player's own open sale offers and lets the player either
 * cancel it on the server or go back to the open-offers list. The constructor picks the sold
 * resource from the first positive amount among glass, paper and metal. That choice fixes the type
 * code sent to the server, the amount shown and the order of the icons. loadImages must run after
 * construction, because it loads the icons from paths the constructor sets. All state is static,
 * so a new instance overwrites what the previous one held.
 */
package singleplayer.canvas;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import singleplayer.GameState;
import singleplayer.canvas.menu.LevelView;

public final class ConfirmBuyCanvas2 extends Canvas
{
	/**
	 * Kept only to hand on to OrderSuccessCanvas when the server accepts the cancel request.
	 */
	private static GameState game;

	/**
	 * Selected row: 0 is cancel and 1 is back. It indexes rowOffsets, so keyPressed keeps it
	 * within 0..1. Being static, it survives between instances, and each FIRE resets it to 0.
	 */
	private static int focusIndex;

	private static Image reviewImage;
	private static Image backgroundImage;

	private static Image iconOne;
	private static Image iconTwo;
	private static Image iconThree;

	/**
	 * Y positions of the highlight sprite for row 0 and row 1.
	 */
	private static int[] rowOffsets = { 255, 273 };

	private static Sprite reviewSprite;

	private static String iconOnePath;
	private static String iconTwoPath;
	private static String iconThreePath;

	private static String saleDate;
	private static String sellId;
	private static String saleType;

	/**
	 * Amount of the sold resource; completeSale adds it back to the matching stock.
	 */
	private static int saleAmount;

	/**
	 * These hold the negated amounts of the two resources that were not sold, in the order of
	 * iconTwo and iconThree, not always glass and paper. For example, salePaper 4, saleGlass -3
	 * and saleMetal -2 give glassCount 3 and paperCount 2.
	 */
	private static int glassCount;
	private static int paperCount;

	private static int iconOneY;
	private static int iconTwoY;
	private static int iconThreeY;

	private static int iconX = 119;

	private static OpenOffersCanvas previousCanvas;

	private static CancelTask cancelTask;

	private static OrderSuccessCanvas resultCanvas;

	private static TradeCanvas returnCanvas;

	public ConfirmBuyCanvas2(GameState parent, OpenOffersCanvas previousCanvas,
			int saleGlass, int salePaper, int saleMetal, String saleDate, String sellId,
			TradeCanvas returnCanvas)
	{
		game = parent;
		ConfirmBuyCanvas2.previousCanvas = previousCanvas;
		ConfirmBuyCanvas2.saleDate = saleDate;
		ConfirmBuyCanvas2.sellId = sellId;
		ConfirmBuyCanvas2.returnCanvas = returnCanvas;

		// Only the first positive amount in glass, paper, metal order is used. If none is
		// positive, saleType, the amounts and the icon paths keep whatever an earlier instance
		// left.
		if (saleGlass > 0)
		{
			// The code "0", "1" or "2" goes into the cancel URL, and completeSale reads it again
			// to choose which stock to credit.
			saleType = "0";
			saleAmount = saleGlass;
			glassCount = -salePaper;
			paperCount = -saleMetal;

			iconOnePath = "/menu/trade/glass-icon.png";
			iconTwoPath = "/menu/trade/paper-icon.png";
			iconThreePath = "/menu/trade/metal-icon.png";

			// Each branch places its icons at slightly different Y values, while paint draws the
			// numbers at fixed Y 54, 106 and 134.
			iconOneY = 51;
			iconTwoY = 108;
			iconThreeY = 135;

			System.out.println("saleGlass = " + saleGlass);
		}
		else if (salePaper > 0)
		{
			saleType = "1";
			saleAmount = salePaper;
			glassCount = -saleGlass;
			paperCount = -saleMetal;

			iconOnePath = "/menu/trade/paper-icon.png";
			iconTwoPath = "/menu/trade/glass-icon.png";
			iconThreePath = "/menu/trade/metal-icon.png";

			iconOneY = 53;
			iconTwoY = 106;
			iconThreeY = 135;
		}
		else if (saleMetal > 0)
		{
			saleType = "2";
			saleAmount = saleMetal;
			glassCount = -saleGlass;
			paperCount = -salePaper;

			iconOnePath = "/menu/trade/metal-icon.png";
			iconTwoPath = "/menu/trade/glass-icon.png";
			iconThreePath = "/menu/trade/paper-icon.png";

			iconOneY = 54;
			iconTwoY = 106;
			iconThreeY = 134;
		}

		setFullScreenMode(true);
	}

	/**
	 * Loads the confirm buy images.
	 */
	public static void loadImages()
	{
		try
		{
			// Any failing image skips the loads after it, and the catch only logs the error.
			reviewImage = Image.createImage("/menu/own sales/review-sale-2.png");
			backgroundImage = Image.createImage("/menu/stats/background2.png");

			reviewSprite = new Sprite(Image
					.createImage("/menu/own sales/review-sale-2-items.png"), 120, 30);

			// The paths come from the constructor, so this must follow construction of an
			// instance.
			iconOne = Image.createImage(iconOnePath);
			iconTwo = Image.createImage(iconTwoPath);
			iconThree = Image.createImage(iconThreePath);
		}
		catch (Exception e)
		{
			System.err.println("Failed loading confirm buy images!");
		}
	}

	/**
	 * Releases the confirm buy resources.
	 */
	private static void releaseImages()
	{
		// Dropping the references lets the images be garbage collected. It is called before
		// leaving this screen, both from keyPressed and from the cancel thread.
		reviewImage = null;
		backgroundImage = null;

		reviewSprite = null;

		iconOne = null;
		iconTwo = null;
		iconThree = null;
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
		// UP wraps from row 0 to row 1.
		case UP: // Up selects previous menu row

			focusIndex--;

			if (focusIndex < 0)
				focusIndex = 1;
			break;
		case DOWN: // Down selects next menu row

			// DOWN wraps from row 1 back to row 0.
			focusIndex++;

			if (focusIndex > 1)
			{
				focusIndex = 0;
				break;
			}
			break;
		case FIRE: // Fire simulates clicking on selected
			// menu row

			switch (focusIndex)
			{
			case 0:
				startCancel();
				focusIndex = 0;
				break;
			case 1:
				releaseImages();
				// releaseImages frees only this screen's images, so the open-offers images are
				// loaded again before that screen is shown.
				OpenOffersCanvas.loadImages();
				GameState.display.setCurrent(previousCanvas);
				focusIndex = 0;
				break;
			default:
				focusIndex = 0;
				break;
			}

			break;
		}

		// Runs after every key, including one that has just switched to another screen.
		repaint();
	}

	/**
	 * Cancels the sale on the server in a background thread.
	 */
	private void startCancel()
	{
		// The store canvas is shown while the request runs, so this screen is no longer visible
		// when the thread finishes.
		GameState.storeCanvas.loadImages();
		GameState.display.setCurrent(GameState.storeCanvas);

		cancelTask = new CancelTask();

		// The request runs on its own thread so keyPressed returns without waiting on network I/O.
		cancelTask.start();
	}

	/**
	 * Sends the cancel request and completes the sale once the server accepts it.
	 */
	private final class CancelTask implements Runnable
	{
		public void start()
		{
			new Thread(this).start();
		}

		public void run()
		{
			System.out.println("Run cancel thread????");

			HttpConnection httpConnection = null;

			DataInputStream input = null;

			try
			{
				// sellId and saleType are appended as they are; only the player name passes
				// through LevelView.encodeParam.
				String url = "http://game.example/cancelSale.php?sellid="
						+ sellId + "&username="
						+ LevelView.encodeParam(GameState.playerName) + "&type="
						+ saleType;

				System.out.println("send to server : " + url);

				httpConnection = (HttpConnection) Connector.open(url);

				input = httpConnection.openDataInputStream();

				StringBuffer buffer = new StringBuffer();
				int ch;

				// Reads the whole body one byte at a time, turning each byte into a char.
				while ((ch = input.read()) != -1)
					buffer.append((char) ch);

				// Only a body that is exactly "1" after trimming counts as accepted. Any other
				// reply, including an empty one, shows the error and returns to returnCanvas.
				if (buffer.toString().trim().equals("1"))
					completeSale();
				else
				{
					// refused: the offer is no longer open
					releaseImages();
					TradeCanvas.loadImages();
					GameState.showError("The offer could not be cancelled", returnCanvas);
				}

				input.close();
				httpConnection.close();
			}
			catch (Exception ex)
			{
				System.err.print(ex);
				// On any exception, the streams are closed through GameState.close and the error
				// returns the player to this review screen.
				GameState.close(input, httpConnection);
				GameState.showError("Connection failed", ConfirmBuyCanvas2.this);
			}
		}
	}

	/**
	 * Renders the confirm buy canvas.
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
		g.drawImage(reviewImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		// All three icons share the fixed x of 119.
		g.drawImage(iconOne, iconX, iconOneY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(iconTwo, iconX, iconTwoY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(iconThree, iconX, iconThreeY, Graphics.TOP | Graphics.LEFT);

		g.setColor(0x000000);

		g.drawString("" + saleAmount, 102, 54, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + glassCount, 102, 106, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + paperCount, 102, 134, Graphics.TOP | Graphics.LEFT);

		// Slices the date as YYYY-MM-DD, with the year at 0..3, the month at 5..6 and the day at
		// 8..9, and prints it as MM/DD/YYYY. A string shorter than ten characters makes substring
		// throw.
		g.drawString(saleDate.substring(5, 7) + "/" + saleDate.substring(8, 10)
				+ "/" + saleDate.substring(0, 4), 75, 195,
				Graphics.TOP | Graphics.LEFT);

		// Frame 0 highlights the cancel row and frame 1 the back row.
		if (focusIndex < 1)
			reviewSprite.setFrame(0);
		else
			reviewSprite.setFrame(1);

		reviewSprite.setPosition(63, rowOffsets[focusIndex]);
		reviewSprite.paint(g);
	}

	/**
	 * Completes the sale.
	 */
	private void completeSale()
	{
		releaseImages();

		// Credits the stock chosen by the type code set in the constructor.
		if (saleType.equals("0"))
			GameState.glass += saleAmount;
		else if (saleType.equals("1"))
			GameState.paper += saleAmount;
		else if (saleType.equals("2"))
			GameState.metal += saleAmount;

		// The success screen is given returnCanvas as its way back.
		resultCanvas = new OrderSuccessCanvas(game, returnCanvas);
		OrderSuccessCanvas.loadImages();
		GameState.display.setCurrent(resultCanvas);

		// Also drops TradeLoadCanvas's loading and background images.
		TradeLoadCanvas.releaseImages();
	}
}
