/*
 * Displays the population leaderboard rows passed to the constructor, with a two-item menu that
 * either downloads a fresh leaderboard or returns to the statistics screen. All state lives in
 * static fields, so every instance shares the selection, images and rows, and constructing a new
 * instance replaces them. loadImages must run before the canvas is shown, because paint draws the
 * sprite and images without null checks. Choosing refresh shows the shared store loading screen
 * and reads the server's reply on a background thread. The reply is split on "|" and the rows are
 * handed to a new RankCanvas, which becomes current.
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

/**
 * Shows the population ranking.
 */
public final class RankCanvas2 extends Canvas {

    /**
     * Static despite being set through "this" in the constructor, so the most recent instance's
     * GameState is the one every method uses.
     */
    private static GameState game; // MIDlet reference

    // ranking rows
    private static Vector rankings;

    private static Image backgroundImage; // ranking art
    /**
     * Drawn first in paint, underneath backgroundImage, so despite the names this is the backdrop.
     */
    private static Image overlayImage; // background
    private static DelimitedTokenizer tokenizer; // tokenizer for data
    /**
     * Holds the rank token of the row being drawn; drawRankings clears it to "" after each row.
     */
    private static String rank;

    /**
     * Kept at 0 or 1 by keyPressed: 0 is the refresh item and 1 the back item. The same value
     * picks the sprite frame and the itemOffsets entry.
     */
    private static int selectedIndex; // currently selected index

    private static Sprite itemsSprite; // sprite for menu items

    // offset for coordinate translation
    private static int[] itemOffsets = { 273, 288 };

    private static RankCanvas resultCanvas; // sub-screen
    private static FetchThread fetchThread; // networking thread

    public RankCanvas2(GameState game, Vector rankings) {
        this.game = game;
        // Each element is read by drawRankings as a comma-separated "name,population,rank" string.
        this.rankings = rankings;
        setFullScreenMode(true);
    }

    /**
     * Loads images for this screen.
     */
    public static void loadImages() {
        try {
            backgroundImage = Image.createImage("/menu/leader/population-ranking.png");
            overlayImage = Image.createImage("/menu/stats/background2.png");
            // Frames are 165 by 30 pixels cut from one strip; frame n highlights menu item n.
            itemsSprite = new Sprite(Image.createImage("/menu/leader/ranking-items.png"), 165, 30);
        }
        catch (Exception e) {
            // Failures are only logged, so the fields stay null and paint would fail on
            // itemsSprite.
            System.err.println("Failed loading rank images!");
        }
    }

    /**
     * Releases images for this screen.
     */
    private static void releaseImages() {
        // Dropping the references lets the images be collected while another screen is current;
        // loadImages must run again before this canvas is shown.
        backgroundImage = overlayImage = null;
        itemsSprite = null;
    }

    /**
     * Processes key events on this screen.
     * 
     * @param keyCode
     *            int
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                selectedIndex--;
                // Wraps around: UP on item 0 moves to item 1, and DOWN past item 1 returns to 0.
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
                        // Start updating rankings of player from database.
                        startRankFetch();
                        // Resetting to 0 means the refresh item is highlighted when the player
                        // comes back.
                        selectedIndex = 0;                        
                        break;

                    case 1:
                        // Go back to "Statistics".
                        releaseImages();
                        // The statistics images must be loaded before that canvas becomes current,
                        // since its paint draws them without null checks.
                        StatsCanvas.loadImages();
                        GameState.display.setCurrent(game.statsCanvas);
                        selectedIndex = 0;
                        break;
                    default:
                        selectedIndex = 0;
                }

        }

        // Repaints after every key, including ignored ones, so the highlight is redrawn at its new
        // offset.
        repaint();
    }

    /**
     * Paints text and backgroundImage.
     * 
     * @param g
     *            Graphics
     */
    public final void paint(Graphics g) {

        // Fill white background.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        // Drawing order matters: white fill, then backdrop, then ranking art, then the highlight
        // sprite and text on top.
        g.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        itemsSprite.setFrame(selectedIndex);
        // x is fixed at 37 and y comes from itemOffsets, so index 1 places the highlight at y 288.
        itemsSprite.setPosition(37, itemOffsets[selectedIndex]);
        itemsSprite.paint(g);

        drawRankings(g);

    }

