/*
 * Shows the player's resource, pollution and population figures with a six-item menu. FIRE routes
 * to resuming play, fetching a facility list, trading, a loading form, account options or the main
 * menu. Fields are static, so all instances share the selection and images, and the constructor
 * builds the trade and account screens that later branches switch to. loadImages must precede
 * showing the canvas, because paint uses the images and sprite without checks. The facility branch
 * shows the store loading screen and queries the server on a background thread with the current
 * rates and rank, then shows the reply in a FacilitiesCanvas.
 */
package singleplayer.canvas;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import singleplayer.GameState;
import singleplayer.canvas.menu.AccountOptionsCanvas;

/**
 * Represents the statistics and menu screen.
 */
public final class StatsCanvas extends Canvas {

    /**
     * Static, so the GameState given to the most recent constructor is the one every member uses.
     */
    private static GameState game; // MIDlet reference

    /**
     * Kept in 0..5 by keyPressed; paint uses the same value to pick the sprite frame and the
     * itemOffsets entry.
     */
    private static int selectedIndex; // index of the selected menu option

    private static Image backgroundImage; // background art
    private static Image overlayImage; // user statistics art

    /**
     * Frames are 110 by 30 pixels; frame n highlights menu item n.
     */
    private static Sprite itemsSprite; // sprite for menu items

    // offsets for menu items
    private static int[] itemOffsets = { 200, 218, 236, 254, 272, 290 };

    /**
     * Built once in the constructor and reused every time the trade branch is chosen.
     */
    private static TradeCanvas tradeCanvas; // sub-screens
    /**
     * Replaced with a new FacilitiesCanvas on each successful fetch.
     */
    private static FacilitiesCanvas resultCanvas;
    private static FetchThread fetchThread; // networking thread
    private static AccountOptionsCanvas upgradeCanvas;

    public StatsCanvas(GameState game) {
        StatsCanvas.game = game;
        setFullScreenMode(true);

        // Creating these here means one instance of each sub-screen is reused on every visit,
        // rather than one per key press.
        tradeCanvas = new TradeCanvas(game);
        upgradeCanvas = new AccountOptionsCanvas(game);
    }

    /**
     * Loads images for this canvas.
     */
    public static void loadImages() {
        try {
            backgroundImage = Image.createImage("/menu/stats/background2.png");
            overlayImage = Image.createImage("/menu/stats/user-stats-screen.png");
            itemsSprite = new Sprite(Image.createImage("/menu/stats/your-city-items.png"), 110, 30);
        }
        catch (Exception e) {
            // Failure is only logged; the fields stay null and paint would fail on them.
            System.err.println("Failed loading stats images!");
        }
    }

    /**
     * Releases images for this canvas.
     */
    private static void releaseImages() {
        // Frees the images while another screen is current; whatever shows this canvas again must
        // call loadImages first.
        backgroundImage = overlayImage = null;
        itemsSprite = null;
    }

    /**
     * Shows the loading screen while the server is being contacted.
     */
    private void startFacilityFetch() {
        // Unlike most branches, this one keeps the stats images loaded while the request runs.
        GameState.storeCanvas.loadImages();
        GameState.display.setCurrent(GameState.storeCanvas);

        fetchThread = new FetchThread();
        fetchThread.startThread();
    }

    /**
     * Releases the images and opens the loading form.
     */
    private void openOrders() {
        releaseImages();
        // LoadingForm receives only the game reference; the created object is not kept here.
        new LoadingForm(game);
    }

