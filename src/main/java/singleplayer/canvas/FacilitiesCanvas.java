/*
 * Runs the facility upgrade screen. A comma-separated data string gives four facilities, each with
 * a next value and glass, paper and metal costs, and initialize parses it into static fields. LEFT
 * and RIGHT cycle the selected facility, and loadCosts turns that facility's cost strings into
 * ints, which paint and drawCosts show beside the current and next levels. FIRE on a facility
 * checks the player's resources, deducts them, raises the matching GameState level at once, and
 * then reports the upgrade to the server on a new thread. When the server answers '1', the screen
 * moves to the success screen.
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

import multiapp.DelimitedTokenizer;
import singleplayer.GameState;
import singleplayer.canvas.menu.LevelView;

public final class FacilitiesCanvas extends Canvas {
    private static GameState midlet;
    /**
     * 0 when the facility row has focus, 1 when the back button has it.
     */
    private static int focus;
    private static Image headerImage;
    private static Image backgroundImage;
    private static Image selectorImage;
    private static Image backButtonImage;
    private static Image errorImage;
    private static Image wasteImage;
    private static Image recyclingImage;
    private static Image pollutionControlImage;
    private static Image blueLevelImage;
    private static Image greyLevelImage;
    private static Image pollutionLevelImage;
    private static Image redLevelImage;
    private static Sprite resourceSprite;
    private static Sprite levelSprite;
    private static Sprite levelNextSprite;
    /**
     * Next value of facility 0 as text; it is drawn as a label and, after trimming, becomes the
     * new GameState value when that facility is upgraded.
     */
    private static String label0;
    private static String costGlass0;
    private static String costPaper0;
    private static String costMetal0;
    private static String data;
    private static String label1;
    private static String costGlass1;
    private static String costPaper1;
    private static String costMetal1;
    private static String label2;
    private static String costGlass2;
    private static String costPaper2;
    private static String costMetal2;
    private static String label3;
    private static String costGlass3;
    private static String costPaper3;
    private static String costMetal3;
    private static int glassCost;
    private static int paperCost;
    private static int metalCost;
    /**
     * Level the selected facility had before the upgrade; the server is sent this value plus one.
     */
    private static int upgradedLevel;
    private static DelimitedTokenizer tokens;
    private static Runnable upgradeThread;
    /**
     * Facility index 0 to 3: options 0 to 2 update the glass, paper and metal rates and values,
     * and option 3 updates playerRank and lives.
     */
    private static int selectedOption;
    private static SubmitSuccessCanvas homeMenu;

    /**
     * Only stores the data string; images and costs are set up by initialize, which must run
     * before the canvas is painted.
     */
    public FacilitiesCanvas(GameState gameState, String data) {
        midlet = gameState;
        this.setFullScreenMode(true);
        this.data = data;
        selectedOption = 0;
    }

    /**
     * Loads every image and then parses the data; a failed image load only prints a message, and
     * parsing still runs.
     */
    public final void initialize() {
        try {
            backButtonImage = Image.createImage("/menu/facilities/back.png");
            headerImage = Image.createImage("/menu/facilities/facilities.png");
            backgroundImage = Image.createImage("/menu/stats/background2.png");
            resourceSprite = new Sprite(Image.createImage("/menu/facilities/glass-paper-metal.png"), 55, 30);
            levelSprite = new Sprite(Image.createImage("/gameworld/gui/numberlist.png"), 5, 9);
            levelNextSprite = new Sprite(Image.createImage("/gameworld/gui/numberlist.png"), 5, 9);
            selectorImage = Image.createImage("/menu/facilities/upgrade-.png");
            errorImage = Image.createImage("/menu/facilities/error-=-pollution.png");
            wasteImage = Image.createImage("/menu/facilities/waste-=-resou.png");
            recyclingImage = Image.createImage("/menu/facilities/recycling.png");
            pollutionControlImage = Image.createImage("/menu/facilities/pollution-control.png");
            blueLevelImage = Image.createImage("/menu/facilities/blue-level.png");
            greyLevelImage = Image.createImage("/menu/facilities/grey-level.png");
            redLevelImage = Image.createImage("/menu/facilities/red-level.png");
            pollutionLevelImage = Image.createImage("/menu/facilities/Pollution-level.png");
        } catch (Exception e) {
            System.err.println("Failed loading facilities images!");
        }

        // Four facilities, each given as: next value, glass cost, paper cost, metal cost
        tokens = new DelimitedTokenizer(data, ",");
        System.out.println(tokens.countTokens());
        // Sixteen tokens are taken in fixed order, four per facility, so the data needs at least
        // that many; e.g. '5,10,0,0,…' gives facility 0 a next value of 5 and a cost of 10 glass.
        label0 = tokens.nextToken();
        costGlass0 = tokens.nextToken();
        costPaper0 = tokens.nextToken();
        costMetal0 = tokens.nextToken();
        label1 = tokens.nextToken();
        costGlass1 = tokens.nextToken();
        costPaper1 = tokens.nextToken();
        costMetal1 = tokens.nextToken();
        label2 = tokens.nextToken();
        costGlass2 = tokens.nextToken();
        costPaper2 = tokens.nextToken();
        costMetal2 = tokens.nextToken();
        label3 = tokens.nextToken();
        costGlass3 = tokens.nextToken();
        costPaper3 = tokens.nextToken();
        costMetal3 = tokens.nextToken();
        // Resets the selection and the focus to facility 0, so the loadCosts call below loads
        // facility 0's costs.
        selectedOption = 0;
        focus = 0;

        loadCosts();
        repaint();
        System.out.println("run faci init");
    }

    /**
     * Called when leaving for the success screen; it clears the image fields so they can be
     * reclaimed.
     */
    private static void releaseImages() {
        headerImage = null;
        backgroundImage = null;
        resourceSprite = null;
        selectorImage = null;
        errorImage = null;
        wasteImage = null;
        recyclingImage = null;
        pollutionControlImage = null;
        blueLevelImage = null;
        greyLevelImage = null;
        redLevelImage = null;
        pollutionLevelImage = null;
        levelSprite = null;
    }

    /**
     * UP and DOWN toggle focus between the facility row (0) and the back button (1), wrapping
     * either way.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                focus--;
                if (focus < 0)
                    focus = 1;
                break;

            case DOWN:
                focus++;
                if (focus > 1)
                    focus = 0;
                break;

            case LEFT:
                // LEFT and RIGHT only act while the facility row has focus, wrapping between 0 and
                // 3, and they reload the costs so paint shows the new facility's prices.
                if (focus == 0) {
                    selectedOption--;
                    if (selectedOption < 0)
                        selectedOption = 3;
                    loadCosts();
                }
                break;

            case RIGHT:
                if (focus == 0) {
                    selectedOption++;
                    if (selectedOption > 3)
                        selectedOption = 0;
                    loadCosts();
                }
                break;

            case FIRE:
                switch (focus) {
                    case 0:
                        tryUpgrade();
                        break;

                    case 1:
                        StatsCanvas.loadImages();
                        GameState.display.setCurrent(GameState.statsCanvas);
                        break;

                }
                // After FIRE, focus returns to the facility row, whichever action ran.
                focus = 0;
                break;
        }
        repaint();
    }

    /**
     * Parses the selected facility's cost strings. Unlike the labels, these tokens are not
     * trimmed, so they must be plain digits or Integer.parseInt throws NumberFormatException.
     */
    private static void loadCosts() {
        switch (selectedOption) {
            case 0:
                glassCost = Integer.parseInt(costGlass0);
                paperCost = Integer.parseInt(costPaper0);
                metalCost = Integer.parseInt(costMetal0);
                break;

            case 1:
                glassCost = Integer.parseInt(costGlass1);
                paperCost = Integer.parseInt(costPaper1);
                metalCost = Integer.parseInt(costMetal1);
                break;

            case 2:
                glassCost = Integer.parseInt(costGlass2);
                paperCost = Integer.parseInt(costPaper2);
                metalCost = Integer.parseInt(costMetal2);
                break;

            case 3:
                glassCost = Integer.parseInt(costGlass3);
                paperCost = Integer.parseInt(costPaper3);
                metalCost = Integer.parseInt(costMetal3);
                break;

        }
    }

    private void tryUpgrade() {
        // Each resource must cover its cost: e.g. 10 glass against a glass cost of 12 gives -2, so
        // the alert branch runs. A cost exactly equal to the stock passes and leaves zero.
        if (GameState.glass - glassCost >= 0 && GameState.paper - paperCost >= 0 && GameState.metal - metalCost >= 0) {
            // Shows the store canvas while the server call runs.
            GameState.storeCanvas.loadImages();
            GameState.display.setCurrent(GameState.storeCanvas);
            // Deducts resources and raises levels locally before the request, so the amounts sent
            // below are the post-upgrade values.
            GameState.glass = GameState.glass - glassCost;
            GameState.paper = GameState.paper - paperCost;
            GameState.metal = GameState.metal - metalCost;
            switch (selectedOption) {
                case 0:
                    // Post-increment stores the old rate in upgradedLevel, e.g. glassRate 2 leaves
                    // upgradedLevel 2 and glassRate 3; the trimmed label becomes the new GameState
                    // value.
                    upgradedLevel = GameState.glassRate++;
                    GameState.glassCost = Integer.parseInt(label0.trim());
                    break;

                case 1:
                    upgradedLevel = GameState.paperRate++;
                    GameState.paperCost = Integer.parseInt(label1.trim());
                    break;

                case 2:
                    upgradedLevel = GameState.metalRate++;
                    GameState.metalCost = Integer.parseInt(label2.trim());
                    break;

                case 3:
                    // The fourth facility raises playerRank and sets lives from its label.
                    upgradedLevel = GameState.playerRank++;
                    GameState.lives = Integer.parseInt(label3.trim());
                    break;

                default:
                    break;
            }
            upgradeThread = new Runnable() {
                public final void run() {
                    System.out.println("Run GetUpgradeThread ????");
                    StringBuffer outputString = new StringBuffer();
                    try {
                        System.out.println("Glass at url" + GameState.glass);
                        // type is the facility index and level is upgradedLevel + 1, the new
                        // level; e.g. upgrading from level 2 sends level=3.
                        String url = "http://game-server.example/doUpgrade.php?type=" + selectedOption + "&username=" + LevelView.encodeParam(GameState.playerName) + "&glass=" + GameState.glass + "&paper=" + GameState.paper + "&metal=" + GameState.metal + "&level=" + (upgradedLevel + 1);
                        System.out.println("The thing that's sent : " + url);
                        HttpConnection c = (HttpConnection) Connector.open(url);
                        DataInputStream input = c.openDataInputStream();
                        int ch;
                        // Each byte is appended as one char.
                        while ((ch = input.read()) != -1)
                            outputString.append((char) ch);
                        System.out.println("************* + " + outputString.toString().trim());
                        // The server answers "1" when the upgrade was accepted
                        if (outputString.toString().trim().equals("1"))
                            openHomeMenu();
                        input.close();
                        c.close();
                    } catch (Exception e) {
                        // Failures are only printed; this code shows no error screen for them.
                        System.err.print(e);
                    }
                }
            };
            (new Thread(upgradeThread)).start();
        } else {
            System.out.println("not enough cash");
            // With too few resources, an alert with no timeout is shown; Display.setCurrent with
            // an Alert returns to the current screen once the alert is dismissed.
            Alert alert = new Alert("Unable to upgrade", "Insufficient Fund", null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            GameState.display.setCurrent(alert);
        }
    }

    /**
     * Draws the images loaded by initialize.
     */
    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // With facility focus, the selector is drawn at x = selectedOption * 60, e.g. option 2 at
        // x 120; otherwise the back button highlight is drawn.
        if (focus == 0)
            g.drawImage(selectorImage, selectedOption * 60, 36, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(backButtonImage, 94, 297, Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 0);
        g.drawString("1", 114, 133, Graphics.TOP | Graphics.LEFT);
        g.drawString("1", 114, 180, Graphics.TOP | Graphics.LEFT);
        drawCosts(g);
        // Option 3 uses the pollution images in place of the recycling and resource icons; options
        // 0 to 2 take their frame of the resource strip from their index.
        if (selectedOption == 3) {
            g.drawImage(errorImage, 136, 130, Graphics.TOP | Graphics.LEFT);
            g.drawImage(errorImage, 136, 181, Graphics.TOP | Graphics.LEFT);
            g.drawImage(pollutionControlImage, 10, 111, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(wasteImage, 136, 130, Graphics.TOP | Graphics.LEFT);
            g.drawImage(wasteImage, 136, 181, Graphics.TOP | Graphics.LEFT);
            g.drawImage(recyclingImage, 61, 111, Graphics.TOP | Graphics.LEFT);
            resourceSprite.setFrame(selectedOption);
            resourceSprite.setPosition(10, 111);
            resourceSprite.paint(g);
        }
    }

    /**
     * Draws the player's stock at y 275, the selected facility's costs above it at y 236, and then
     * the current and next levels.
     */
    private static void drawCosts(Graphics g) {
        g.drawString("" + GameState.glass, 63, 275, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + GameState.paper, 125, 275, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + GameState.metal, 184, 275, Graphics.TOP | Graphics.LEFT);
        // Costs the player cannot afford are drawn in red
        if (glassCost > GameState.glass)
            g.setColor(255, 0, 0);
        else
            g.setColor(0, 0, 0);
        g.drawString("" + glassCost, 63, 236, Graphics.TOP | Graphics.LEFT);
        if (paperCost > GameState.paper)
            g.setColor(255, 0, 0);
        else
            g.setColor(0, 0, 0);
        g.drawString("" + paperCost, 125, 236, Graphics.TOP | Graphics.LEFT);
        if (metalCost > GameState.metal)
            g.setColor(255, 0, 0);
        else
            g.setColor(0, 0, 0);
        g.drawString("" + metalCost, 184, 236, Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 0);
        // Each option shows its current value and next label with its own level image, and option
        // 3 shows both as percentages. The level sprites use the rate as a frame index, so rate +
        // 1 must be a valid frame of the number strip.
        switch (selectedOption) {
            default:
                break;

            case 0:
                levelSprite.setFrame(GameState.glassRate);
                levelNextSprite.setFrame(GameState.glassRate + 1);
                g.drawImage(blueLevelImage, 46, 133, Graphics.TOP | Graphics.LEFT);
                g.drawImage(blueLevelImage, 46, 183, Graphics.TOP | Graphics.LEFT);
                g.drawString("" + GameState.glassCost, 114, 149, Graphics.TOP | Graphics.LEFT);
                g.drawString(label0, 114, 196, Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
                levelSprite.setFrame(GameState.paperRate);
                levelNextSprite.setFrame(GameState.paperRate + 1);
                g.drawImage(greyLevelImage, 46, 133, Graphics.TOP | Graphics.LEFT);
                g.drawImage(greyLevelImage, 46, 183, Graphics.TOP | Graphics.LEFT);
                g.drawString("" + GameState.paperCost, 114, 149, Graphics.TOP | Graphics.LEFT);
                g.drawString(label1, 114, 196, Graphics.TOP | Graphics.LEFT);
                break;

            case 2:
                levelSprite.setFrame(GameState.metalRate);
                levelNextSprite.setFrame(GameState.metalRate + 1);
                g.drawImage(redLevelImage, 46, 133, Graphics.TOP | Graphics.LEFT);
                g.drawImage(redLevelImage, 46, 183, Graphics.TOP | Graphics.LEFT);
                g.drawString("" + GameState.metalCost, 114, 149, Graphics.TOP | Graphics.LEFT);
                g.drawString(label2, 114, 196, Graphics.TOP | Graphics.LEFT);
                break;

            case 3:
                levelSprite.setFrame(GameState.playerRank);
                levelNextSprite.setFrame(GameState.playerRank + 1);
                g.drawImage(pollutionLevelImage, 46, 133, Graphics.TOP | Graphics.LEFT);
                g.drawImage(pollutionLevelImage, 46, 183, Graphics.TOP | Graphics.LEFT);
                g.drawString(GameState.lives + "%", 114, 149, Graphics.TOP | Graphics.LEFT);
                g.drawString(label3 + "%", 114, 196, Graphics.TOP | Graphics.LEFT);
                break;

        }
        levelSprite.setPosition(63, 138);
        levelSprite.paint(g);
        levelNextSprite.setPosition(63, 188);
        levelNextSprite.paint(g);
    }

    /**
     * Runs on the upgrade thread after a '1' reply: it releases this screen's images, shows a
     * SubmitSuccessCanvas, and releases the loading screen's images.
     */
    private void openHomeMenu() {
        releaseImages();
        homeMenu = new SubmitSuccessCanvas(midlet);
        SubmitSuccessCanvas.loadImages();
        GameState.display.setCurrent(homeMenu);
        TradeLoadCanvas.releaseImages();
    }

}
