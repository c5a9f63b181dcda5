/*
 * Shows a six-row purchase confirmation screen for one resource sell type. Rows 0 and 1 toggle the
 * own flag, rows 2 and 3 toggle the afford flag, row 4 sends the purchase and row 5 returns to the
 * trade screen. All state lives in static fields, so each new instance overwrites the previous
 * one's settings, and the constructor and loadImages must run before paint. Sending shows the
 * shared store canvas while a background thread sends the flags and the player's resource counts
 * to the server. The '|'-separated reply then goes to a list screen, or to an empty-list screen.
 */
package singleplayer.canvas;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multiapp.DelimitedTokenizer;
import singleplayer.GameState;
import singleplayer.canvas.menu.BuyListEmptyCanvas;
import singleplayer.canvas.menu.LevelView;

public final class BuyConfirmCanvas extends Canvas {
    private static GameState midlet;
    private static int selectedIndex;
    private static Image buyHeaderImage;
    private static Image backgroundImage;
    private static Image stickImage;
    private static String sellType;
    private static Sprite itemSprite;
    private static Sprite resourceSprite;
    private static boolean own;
    private static boolean afford;
    /**
     * Y position of the highlight sprite for each of the six rows, indexed by selectedIndex: 84
     * and 104 are the own rows, 184 and 204 the afford rows, 246 send and 266 back.
     */
    private static int[] rowYPositions = {84, 104, 184, 204, 246, 266};
    private static TradeCanvas returnScreen;
    private static BuyListCanvas resultScreen;
    private static Runnable buyThread;
    private static BuyListEmptyCanvas emptyScreen;

    /**
     * Resets both flags to true and puts the cursor on the send row (index 4), so each new
     * confirmation opens with send highlighted.
     */
    public BuyConfirmCanvas(TradeCanvas canvas, GameState midlet, String sell) {
        this.midlet = midlet;
        returnScreen = canvas;
        sellType = sell;
        own = true;
        afford = true;
        selectedIndex = 4;
        this.setFullScreenMode(true);
    }

    /**
     * Must be called before the screen is shown, because paint draws these fields directly; a
     * failed load only prints a message and leaves the later fields unassigned.
     */
    public static void loadImages() {
        try {
            buyHeaderImage = Image.createImage("/menu/trade/buy-metal-glass-paper.png");
            backgroundImage = Image.createImage("/menu/stats/background2.png");
            itemSprite = new Sprite(Image.createImage("/menu/trade/buy-metal-glass-paper-items.png"), 90, 30);
            resourceSprite = new Sprite(Image.createImage("/menu/trade/glass-paper-metal.png"), 85, 30);
            stickImage = Image.createImage("/menu/trade/stick.png");
        } catch (Exception e) {
            System.err.println("Failed loading confirm buy images!");
        }
    }

    private static void releaseImages() {
        buyHeaderImage = null;
        backgroundImage = null;
        itemSprite = null;
        resourceSprite = null;
        stickImage = null;
    }

