package singleplayer.canvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import singleplayer.GameState;

/**
 * Shows a success message and returns to the menu.
 */
public final class SubmitSuccessCanvas extends Canvas {

    private static GameState game; // MIDlet reference

    private static Image backgroundImage;
    private static Image successImage;

    /**
     * Images are not loaded here. loadImages must run before the canvas is shown, or paint gets
     * null images.
     */
    public SubmitSuccessCanvas(GameState game) {
        this.game = game;
        setFullScreenMode(true);
    }

    /**
     * Loads images for this canvas.
     */
    public static void loadImages() {
        try {
            successImage = Image
                    .createImage("/menu/facilities/upgrade-successfully.png");
            backgroundImage = Image.createImage("/menu/stats/background2.png");            
        }
        catch (Exception e) {
            System.err.println("Failed loading submit order success images!");
        }
    }

    /**
     * Releases images for this canvas.
     */
    private static void releaseImages() {
        backgroundImage = successImage = null;
    }

    /**
     * Processes key events on this canvas.
     * 
     * @param keyCode
     *            int
     */
    public final void keyPressed(int keyCode) {
        // Only FIRE leaves this screen; any other key just repaints it.
        switch (getGameAction(keyCode)) {

            // Back to the menu.
            case FIRE:
                // This canvas's images are dropped before the stats art is loaded and the stats
                // screen becomes current.
                releaseImages();
                StatsCanvas.loadImages();
                GameState.display.setCurrent(game.statsCanvas);
                break;
        }
        repaint();
    }

    /**
     * Paints the background and the success message.
     * 
     * @param g
     *            Graphics
     */
    public final void paint(Graphics g) {
        
        // Fill white background.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);        
        
        // The background goes first, with the success message drawn over it.
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);                
        g.drawImage(successImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        
    }

}
