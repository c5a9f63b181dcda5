package singleplayer.canvas;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multiapp.DelimitedTokenizer;
import singleplayer.GameState;

/**
 * Scrollable list of market offers, ten rows per page. All state is static, so constructing a new
 * instance resets paging and selection for the single shared screen.
 */
public final class BuyListCanvas extends Canvas
{
	private static GameState game;

	private static Vector items;

	private static Image youHaveImage;
	private static Image backgroundImage;
	private static Image borderImage;

	private static Image lastPageArrow;
	private static Image nextPageArrow;

	private static DelimitedTokenizer tokenizer;

	private static String frameIndex;

	private static int itemsPerPage = 10;
	private static int lastPage;
	private static int currentPage;
	private static int firstIndex;
	private static int endIndex;
	private static int remainder;

	private static int glassCount;
	private static int paperCount;
	private static int metalCount;

	private static int selectedRow;
	private static int selectedIndex;

	private static TradeCanvas returnCanvas;
	private static ConfirmBuyCanvas pendingCanvas;

	private static Sprite cancelSprite;
	private static Sprite sortSprite;

	private static boolean onCancelButton = false;

	/**
	 * Initializes the canvas resources.
	 *
	 * @param parent
	 *            the parent midlet.
	 */
	public BuyListCanvas(GameState parent, Vector items, TradeCanvas returnCanvas, String frameIndex)
	{
		game = parent;
		BuyListCanvas.items = items;
		BuyListCanvas.returnCanvas = returnCanvas;
		BuyListCanvas.frameIndex = frameIndex;

		setFullScreenMode(true);

		System.out.println("vectorSize = " + items.size());

		itemsPerPage = 10;
		// Example: 25 items give lastPage 2 and remainder 5, so there are three pages and the last
		// holds 5 rows. 20 items give 2 and remainder 0, which the decrement turns into 1. With no
		// items lastPage ends at -1.
		lastPage = items.size() / itemsPerPage;
		remainder = items.size() % itemsPerPage;

		if (remainder == 0)
			lastPage--;

		currentPage = 0;

		firstIndex = 0;
		endIndex = 0;

		selectedRow = 0;
	}

	/**
	 * Loads the buy list images.
	 */
	public static void loadImages()
	{
		try
		{
			youHaveImage = Image.createImage("/menu/trade/you-have.png");
			backgroundImage = Image.createImage("/menu/stats/background2.png");
			borderImage = Image.createImage("/menu/trade/the-blue-border.png");

			cancelSprite = new Sprite(Image.createImage("/menu/trade/cancel-item.png"), 70, 30);
			sortSprite = new Sprite(Image
					.createImage("/menu/trade/glass-paper-metal.png"), 85, 30);

			lastPageArrow = Image.createImage(
					"/menu/trade/last-page-arrow.png");
			nextPageArrow = Image.createImage(
					"/menu/trade/next-page-arrow.png");

		}
		catch (Exception e)
		{
			System.err.println("Failed loading test buy list canvas images!");
		}
	}

	/**
	 * Releases the buy list canvas resources.
	 */
	private static void releaseImages()
	{
		youHaveImage = null;
		backgroundImage = null;
		borderImage = null;

		cancelSprite = null;
		sortSprite = null;

		lastPageArrow = null;
		nextPageArrow = null;

		items = null;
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
		case UP: // Up selects previous menu row

			if (onCancelButton)
			{
				onCancelButton = false;
				// itemsPerPage is whatever the last paint left it at. On a short last page that is
				// the remainder, so this lands on the last filled row.
				selectedRow = itemsPerPage - 1;
				break;
			}

			if (selectedRow == 0)
			{
				onCancelButton = true;

				break;
			}

			if (selectedRow > 0)
				selectedRow--;

			break;
		case DOWN: // Down selects next menu row

			if (onCancelButton)
			{
				onCancelButton = false;
				selectedRow = 0;
				break;
			}

			// Moving past the last row of the page moves focus onto the cancel button.
			if (selectedRow < itemsPerPage - 1)
				selectedRow++;
			else
				onCancelButton = true;

			break;

		case LEFT:

			if (currentPage > 0)
			{
				currentPage--;
				selectedRow = 0;
			}

			break;

		case RIGHT:
			if (currentPage < lastPage)
			{
				currentPage++;
				selectedRow = 0;
			}

			break;

		case FIRE: // Fire simulates clicking on selected
			// menu row
			if (onCancelButton)
			{
				// The trade canvas draws from static images, so they are reloaded before it
				// becomes current.
				releaseImages();
				TradeCanvas.loadImages();
				GameState.display.setCurrent(returnCanvas);
				break;
			}

			tryBuy();

			break;
		}

