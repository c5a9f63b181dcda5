/*
 * Offers three account options: delete the account, reset it, or go back to the stats screen, with
 * delete and reset each guarded by a confirmation. confirmMode drives both key handling and
 * drawing: 0 is the three-item menu, 1 the delete confirmation and 2 the reset confirmation.
 * Confirming starts an HTTP request on a new thread while the store canvas is shown. Once the
 * reply has been read, the main canvas comes up and confirmMode returns to 0; on an exception an
 * error is shown over this canvas. The reply text is only printed and never checked.
 */
package singleplayer.canvas.menu;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import singleplayer.GameState;
import singleplayer.canvas.StatsCanvas;
import singleplayer.canvas.TradeLoadCanvas;

public final class AccountOptionsCanvas extends Canvas {
	private static GameState game;
	private static Image backgroundImage;
	private static Image confirmImage;
	private static Image titleImage;
	private static Sprite optionsSprite;
	private static Sprite confirmSprite;
	private static Sprite menuSprite;
	private static Sprite menuSprite2;
	private static Sprite menuSprite3;
	/**
	 * Highlight Y positions for menu items 0, 1 and 2; they are used only in mode 0, where
	 * selectedOption covers all three.
	 */
	private static int[] optionY = {63, 93, 279};
	private static int confirmMode = 0;
	private static int selectedOption;

	public AccountOptionsCanvas(GameState gameState) {
		game = gameState;
		this.setFullScreenMode(true);
	}

	public static void loadImages() {
		try {
			backgroundImage = Image.createImage("/menu/stats/background2.png");
			confirmImage = Image.createImage("/menu/account/are-u-sure.png");
			titleImage = Image.createImage("/menu/account/accout-options-title.png");
			optionsSprite = new Sprite(Image.createImage("/menu/account/account-options-items.png"), 145, 30);
			confirmSprite = new Sprite(Image.createImage("/menu/account/delete-reset-city.png"), 150, 30);
			menuSprite = new Sprite(Image.createImage("/menu/account/delete-reset-back.png"), 145, 30);
			menuSprite2 = new Sprite(Image.createImage("/menu/account/delete-reset-back.png"), 145, 30);
			menuSprite3 = new Sprite(Image.createImage("/menu/account/delete-reset-back.png"), 145, 30);
		} catch (Exception e) {
			System.err.println("Failed loading account images!");
		}

	}

	private static void clearImages() {
		backgroundImage = null;
		confirmImage = null;
		titleImage = null;
		optionsSprite = null;
		confirmSprite = null;
		menuSprite = null;
		menuSprite2 = null;
		menuSprite3 = null;
		System.gc();
	}