    /**
     * Draws the ranking rows, highlighting the player's own name.
     * 
     * @param g
     *            Graphics
     */
    private static void drawRankings(Graphics g) {
        g.setColor(0, 0, 0);
        // The first row is drawn at y 75 and each later row 30 pixels lower, so the third row
        // lands at y 135.
        int offset = 75;
        String name = "";
        String pop = "";
        long localPop;

        for (int i = 0; i < rankings.size(); i++) {
            tokenizer = new DelimitedTokenizer((String) rankings.elementAt(i),
                    ",");

            // Three tokens are read per pass; if a row holds more than one triple, only the last
            // one read is drawn.
            while (tokenizer.hasMoreTokens()) {
                name = tokenizer.nextToken();
                String population = tokenizer.nextToken();
                // Population is scaled by 1000 and cast to long, which drops any fraction, so
                // "1.5" becomes 1500.
                localPop = (long) (Float.parseFloat(population) * 1000);
                pop = "" + localPop;
                rank = tokenizer.nextToken();
            }

            // A case-insensitive match on the player's name colours that row green; every other
            // row is drawn black.
            if (name.equalsIgnoreCase(game.playerName)) {
                g.setColor(51, 100, 2);
            }
            else {
                g.setColor(0, 0, 0);
            }

            // Columns are fixed at x 12 for rank, 63 for name and 156 for population.
            g.drawString(rank, 12, offset, Graphics.TOP | Graphics.LEFT);
            g.drawString(name, 63, offset, Graphics.TOP | Graphics.LEFT);
            g.drawString(pop, 156, offset, Graphics.TOP | Graphics.LEFT);
            // Clearing after each row keeps a row with no tokens from repeating the previous row's
            // name and population.
            name = "";
            pop = "";
            rank = "";

            offset += 30;
        }
    }

    /**
     * Shows the loading screen and starts fetching the rankings.
     * 
     */
    private void startRankFetch() {
        // Shows the shared loading screen before the request starts, so the player sees it while
        // the thread runs.
        GameState.storeCanvas.loadImages();
        GameState.display.setCurrent(GameState.storeCanvas);

        fetchThread = new FetchThread();
        fetchThread.startThread();
    }

    /**
     * Shows the fetched rankings.
     * 
     * @param input
     *            String
     */
    private void showRankings(String input) {

        releaseImages();
        // Runs on the fetch thread. An input such as "A,1.2,1|B,0.9,2" splits into two rows, each
        // trimmed.
        DelimitedTokenizer tokens = new DelimitedTokenizer(input, "|");
        System.out.println("On loading screen " + input);
        // This local list shadows the static rankings field, which keeps its old rows; only the
        // new RankCanvas receives the fetched ones.
        Vector rankings = new Vector();
        while (tokens.hasMoreTokens()) {
            String next = tokens.nextToken();
            rankings.addElement(next.trim());
        }
        // Passes this canvas to the new RankCanvas along with the parsed rows.
        resultCanvas = new RankCanvas(game, rankings, this);
        resultCanvas.loadImages();
        GameState.display.setCurrent(resultCanvas);

        TradeLoadCanvas.releaseImages();
    }

    /**
     * Fetches the top rankings from the server.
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
         * Requests the top rankings and shows them.
         */
        public final void run() {
            System.out.println("Run rank thread????");
            StringBuffer input = null;
            HttpConnection c = null;
            DataInputStream is = null;
            try {

                c = (HttpConnection) Connector.open("http://game-server.example/topTen.php");
                is = c.openDataInputStream();
                input = new StringBuffer();
                int character = -1;
                // read returns -1 only at end of stream, so the whole response is collected before
                // it is parsed.
                while ((character = is.read()) != -1) {
                    // the server writes single bytes, so each one is cast
                    // to char before it is appended
                    input.append((char) character);
                }

                System.out.println("read from servlet " + input.toString());
                // The stream and connection are closed before showRankings runs, so they are not
                // held while the next screen loads.
                is.close();
                c.close();
                showRankings(input.toString().trim());

            }
            catch (Exception e) {
                // Failures in connecting, reading or showRankings all land here. GameState.close
                // receives whichever of the stream and connection were opened, and the error is
                // shown with this canvas passed along.
                System.err.print(e);
                GameState.close(is, c);
                GameState.showError("Connection failed", RankCanvas2.this);
            }
        }

    }

}