		repaint();
	}

	/**
	 * Renders the buy list canvas.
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

		g.drawImage(youHaveImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		g.setColor(0x000000);

		g.drawString("" + GameState.glass, 91, 45, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + GameState.paper, 146, 45, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + GameState.metal, 202, 45, Graphics.TOP | Graphics.LEFT);

		drawItems(g);

		if (onCancelButton)
		{
			cancelSprite.setFrame(0);
			cancelSprite.setPosition(82, 298);
			cancelSprite.paint(g);
		}

		// frameIndex must be a numeric string, padding allowed, naming a frame of the 85x30 sort
		// sprite. Otherwise parseInt throws on every paint.
		sortSprite
				.setFrame(Integer.parseInt(frameIndex.trim()));
		sortSprite.setPosition(115, 7);
		sortSprite.paint(g);
	}

	/**
	 * Draws the buy list items.
	 *
	 * @param g
	 *            the graphics context that renders the canvas.
	 */
	private static void drawItems(Graphics g)
	{
		// Page offsets always use full pages of ten, because a previous paint may have shrunk
		// itemsPerPage to the remainder. Example: page 2 spans indices 20 to 29, and endIndex is
		// capped to the list size below.
		itemsPerPage = 10;
		firstIndex = currentPage * itemsPerPage;
		endIndex = (currentPage + 1) * itemsPerPage;

		if (currentPage == lastPage && remainder != 0)
			itemsPerPage = remainder;
		else
			itemsPerPage = 10;

		// tryBuy reads selectedIndex, so it reflects the row and page as of the last paint.
		selectedIndex = selectedRow + firstIndex;

		int drawY = 87;
		String itemName = "";

		g.drawString("" + (currentPage + 1), 196, 285, Graphics.LEFT | Graphics.TOP);
		g.drawString("" + (lastPage + 1), 223, 285, Graphics.LEFT | Graphics.TOP);

		if (lastPage != 0)
		{
			if (currentPage < lastPage)
				g.drawImage(nextPageArrow, 210, 298, Graphics.LEFT | Graphics.TOP);

			if (currentPage > 0)
				g.drawImage(lastPageArrow, 3, 298, Graphics.LEFT | Graphics.TOP);
		}

		if (endIndex > items.size())
			endIndex = items.size();

		if (!onCancelButton)
		{
			// The highlight sits 6 pixels above the row text. Row n has its border at 81 + 20n and
			// its text at 87 + 20n.
			g.drawImage(borderImage, 0, 81 + (selectedRow * 20),
					Graphics.LEFT | Graphics.TOP);
		}

		for (int i = firstIndex; i < endIndex; i++)
		{
			// Each entry is "name,glass,paper,metal". A leading "null" on the name is stripped
			// before drawing.
			tokenizer = new DelimitedTokenizer((String) items.elementAt(i), ",");

			while (tokenizer.hasMoreTokens())
			{
				itemName = tokenizer.nextToken();

				if (itemName.startsWith("null"))
				{
					itemName = itemName.substring(4);
				}

				glassCount = Integer.parseInt(tokenizer.nextToken());
				paperCount = Integer.parseInt(tokenizer.nextToken());
				metalCount = Integer.parseInt(tokenizer.nextToken());
			}

			g.setColor(0x000000);

			g.drawString(itemName, 7, drawY, Graphics.LEFT | Graphics.TOP);

			// Positive amounts are drawn green; zero and negative amounts are drawn red.
			if (glassCount > 0)
				g.setColor(0x336402);
			else
				g.setColor(0xFF0000);

			g.drawString("" + glassCount, 84, drawY, Graphics.LEFT | Graphics.TOP);

			if (paperCount > 0)
				g.setColor(0x336402);
			else
				g.setColor(0xFF0000);

			g.drawString("" + paperCount, 139, drawY, Graphics.LEFT | Graphics.TOP);

			if (metalCount > 0)
				g.setColor(0x336402);
			else
				g.setColor(0xFF0000);

			g.drawString("" + metalCount, 195, drawY, Graphics.LEFT | Graphics.TOP);

			itemName = "";
			drawY += 20;
		}
	}

	/**
	 * Attempts to buy from market.
	 */
	private void tryBuy()
	{
		// The first token is the seller. The remaining three are signed amounts in the order
		// glass, paper, metal.
		DelimitedTokenizer tokenizer = new DelimitedTokenizer((String) items
				.elementAt(selectedIndex), ",");

		String sellerName = tokenizer.nextToken().trim();

		if (sellerName.equalsIgnoreCase(GameState.playerName))
		{
			Alert alert = new Alert("Error", "You can't buy your own sales",
					null, AlertType.INFO);

			alert.setTimeout(Alert.FOREVER);

			GameState.display.setCurrent(alert);

			return;
		}

		String glassString = tokenizer.nextToken().trim();
		String paperString = tokenizer.nextToken().trim();
		String metalString = tokenizer.nextToken().trim();

		// Offer amounts are added to the player's stock, so a negative amount is a cost. Example:
		// 5 glass against an offer of -8 gives -3, which is refused.
		int totalGlass = GameState.glass + Integer.parseInt(glassString);
		int totalMetal = GameState.metal + Integer.parseInt(metalString);
		int totalPaper = GameState.paper + Integer.parseInt(paperString);

		if (totalGlass < 0 || totalMetal < 0 || totalPaper < 0)
		{
			Alert alert = new Alert("Error",
					"You can't buy more than what you could afford", null, AlertType.INFO);

			alert.setTimeout(Alert.FOREVER);

			GameState.display.setCurrent(alert);

			return;
		}

		// Refused here only when all three amounts are negative.
		if (!(Integer.parseInt(glassString) >= 0) && !(Integer.parseInt(metalString) >= 0)
				&& !(Integer.parseInt(paperString) >= 0))
		{
			Alert alert = new Alert("Error",
					"You can't buy more than what you could afford", null, AlertType.INFO);

			alert.setTimeout(Alert.FOREVER);

			GameState.display.setCurrent(alert);

			return;
		}

		pendingCanvas = new ConfirmBuyCanvas(returnCanvas, game, sellerName,
				Integer.parseInt(glassString), Integer.parseInt(paperString),
				Integer.parseInt(metalString));

		// This screen's images are dropped before the confirm screen loads its own.
		releaseImages();
		ConfirmBuyCanvas.loadImages();

		GameState.display.setCurrent(pendingCanvas);
	}
}