    /**
     * UP and DOWN move the cursor over rows 0 to 5 with wraparound, e.g. UP from 0 goes to 5;
     * every key, handled or not, ends in a repaint.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                selectedIndex--;
                if (selectedIndex < 0)
                    selectedIndex = 5;
                break;

            case DOWN:
                selectedIndex++;
                if (selectedIndex > 5)
                    selectedIndex = 0;
                break;

            case FIRE:
                // Rows 0/1 set own to true/false and rows 2/3 set afford to true/false, so each
                // pair acts as a two-way choice; the flags are only read when row 4 sends.
                switch (selectedIndex) {
                    case 0:
                        own = true;
                        break;

                    case 1:
                        own = false;
                        break;

                    case 2:
                        afford = true;
                        break;

                    case 3:
                        afford = false;
                        break;

                    case 4:
                        sendBuy();
                        break;

                    case 5:
                        // Drops this screen's images and reloads the trade screen's before
                        // switching back to the trade canvas this screen was opened from.
                        releaseImages();
                        TradeCanvas.loadImages();
                        GameState.display.setCurrent(returnScreen);
                        break;
                }
                break;
        }
        repaint();
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buyHeaderImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 0);
        // Rows 0–1 use frames 0–1, rows 2–3 reuse frames 0–1, and rows 4–5 use frames 2–3; e.g.
        // the back row (5) shows frame 3 at y 266.
        if (selectedIndex < 2)
            itemSprite.setFrame(selectedIndex);
        else if (selectedIndex < 4)
            itemSprite.setFrame(selectedIndex - 2);
        else if (selectedIndex < 6)
            itemSprite.setFrame(selectedIndex - 2);
        else
            itemSprite.setFrame(selectedIndex - 6);
        itemSprite.setPosition(69, rowYPositions[selectedIndex]);
        itemSprite.paint(g);
        // sellType must be a numeric string that names a frame of the resource strip; otherwise
        // Integer.parseInt throws.
        resourceSprite.setFrame(Integer.parseInt(sellType));
        resourceSprite.setPosition(107, 10);
        resourceSprite.paint(g);
        drawSelectors(g);
    }

    /**
     * Switches to the shared store canvas and runs the request on a new thread, so the key handler
     * returns at once; showResult then picks the next screen from that thread.
     */
    private void sendBuy() {
        GameState.storeCanvas.loadImages();
        GameState.display.setCurrent(GameState.storeCanvas);
        buyThread = new Runnable() {
            public final void run() {
                System.out.println("Run buy thread????");
                StringBuffer outputString = new StringBuffer();
                try {
                    // The query carries the sell type, both flags as true/false text, the player's
                    // current glass, paper and metal, and the encoded player name.
                    String url = "http://game-server.example/buyTrade.php?selltype=" + sellType + "&own=" + own + "&afford=" + afford + "&glass=" + GameState.glass + "&paper=" + GameState.paper + "&metal=" + GameState.metal + "&username=" + LevelView.encodeParam(GameState.playerName);
                    HttpConnection c = (HttpConnection) Connector.open(url);
                    DataInputStream input = c.openDataInputStream();
                    int ch;
                    // Each byte becomes one char, so the reply is treated as single-byte text.
                    while ((ch = input.read()) != -1)
                        outputString.append((char) ch);
                    showResult(outputString.toString());
                    System.out.println("read from servlet " + outputString.toString());
                    input.close();
                    c.close();
                } catch (Exception e) {
                    System.err.print(e);
                    // Any failure, including an I/O error or an exception thrown inside
                    // showResult, shows an error whose return target is this confirmation screen.
                    GameState.showError("Connection failed", BuyConfirmCanvas.this);
                }
            }
        };
        (new Thread(buyThread)).start();
    }

    /**
     * The stick marks the active choice of each pair: y 78 or 97 for own true/false, and y 178 or
     * 197 for afford true/false.
     */
    private static void drawSelectors(Graphics g) {
        if (own)
            g.drawImage(stickImage, 76, 78, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(stickImage, 76, 97, Graphics.TOP | Graphics.LEFT);
        if (afford)
            g.drawImage(stickImage, 76, 178, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(stickImage, 76, 197, Graphics.TOP | Graphics.LEFT);
    }

    private void showResult(String s) {
        // Splits the reply on '|' into trimmed entries for BuyListCanvas; e.g. 'a | b' gives the
        // entries 'a' and 'b'.
        DelimitedTokenizer bRTokens = new DelimitedTokenizer(s, "|");
        Vector buyResultVector = new Vector();
        while (bRTokens.hasMoreTokens())
            buyResultVector.addElement(bRTokens.nextToken().trim());
        // A very short reply means there is nothing to list
        if (s.length() < 5) {
            // Builds the empty-list screen with this canvas as its parent, loads its images before
            // switching to it, and only then releases this screen's images.
            emptyScreen = new BuyListEmptyCanvas(midlet, this);
            BuyListEmptyCanvas.loadImages();
            GameState.display.setCurrent(emptyScreen);
            releaseImages();
        } else {
            // Releases this screen's images before the list screen loads its own, and releases the
            // loading screen's images once the list screen is current.
            releaseImages();
            resultScreen = new BuyListCanvas(midlet, buyResultVector, returnScreen, sellType);
            BuyListCanvas.loadImages();
            GameState.display.setCurrent(resultScreen);
            TradeLoadCanvas.releaseImages();
        }
    }

}
