/*
 * Lets the player review a trade in which one resource (glass, paper or metal) is sold for the
 * other two, then either submit it or go back. The constructor decides from the sold type which
 * count and icon go in the top row and which two follow; loadImages reads those icon paths, so it
 * must run after the constructor. Submitting deducts the sold amount locally at once, shows the
 * store canvas and posts the sale on a new thread. A reply of "1" leads to a player update and the
 * success canvas; any other reply or an exception returns the sold amount and shows a message over
 * the trade canvas.
 */
package singleplayer.canvas;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import singleplayer.GameState;
import singleplayer.canvas.menu.LevelView;

public final class SellConfirmCanvas extends Canvas {
	private static GameState game;
	private static int selectedIndex;
	private static Image reviewSaleImage;
	private static Image backgroundImage;
	private static Image primaryIcon;
	private static Image secondaryIcon;
	private static Image tertiaryIcon;
	/**
	 * Y positions of the highlight sprite for the two choices, submit (index 0) and back (index
	 * 1).
	 */
	private static int[] rowY = {255, 273};
	private static Sprite purchaseItems;
	private static int glassAmount;
	private static int paperAmount;
	private static int metalAmount;
	private static String itemType;
	private static String sellType;
	private static String primaryIconPath;
	private static String secondaryIconPath;
	private static String tertiaryIconPath;
	private static int primaryCount;
	private static int secondaryCount;
	private static int tertiaryCount;
	private static int primaryIconY;
	private static int secondaryIconY;
	private static int tertiaryIconY;
	private static int iconX = 119;
	private static TradeCanvas previousCanvas;
	private static SuccessCanvas tradeCanvas;

	public SellConfirmCanvas(TradeCanvas previous, GameState gameState, int glass, int paper, int metal, String type) {
		game = gameState;
		glassAmount = glass;
		paperAmount = paper;
		metalAmount = metal;
		itemType = type;
		previousCanvas = previous;
		// The success screen is built once per confirmation and is shown by returnToMenu only
		// after the server accepts the sale.
		tradeCanvas = new SuccessCanvas(gameState, previous, 1);
		// Each branch puts the sold resource first and fixes the Y position of each icon; a type
		// other than the three leaves the static fields as an earlier instance set them.
		if (type.equals("Glass")) {
			primaryCount = glass;
			secondaryCount = paper;
			tertiaryCount = metal;
			primaryIconPath = "/menu/trade/glass-icon.png";
			secondaryIconPath = "/menu/trade/paper-icon.png";
			tertiaryIconPath = "/menu/trade/metal-icon.png";
			primaryIconY = 37;
			secondaryIconY = 82;
			tertiaryIconY = 110;
			System.out.println("saleGlass = " + (-glass));
		} else if (type.equals("Paper")) {
			primaryCount = paper;
			secondaryCount = glass;
			tertiaryCount = metal;
			primaryIconPath = "/menu/trade/paper-icon.png";
			secondaryIconPath = "/menu/trade/glass-icon.png";
			tertiaryIconPath = "/menu/trade/metal-icon.png";
			primaryIconY = 39;
			secondaryIconY = 80;
			tertiaryIconY = 110;
		} else if (type.equals("Metal")) {
			primaryCount = metal;
			secondaryCount = glass;
			tertiaryCount = paper;
			primaryIconPath = "/menu/trade/metal-icon.png";
			secondaryIconPath = "/menu/trade/glass-icon.png";
			tertiaryIconPath = "/menu/trade/paper-icon.png";
			primaryIconY = 40;
			secondaryIconY = 80;
			tertiaryIconY = 109;
		}

		this.setFullScreenMode(true);
	}

