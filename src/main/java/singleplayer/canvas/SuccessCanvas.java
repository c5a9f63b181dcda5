/*
 * Shows a success message with two buttons: one returns to the trade screen and the other goes to
 * the stats screen. The constructor picks the message image path from idx and loadImages reads it,
 * so loadImages must be called after the constructor; all fields are static and shared between
 * instances.
 */
package singleplayer.canvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import singleplayer.GameState;

public final class SuccessCanvas extends Canvas {
    private static GameState midlet;
    private static Image backgroundImage;
    private static Image messageImage;
    private static int selectedIndex;
    private static Sprite buttonSprite;
    /**
     * Y position of the button sprite for each of the two options, indexed by selectedIndex.
     */
    private static int[] spriteYPositions = {255, 273};
    private static TradeCanvas returnScreen;
    /**
     * Set only when idx is 0 or 1; any other idx leaves the path set by an earlier instance.
     */
    private static String imagePath;

    /**
     * selectedIndex is not reset here, so the cursor keeps its position from any earlier success
     * screen.
     */
    public SuccessCanvas(GameState midlet, TradeCanvas tradeLoadCanvas, int idx) {
        this.midlet = midlet;
        returnScreen = tradeLoadCanvas;
        if (idx == 0)
            imagePath = "/menu/success/transaction-completed-successfully.png";
        else if (idx == 1)
            imagePath = "/menu/success/submitting-order-successfully.png";

        this.setFullScreenMode(true);
    }

    public static void loadImages() {
        try {
            messageImage = Image.createImage(imagePath);
            backgroundImage = Image.createImage("/menu/stats/background2.png");
            buttonSprite = new Sprite(Image.createImage("/menu/success/submitting-order-successful.png"), 215, 30);
        } catch (Exception e) {
            System.err.println("Failed loading submit order success images!");
        }
    }

    private static void releaseImages() {
        messageImage = null;
        backgroundImage = null;
        buttonSprite = null;
    }

    /**
     * UP and DOWN wrap between the two buttons; FIRE releases this screen's images, loads the next
     * screen's images and switches to that screen.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                selectedIndex--;
                if (selectedIndex < 0)
                    selectedIndex = 1;
                break;

            case DOWN:
                selectedIndex++;
                if (selectedIndex > 1)
                    selectedIndex = 0;
                break;

            case FIRE:
                switch (selectedIndex) {
                    case 0:
                        releaseImages();
                        TradeCanvas.loadImages();
                        GameState.display.setCurrent(returnScreen);
                        repaint();
                        // Returning skips the final repaint, since one has just been requested.
                        return;

                    case 1:
                        releaseImages();
                        StatsCanvas.loadImages();
                        GameState.display.setCurrent(GameState.statsCanvas);
                        repaint();
                        return;
                }
                break;
        }
        repaint();
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(messageImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Index 0 shows frame 0 and index 1 shows frame 1, drawn at x 16 and that row's y, e.g. y
        // 273 for the stats button.
        if (selectedIndex < 1)
            buttonSprite.setFrame(0);
        else
            buttonSprite.setFrame(1);
        buttonSprite.setPosition(16, spriteYPositions[selectedIndex]);
        buttonSprite.paint(g);
    }
}
