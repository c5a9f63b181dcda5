/*
 * Shows a ranking list built from a vector of comma-separated name and score strings, and returns
 * to a RankCanvas2 screen on FIRE. paint draws the background and title, then drawRanking writes
 * one numbered row for each vector entry. The player's own row is drawn in a highlight colour.
 * loadImages must be called before the screen is shown, and FIRE releases these images and loads
 * RankCanvas2's before switching.
 */
package singleplayer.canvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multiapp.DelimitedTokenizer;
import singleplayer.GameState;

public final class RankCanvas extends Canvas
{
	private static GameState game;

	/**
	 * Each element is a String whose fields are a name followed by a score, separated by commas.
	 */
	private static Vector items;

	private static Image titleImage;
	private static Image backgroundImage;

	private static DelimitedTokenizer tokenizer;

	private static RankCanvas2 returnCanvas;

	public RankCanvas(GameState parent, Vector items, RankCanvas2 returnCanvas)
	{
		game = parent;
		RankCanvas.items = items;
		RankCanvas.returnCanvas = returnCanvas;

		setFullScreenMode(true);
	}

	public static void loadImages()
	{
		try
		{
			titleImage = Image
					.createImage("/menu/leader/top-population-ranking.png");
			backgroundImage = Image.createImage("/menu/stats/background2.png");
		}
		catch (Exception e)
		{
			System.err.println("Failed loading rank images!");
		}
	}

	private static void releaseImages()
	{
		titleImage = null;
		backgroundImage = null;
	}

	public final void keyPressed(int keyCode)
	{
		int gameAction = getGameAction(keyCode);

		switch (gameAction)
		{
		case FIRE: // Fire simulates clicking on selected
			// menu row
			releaseImages();
			RankCanvas2.loadImages();
			GameState.display.setCurrent(returnCanvas);
			break;
		}

		repaint();
	}

	public final void paint(Graphics g)
	{
		// Clear the device screen.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		drawRanking(g);
	}

	private static void drawRanking(Graphics g)
	{
		g.setColor(0x000000);

		int startY = 70;
		int posCount = 1;

		String varName = "";
		String varScore = "";

		float varSc = 0;

		// Rows start at y 70 and are spaced 20 pixels apart, with positions numbered from 1 in
		// vector order.
		for (int i = 0; i < items.size(); i++)
		{
			tokenizer = new DelimitedTokenizer((String) items.elementAt(i), ",");

			// If an entry holds more than one name and score pair, only the last pair is drawn.
			while (tokenizer.hasMoreTokens())
			{
				varName = tokenizer.nextToken();

				varSc = Float.parseFloat(tokenizer.nextToken());
				// Scales the score by 1000 and truncates it, so "0.1234" becomes 123.
				varScore = "" + (long) (1000f * varSc);
			}

			// The trimmed name is matched against the player name without regard to case.
			if (varName.trim().equalsIgnoreCase(GameState.playerName))
				g.setColor(0x336402);
			else
				g.setColor(0x000000);

			g.drawString("" + posCount, 12, startY, Graphics.LEFT | Graphics.TOP);
			g.drawString(varName, 63, startY, Graphics.LEFT | Graphics.TOP);
			g.drawString(varScore, 156, startY, Graphics.LEFT | Graphics.TOP);

			// Reset so that an entry with no tokens draws blank fields instead of the previous
			// row's values.
			varName = "";
			varScore = "";

			startY += 20;
			posCount++;
		}
	}
}