	public static void loadImages() {
		try {
			reviewSaleImage = Image.createImage("/menu/trade/review-sale.png");
			backgroundImage = Image.createImage("/menu/stats/background2.png");
			// The strip is cut into 85x30 frames: frame 0 highlights submit and frame 1 highlights
			// back, as paint selects.
			purchaseItems = new Sprite(Image.createImage("/menu/trade/review-purchase-items.png"), 85, 30);
			// These three paths are set by the constructor, so it has to run before this method.
			primaryIcon = Image.createImage(primaryIconPath);
			secondaryIcon = Image.createImage(secondaryIconPath);
			tertiaryIcon = Image.createImage(tertiaryIconPath);
		} catch (Exception e) {
			System.err.println("Failed loading confirm buy images!");
		}

	}

	private static void clearImages() {
		reviewSaleImage = null;
		backgroundImage = null;
		purchaseItems = null;
		primaryIcon = null;
		secondaryIcon = null;
		tertiaryIcon = null;
	}

	private void submitSale() {
		System.out.println("gpm " + glassAmount + " " + paperAmount + " " + metalAmount);
		// the sold resource keeps its amount, the two received resources are sent negated
		if (itemType.equals("Glass")) {
			// sellType "0", "1" or "2" tells the server which of glass, paper or metal is sold.
			// Example: selling glass with glass=10, paper=3, metal=2 sends
			// glass=10&paper=-3&metal=-2, and GameState.glass drops by 10 before any reply
			// arrives.
			sellType = "0";
			metalAmount = -metalAmount;
			paperAmount = -paperAmount;
			GameState.glass -= glassAmount;
		} else if (itemType.equals("Paper")) {
			sellType = "1";
			metalAmount = -metalAmount;
			glassAmount = -glassAmount;
			GameState.paper -= paperAmount;
		} else if (itemType.equals("Metal")) {
			sellType = "2";
			paperAmount = -paperAmount;
			glassAmount = -glassAmount;
			GameState.metal -= metalAmount;
		}

		// The store canvas becomes current while the request runs, so key presses no longer reach
		// this screen during it.
		GameState.storeCanvas.loadImages();
		GameState.display.setCurrent(GameState.storeCanvas);
		(new Runnable() {
			public final void start() {
				new Thread(this).start();
			}

			public final void run() {
				System.out.println("Run sell thread????");
				HttpConnection connection = null;
				DataInputStream stream = null;

				try {
					// The player name goes through LevelView.encodeParam, while the amounts, two
					// of them now negative, are appended as plain integers.
					connection = (HttpConnection) Connector.open("http://game-server.example/sellTrade.php?username=" + LevelView.encodeParam(GameState.playerName) + "&sellType=" + sellType + "&glass=" + glassAmount + "&paper=" + paperAmount + "&metal=" + metalAmount);
					stream = connection.openDataInputStream();
					StringBuffer response = new StringBuffer();

					int read;
					// Reads the whole reply one byte at a time, taking each byte as one char.
					while ((read = stream.read()) != -1) {
						response.append((char) read);
					}

					// Only a reply that is exactly "1" after trimming counts as success: "1\n"
					// passes, while "0" or an empty reply goes to the else branch.
					if (response.toString().trim().equals("1")) {
						// After success the local totals, which already have the sold amount
						// deducted, are pushed to the server together with population and
						// pollution.
						HttpConnection updateConnection = (HttpConnection) Connector.open("http://game-server.example/updatePlayer.php?username=" + LevelView.encodeParam(GameState.playerName) + "&glass=" + GameState.glass + "&paper=" + GameState.paper + "&metal=" + GameState.metal + "&population=" + GameState.population + "&pollution=" + GameState.pollution);
						GameState.close(updateConnection.openDataInputStream(), updateConnection);
						System.out.println("Updated the player after posting his sales record");
						returnToMenu();
						stream.close();
						connection.close();
					} else {
						// giveBack adds back only the sold resource, whose amount was not negated
						// in submitSale, so the totals return to their values before the
						// deduction.
						giveBack();
						Alert alert = new Alert("Sold fail", "I dont know why it doesnt work", null, AlertType.INFO);
						GameState.showAlert(alert, previousCanvas);
					}

					stream.close();
					connection.close();
				} catch (Exception e) {
					System.err.print(e);
					// Either stream or connection may still be null here if the failure came
					// before they were opened.
					GameState.close(stream, connection);
					giveBack();
					GameState.showError("Connection failed", previousCanvas);
				}

			}
		}).start();
	}