    /**
     * Processes key events on this canvas.
     * 
     * @param keyCode
     *            int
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
                switch (selectedIndex) {
                    // Resume Game
                    case 0:
                        // Level images are loaded and startLevel runs on every press, but the
                        // screen only switches when a save exists; otherwise this canvas stays
                        // current.
                        GameState.pauseCanvas.loadImages();
                        GameState.pauseCanvas.startLevel();
                        if (GameState.hasSave) {
                            GameState.display.setCurrent(GameState.pauseCanvas);
                            releaseImages();
                            // Clearing hasSave means a second resume press, without a new save,
                            // leaves the player on this screen.
                            GameState.hasSave = false;
                            GameState.gameStarted = true;
                        }
                        break;

                    case 1:
                        startFacilityFetch();
                        break;

                    case 2:
                        releaseImages();
                        TradeCanvas.loadImages();
                        GameState.display.setCurrent(tradeCanvas);
                        break;

                    case 3:
                        openOrders();
                        break;

                    case 4:
                        AccountOptionsCanvas.loadImages();
                        GameState.display.setCurrent(upgradeCanvas);
                        releaseImages();
                        break;

                    case 5:
                        // Resets the main menu's screen index to 0 before returning to the main
                        // canvas.
                        GameState.menuScreen = 0;
                        releaseImages();
                        GameState.mainCanvas.loadImages();
                        GameState.display.setCurrent(GameState.mainCanvas);
                        break;
                }

                // Runs after every FIRE, so item 0 is highlighted whenever this screen is shown
                // again.
                selectedIndex = 0;
        }

        // Repaints after every key so the highlight follows selectedIndex.
        repaint();
    }

    /**
     * Draws the background art and statistics text.
     * 
     * @param g
     *            Graphics
     */
    public final void paint(Graphics g) {
        // Fill white background.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        // Set font for the statistics text.
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_MEDIUM));

        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.setColor(0, 0, 0);
        // Resource counts share one row at y 154: paper at x 65, metal at x 120 and glass at x
        // 174.
        g.drawString("" + GameState.paper, 65, 154, Graphics.TOP
                | Graphics.LEFT);

        g.drawString("" + GameState.metal, 120, 154, Graphics.TOP
                | Graphics.LEFT);

        g.drawString("" + GameState.glass, 174, 154, Graphics.TOP
                | Graphics.LEFT);

        g.drawString("" + GameState.pollution + "%", 70, 109, Graphics.TOP
                | Graphics.LEFT);

        // Population is scaled by 1000 and cast to long, truncating toward zero, so a value of 2.5
        // shows as 2500.
        long pop = (long) (GameState.population * 1000);

        g.drawString("" + pop, 70, 67, Graphics.TOP | Graphics.LEFT);

        itemsSprite.setFrame(selectedIndex);
        // x is fixed at 62; y steps by 18 per item, from 200 for item 0 to 290 for item 5.
        itemsSprite.setPosition(62, itemOffsets[selectedIndex]);
        itemsSprite.paint(g);
    }

    /**
     * Shows the result screen.
     * 
     * @param facilityList
     *            String
     */
    private void showResultScreen(String facilityList) {
        // Called from the fetch thread with the trimmed response text, which FacilitiesCanvas
        // receives unparsed; initialize runs before the canvas is made current.
        releaseImages();
        resultCanvas = new FacilitiesCanvas(game, facilityList);
        resultCanvas.initialize();
        GameState.display.setCurrent(resultCanvas);
        TradeLoadCanvas.releaseImages();
    }

    /**
     * Fetches the facility list from the server.
     * 
     */
    private final class FetchThread implements Runnable {

        /**
         * Starts a background thread for the request.
         */
        public final void startThread() {
            new Thread(this).start();
        }

        /**
         * Requests the facility list for the current levels and shows it.
         */
        public final void run() {
            System.out.println("Run facility thread????");
            StringBuffer input = null;
            HttpConnection c = null;
            DataInputStream is = null;
            try {

                // The query carries the glass, metal and paper rates and the player's rank as
                // levelg, levelm, levelp and levelpo, appended without encoding.
                String urlString = "http://game-server.example/getFacilities.php?"
                        + "levelg=" + GameState.glassRate + "&levelm="
                        + GameState.metalRate + "&levelp="
                        + GameState.paperRate + "&levelpo="
                        + GameState.playerRank;

                c = (HttpConnection) Connector.open(urlString);
                is = c.openDataInputStream();
                input = new StringBuffer();
                int character = -1;
                // Reads byte by byte until read returns -1 at end of stream, so the whole body is
                // buffered before it is used.
                while ((character = is.read()) != -1) {
                    // the server writes single bytes, so each one is cast
                    // to char before it is appended
                    input.append((char) character);
                }

                System.out.println("read from facility thread "
                        + input.toString());
                // The result screen is shown before the stream and connection are closed; an
                // exception from it skips both closes and reaches the catch block.
                showResultScreen(input.toString().trim());

                is.close();
                c.close();

            }
            catch (Exception e) {
                System.err.print(e);
                // GameState.close receives whichever of the stream and connection were opened. The
                // stats images are then reloaded so this canvas can be drawn again when it is
                // passed to showError.
                GameState.close(is, c);
                StatsCanvas.loadImages();
                GameState.showError("Connection failed", StatsCanvas.this);
            }

        }

    }

}
