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
import multiapp.SellForm;
import singleplayer.GameState;
import singleplayer.canvas.menu.LevelView;

/**
 * Shows the trading and selling options of the player.
 */
public final class TradeCanvas extends Canvas {

    private static GameState game;

    private static int selectedTab;
    private static int selectedItem;

    private static Image resourcesImage; // trade resources art
    private static Image selectImage; // art for selected item
    private static Image backgroundImage; // background

    // offsets for coordinate translation
    private static int[] itemOffsets = { 260, 280 };

    private static Sprite itemsSprite; // sprite for menu items

    private static FetchThread fetchThread; // networking thread
    private static String pendingResource; // selected resource

    // sub-screens
    private static SellForm sellCanvas;
    private static OpenOffersCanvas listCanvas;
    private static BuyConfirmCanvas confirmCanvas;
    private static SubmitOrderSuccessCanvas emptyCanvas;

    /**
     * Creates a new TradeCanvas.
     * 
     * @param game
     *            GameState
     */
    public TradeCanvas(GameState game) {
        // Images are loaded separately by loadImages. The fields are static, so the latest
        // instance's game reference is shared.
        this.game = game;
        setFullScreenMode(true);
    }

    /**
     * Loads images for this screen.
     */
    public static void loadImages() {
        // The column selection restarts at the first resource on each load, while the tab is left
        // as it was.
        selectedItem = 0; // reset selection index

        try {
            resourcesImage = Image.createImage("/menu/trade/trade-resources.png");
            backgroundImage = Image.createImage("/menu/stats/background2.png");
            itemsSprite = new Sprite(Image.createImage("/menu/trade/trade-resources-items.png"), 170, 30);
            selectImage = Image.createImage("/menu/trade/select.png");
        } catch (Exception e) {
            System.err.println("Failed loading trade images!");
        }
    }

    /**
     * Releases images for this screen.
     */
    private static void releaseImages() {
        resourcesImage = backgroundImage = null;
        itemsSprite = null;
    }

    /**
     * Shows the buy confirmation form with the given resource name.
     * 
     * @param resource
     *            String
     */
    private void showConfirmation(String resource) {
        // The chosen column index, "0" to "2", is passed as the resource. This canvas keeps its
        // images while the confirmation is shown.
        pendingResource = resource;

        confirmCanvas = new BuyConfirmCanvas(this, game, pendingResource);
        confirmCanvas.loadImages();
        GameState.display.setCurrent(confirmCanvas);

    }

    /**
     * Shows the sell form with the given type.
     * 
     * @param type
     *            String
     */
    private void showSell(String type) {
        System.out.println("message from sell in method: " + type);
        // The form is created before this canvas drops its images.
        sellCanvas = new SellForm(type, game, this);
        releaseImages();
        GameState.display.setCurrent(sellCanvas);
    }

    /**
     * Shows a "Loading" screen and starts fetching the player's sales.
     */
    private void startViewSales() {
        GameState.storeCanvas.loadImages();
        GameState.display.setCurrent(GameState.storeCanvas);

        fetchThread = new FetchThread();
        fetchThread.startThread();
    }

    /**
     * Shows a list of sales.
     * 
     * @param input
     *            String
     */
    private void showSalesList(String input) {

        // Sales are separated by '|' and each one is trimmed.
        DelimitedTokenizer tokens = new DelimitedTokenizer(input, "|");
        Vector sales = new Vector();

        while (tokens.hasMoreTokens()) {
            String next = tokens.nextToken();
            sales.addElement(next.trim());
        }

        System.out.println("message length is " + input.length());

        // A reply shorter than five characters, counted before any trimming, is taken as no sales.
        // For example, "\r\n" counts as 2 and shows the empty-result canvas.
        if (input.length() < 5) {
            releaseImages();
            emptyCanvas = new SubmitOrderSuccessCanvas(game, this);
            emptyCanvas.loadImages();
            GameState.display.setCurrent(emptyCanvas);
            return;
        }

        releaseImages();
        listCanvas = new OpenOffersCanvas(game, sales, this);
        listCanvas.loadImages();
        GameState.display.setCurrent(listCanvas);
        // The loading screen's images are released only on this path, not when the empty-result
        // canvas is shown.
        TradeLoadCanvas.releaseImages();
    }