	public final void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
			case UP:
				// The two choices wrap: UP from submit reaches back, and DOWN from back reaches
				// submit.
				if (--selectedIndex < 0) {
					selectedIndex = 1;
				}
				break;
			case DOWN:
				if (++selectedIndex > 1) {
					selectedIndex = 0;
				}
				break;
			case FIRE:
				// selectedIndex returns to 0 after each FIRE; case 1 falls through to default,
				// which resets it as well.
				switch (selectedIndex) {
					case 0:
						this.submitSale();
						selectedIndex = 0;
						break;
					case 1:
						// Leaving without selling frees this screen's images and reloads the trade
						// canvas's images before showing it again; no totals change.
						clearImages();
						TradeCanvas.loadImages();
						GameState.display.setCurrent(previousCanvas);
						selectedIndex = 0;
					default:
						selectedIndex = 0;
						break;
				}
		}

		this.repaint();
	}

	// The sale did not go through: the sold resource comes back and the market shows again
	private void giveBack() {
		// Only the sold resource is adjusted, because the two received resources were never added
		// locally.
		if (itemType.equals("Glass")) {
			GameState.glass += glassAmount;
		} else if (itemType.equals("Paper")) {
			GameState.paper += paperAmount;
		} else if (itemType.equals("Metal")) {
			GameState.metal += metalAmount;
		}
		clearImages();
		TradeCanvas.loadImages();
	}

	/**
	 * Runs once the server has accepted the sale: it frees this screen, loads and shows the
	 * success canvas built in the constructor, then has TradeLoadCanvas release its images.
	 */
	private void returnToMenu() {
		clearImages();
		SuccessCanvas.loadImages();
		GameState.display.setCurrent(tradeCanvas);
		TradeLoadCanvas.releaseImages();
	}

	public final void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(reviewSaleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(primaryIcon, iconX, primaryIconY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(secondaryIcon, iconX, secondaryIconY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(tertiaryIcon, iconX, tertiaryIconY, Graphics.TOP | Graphics.LEFT);
		g.setColor(255, 0, 0);
		g.drawString("" + primaryCount, 95, 41, Graphics.TOP | Graphics.LEFT);
		g.setColor(51, 100, 2);
		g.drawString("" + secondaryCount, 95, 86, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + tertiaryCount, 95, 112, Graphics.TOP | Graphics.LEFT);
		g.setColor(0, 0, 0);
		// The first number row shows the current totals in the order glass, paper, metal.
		g.drawString("" + GameState.glass, 53, 176, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + GameState.paper, 115, 176, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + GameState.metal, 175, 176, Graphics.TOP | Graphics.LEFT);
		// The second row previews the totals after the trade: the sold resource minus its amount,
		// each received resource plus its amount. Example: selling 10 glass from 50 while
		// receiving 4 paper on a total of 20 shows 40 and 24.
		if (itemType.equals("Glass")) {
			g.drawString("" + (GameState.glass - glassAmount), 53, 219, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString("" + (GameState.glass + glassAmount), 53, 219, Graphics.TOP | Graphics.LEFT);
		}

		if (itemType.equals("Paper")) {
			g.drawString("" + (GameState.paper - paperAmount), 115, 219, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString("" + (GameState.paper + paperAmount), 115, 219, Graphics.TOP | Graphics.LEFT);
		}

		if (itemType.equals("Metal")) {
			g.drawString("" + (GameState.metal - metalAmount), 175, 219, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString("" + (GameState.metal + metalAmount), 175, 219, Graphics.TOP | Graphics.LEFT);
		}

		// Frame 0 is used when submit is highlighted and frame 1 when back is.
		if (selectedIndex < 1) {
			purchaseItems.setFrame(0);
		} else {
			purchaseItems.setFrame(1);
		}

		purchaseItems.setPosition(78, rowY[selectedIndex]);
		purchaseItems.paint(g);
	}
}