	public final void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
			case UP:
				// In mode 0 the highlight wraps over three items; in the confirmation modes it
				// wraps over two, where 0 confirms and 1 cancels.
				switch (confirmMode) {
					case 0:
						if (--selectedOption < 0) {
							selectedOption = 2;
						}
						break;
					default:
						if (--selectedOption < 0) {
							selectedOption = 1;
						}
						break;
				}
				break;
			case DOWN:
				switch (confirmMode) {
					case 0:
						if (++selectedOption > 2) {
							selectedOption = 0;
						}
						break;
					default:
						if (++selectedOption > 1) {
							selectedOption = 0;
						}
						break;
				}
				break;
			case FIRE:
				switch (confirmMode) {
					case 0:
						// Items 0 and 1 only open a confirmation; nothing is sent until FIRE is
						// pressed on choice 0 there.
						switch (selectedOption) {
							case 0:
								confirmMode = 1;
								break;
							case 1:
								confirmMode = 2;
								break;
							case 2:
								clearImages();
								StatsCanvas.loadImages();
								GameState.display.setCurrent(GameState.statsCanvas);
						}
						break;
					case 1:
						switch (selectedOption) {
							case 0:
								System.out.println("delete account!!");
								this.startDelete();
								break;
							case 1:
								confirmMode = 0;
						}
						break;
					case 2:
						switch (selectedOption) {
							case 0:
								System.out.println("reset account!!");
								this.startReset();
								break;
							case 1:
								confirmMode = 0;
						}
						break;
					default:
						break;
				}
				// Every FIRE moves the highlight back to the first item, so a confirmation always
				// opens on choice 0 and a cancelled one returns to menu item 0.
				selectedOption = 0;
				break;
		}

		this.repaint();
	}

	private void startReset() {
		// If the request throws, the error appears over this canvas with confirmMode still at 2,
		// so the reset confirmation is shown again.
		GameState.storeCanvas.loadImages();
		GameState.display.setCurrent(GameState.storeCanvas);
		(new Runnable() {
			public final void start() {
				new Thread(this).start();
			}

			public final void run() {
				System.out.println("Run delete thread????");
				HttpConnection connection = null;

				try {
					connection = (HttpConnection) Connector.open("http://game-server.example/resetAccount.php?username=" + LevelView.encodeParam(GameState.playerName));
					DataInputStream stream = connection.openDataInputStream();
					StringBuffer response = new StringBuffer();

					int read;
					while ((read = stream.read()) != -1) {
						response.append((char) read);
					}

					// Any reply that can be read to its end counts as done, and the main canvas is
					// shown whatever text the server returned.
					leaveAfterReset();
					System.out.println("read from servlet " + response.toString());
					stream.close();
					connection.close();
				} catch (Exception e) {
					System.err.print(e);
					GameState.showError("Connection failed", AccountOptionsCanvas.this);
				}

			}
		}).start();
	}

	private void startDelete() {
		GameState.storeCanvas.loadImages();
		GameState.display.setCurrent(GameState.storeCanvas);
		(new Runnable() {
			public final void start() {
				new Thread(this).start();
			}

			public final void run() {
				System.out.println("Run delete thread????");
				HttpConnection connection = null;

				try {
					connection = (HttpConnection) Connector.open("http://game-server.example/deleteAccount.php?username=" + LevelView.encodeParam(GameState.playerName));
					DataInputStream stream = connection.openDataInputStream();
					StringBuffer response = new StringBuffer();

					int read;
					while ((read = stream.read()) != -1) {
						response.append((char) read);
					}

					leaveAfterDelete();
					System.out.println("read from servlet " + response.toString());
					stream.close();
					connection.close();
				} catch (Exception e) {
					System.err.print(e);
					// On failure confirmMode stays at 1, so the delete confirmation reappears
					// behind the error.
					GameState.showError("Connection failed", AccountOptionsCanvas.this);
				}

			}
		}).start();
	}

	/**
	 * leaveAfterDelete and leaveAfterReset take the same steps; resetting confirmMode makes a
	 * later visit open on the menu.
	 */
	private static void leaveAfterDelete() {
		confirmMode = 0;
		GameState.mainCanvas.loadImages();
		GameState.display.setCurrent(GameState.mainCanvas);
		TradeLoadCanvas.releaseImages();
	}

	private static void leaveAfterReset() {
		confirmMode = 0;
		GameState.mainCanvas.loadImages();
		GameState.display.setCurrent(GameState.mainCanvas);
		TradeLoadCanvas.releaseImages();
	}

	public final void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(titleImage, 3, 10, Graphics.TOP | Graphics.LEFT);
		// The three menu items are frames 0, 1 and 2 of one strip, each held in its own Sprite so
		// all three can sit at different Y positions at once.
		menuSprite.setFrame(0);
		menuSprite2.setFrame(1);
		menuSprite3.setFrame(2);
		menuSprite.setPosition(42, 63);
		menuSprite2.setPosition(42, 93);
		menuSprite3.setPosition(42, 279);
		menuSprite.paint(g);
		menuSprite2.paint(g);
		menuSprite3.paint(g);
		// optionsSprite draws the highlight: frames 0, 1 and 4 for the three menu items, and
		// frames 2 and 3 at Y 208 and 228 for the two confirmation choices.
		if (confirmMode != 1 && confirmMode != 2) {
			switch (selectedOption) {
				case 0:
					optionsSprite.setFrame(0);
					break;
				case 1:
					optionsSprite.setFrame(1);
					break;
				case 2:
					optionsSprite.setFrame(4);
			}

			optionsSprite.setPosition(42, optionY[selectedOption]);
			optionsSprite.paint(g);
		} else {
			// In a confirmation mode the prompt is drawn over the menu, and confirmSprite frame 0
			// or 1 shows whether delete or reset is being confirmed.
			g.drawImage(confirmImage, 0, 128, Graphics.TOP | Graphics.LEFT);
			if (confirmMode == 1) {
				confirmSprite.setFrame(0);
			} else {
				confirmSprite.setFrame(1);
			}

			confirmSprite.setPosition(44, 152);
			confirmSprite.paint(g);
			switch (selectedOption) {
				case 0:
					optionsSprite.setFrame(2);
					optionsSprite.setPosition(42, 208);
					break;
				case 1:
					optionsSprite.setFrame(3);
					optionsSprite.setPosition(42, 228);
					break;
			}

			optionsSprite.paint(g);
		}

	}
}