    /**
     * Processes key events on this screen.
     * 
     * @param keyCode
     *            int
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            // Move between the panels.
            case UP:
                // The four tabs, 0 to 3, wrap: 0 is the buy row, 1 the sell row, 2 view own sales,
                // and 3 back to the menu.
                selectedTab--;
                if (selectedTab < 0) {
                    selectedTab = 3;
                }

                break;

            // Move the selector left and right.
            case LEFT:
                // Left and right move the column only on the buy and sell rows. The three columns
                // wrap from 0 to 2.
                if (selectedTab == 0 || selectedTab == 1) {
                    selectedItem--;
                    if (selectedItem < 0) {
                        selectedItem = 2;
                    }
                }

                break;

            case RIGHT:
                if (selectedTab == 0 || selectedTab == 1) {
                    selectedItem++;
                    if (selectedItem > 2) {
                        selectedItem = 0;
                    }
                }

                break;

            case DOWN:
                selectedTab++;
                if (selectedTab > 3) {
                    selectedTab = 0;
                }

                break;

            // Act on the selected panel.
            case FIRE:
                switch (selectedTab) {
                    case 0:
                        showConfirmation("" + selectedItem);
                        break;
                    case 1:
                        System.out.println("message from sell in case: " + selectedItem);
                        // Sell columns map in this order: 0 Glass, 1 Paper, 2 Metal.
                        switch (selectedItem) {
                            case 0:
                                showSell("Glass");
                                break;
                            case 1:
                                showSell("Paper");
                                break;
                            case 2:
                                showSell("Metal");
                                break;
                        }

                        break;
                    case 2:
                        startViewSales();
                        break;
                    case 3:
                        // Back to the menu.
                        releaseImages();
                        StatsCanvas.loadImages();
                        GameState.display.setCurrent(GameState.statsCanvas);
                        break;
                }
                // After any action the tab returns to the buy row, while the column is left as it
                // was.
                selectedTab = 0;
        }
        repaint();
    }

    /**
     * Paints the tradeable resources and the currently selected panel.
     * 
     * @param g
     *            Graphics
     */
    public final void paint(Graphics g) {

        // Fill white background.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);

        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Draw the tradeable resource facilities and selection image.
        g.drawImage(resourcesImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // The menu sprite is drawn only for tabs 2 and 3: tab 2 uses frame 0 at y 260, tab 3 uses
        // frame 1 at y 280.
        if (selectedTab > 1) {
            if (selectedTab == 2)
                itemsSprite.setFrame(0);
            else
                itemsSprite.setFrame(1);

            itemsSprite.setPosition(34, itemOffsets[selectedTab - 2]);
            itemsSprite.paint(g);
        }

        drawSelector(g);
    }

    /**
     * Draws the selection image on the canvas.
     * 
     * @param g
     *            Graphics
     */
    private static void drawSelector(Graphics g) {
        // Selector x is column * 60 + 29, so the columns sit at 29, 89 and 149. Y is 83 on the buy
        // row and 175 on the sell row, and nothing is drawn for tabs 2 and 3.
        if (selectedTab == 0)
            g.drawImage(selectImage, selectedItem * 60 + 29, 83, Graphics.TOP
                    | Graphics.LEFT);
        else if (selectedTab == 1)
            g.drawImage(selectImage, selectedItem * 60 + 29, 175,
                    Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Connects to the server for the list of sales.
     */
    private final class FetchThread implements Runnable {

        /**
         * Starts a background thread for the request.
         */
        public final void startThread() {
            new Thread(this).start();
        }

        /**
         * Requests the player's own sales from the server.
         */
        public final void run() {
            System.out.println("Run view thread????");
            StringBuffer input = null;
            HttpConnection c = null;
            DataInputStream is = null;
            try {

                // The player name goes through LevelView.encodeParam before it is put into the
                // query.
                String urlString = "http://game-server.example/viewOwnSales.php?username="
                        + LevelView.encodeParam(game.playerName);

                c = (HttpConnection) Connector.open(urlString);
                is = c.openDataInputStream();
                input = new StringBuffer();
                int character = -1;
                while ((character = is.read()) != -1) {
                    // the server writes single bytes, so each one is cast
                    // to char before it is appended
                    input.append((char) character);
                }
                System.out.println("read from view thread "
                        + input.toString().trim());

                // The untrimmed reply is passed on, so the length check in showSalesList counts
                // surrounding whitespace.
                showSalesList(input.toString());
                is.close();
                c.close();

            } catch (Exception e) {
                System.err.print(e);
                // This closes whatever was opened before the error is reported over this canvas.
                GameState.close(is, c);
                GameState.showError("Connection failed", TradeCanvas.this);
            }
        }

    }

}
