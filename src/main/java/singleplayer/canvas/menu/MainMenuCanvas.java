/*
 * Runs the game's full-screen menu: keyPressed turns each key into a game action, updates the
 * shared GameState.menuScreen and the static selectedIndex, then asks for a repaint, and paint
 * draws whichever screen menuScreen names (0 main menu, 2 credits, 3 practice levels, 4 register
 * form, 5 instructions, 6 login form). The constructor publishes the screen size and creates the
 * level view and trade canvas into GameState. loadImages must run before the first paint because
 * paint draws the sprites it creates. Starting a level or opening a form calls clearImages, which
 * stops the music and drops those sprites, so they must be loaded again before a menu screen is
 * painted.
 */
package singleplayer.canvas.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multiapp.LoginForm;
import multiapp.RegisterForm;

import singleplayer.BackflowMIDlet;
import singleplayer.GameState;
import singleplayer.canvas.TradeLoadCanvas;

public final class MainMenuCanvas extends Canvas {
    /**
     * Static, so every instance shares the one GameState given to the latest constructor.
     */
    private static GameState game;
    private static Sprite mainSprite;
    private static Sprite listSprite;
    private static Sprite practiceSprite;
    private static Sprite itemBlueSprite;
    /**
     * One sprite per practice-level row, so each row keeps its own frame and position while
     * sharing one sheet.
     */
    private static Sprite[] itemBlackSprites = new Sprite[5];
    /**
     * Highlighted entry on the current screen. It is shared by all screens and reset to 0 on most
     * screen changes, so a new screen opens on its first entry.
     */
    private static int selectedIndex = 0;
    /**
     * Y of the highlight bar for main menu entries 0 to 6, indexed by selectedIndex.
     */
    private static int[] listRowY = {80, 105, 130, 155, 180, 205, 230};
    /**
     * Entries 0 to 4 are the rows of practice levels 1 to 5. Entry 5 is the row used when the
     * highlight is past the last unlocked level.
     */
    private static int[] itemY = {129, 150, 172, 194, 214, 273};
    /**
     * Y of the instructions button strip, indexed by selectedIndex, which keyPressed keeps at 0 or
     * 1 on that screen.
     */
    private static int[] actionY = {276, 291, 276};
    private static LevelView levelView;
    private BackflowMIDlet midlet;
    private LoginForm loginForm;
    private RegisterForm registerForm;
    private static Sprite instructionsSprite;
    private static Sprite buttonStripSprite;
    private static Sprite toggleSprite;
    private static Sprite iconSprite;
    private static Sprite iconSprite2;
    /**
     * Current instructions page, kept in 0 to 2 by keyPressed and used as the instructions sprite
     * frame.
     */
    private static short subStep = 0;
    /**
     * Mirrors the volume set in keyPressed: true after volume 0, false after volume 70.
     */
    private static boolean soundMuted;
    private static Image creditsImage;
    private static Image creditsGambitImage;
    private static Image statsImage;
    private static TradeLoadCanvas tradeLoadCanvas;
    /**
     * The credits images start at these y values and move up 0.5 px per paint; 320 is the height
     * of the full-screen menu art.
     */
    private static float creditsY = 320.0F;
    private static float gambitY = 800.0F;

    /**
     * Installs the level view as GameState.pauseCanvas and the trade canvas as
     * GameState.storeCanvas, so other screens can reach them through GameState.
     */
    public MainMenuCanvas(GameState gameState) {
        game = gameState;
        GameState.screenWidth = this.getWidth();
        GameState.screenHeight = this.getHeight();
        levelView = new LevelView(gameState);
        GameState.pauseCanvas = levelView;
        tradeLoadCanvas = new TradeLoadCanvas();
        GameState.storeCanvas = tradeLoadCanvas;
        this.setFullScreenMode(true);
        GameState.loadRecord(0, "gameLevel");
    }

    /**
     * Starts the menu music and builds new login and register forms each time, since clearImages
     * drops the old ones. Sprite frame sizes set how each sheet is cut, e.g. 146x25 rows for the
     * menu list.
     */
    public final void loadImages() {
        GameState.soundManager.setMusicPlaying(true);
        loginForm = new LoginForm(game);
        registerForm = new RegisterForm(game);

        // A failure at any image only prints a message, and every field after the failing call
        // stays as it was.
        try {
            mainSprite = new Sprite(Image.createImage("/menu/mainmenu.png"), 240, 320);
            listSprite = new Sprite(Image.createImage("/menu/menulist.png"), 146, 25);
            practiceSprite = new Sprite(Image.createImage("/menu/practicemode.png"), 240, 320);
            itemBlueSprite = new Sprite(Image.createImage("/menu/practice-mode-items-blue.png"), 120, 30);
            itemBlackSprites[0] = new Sprite(Image.createImage("/menu/practice-mode-items-black.png"), 120, 30);
            itemBlackSprites[1] = new Sprite(Image.createImage("/menu/practice-mode-items-black.png"), 120, 30);
            itemBlackSprites[2] = new Sprite(Image.createImage("/menu/practice-mode-items-black.png"), 120, 30);
            itemBlackSprites[3] = new Sprite(Image.createImage("/menu/practice-mode-items-black.png"), 120, 30);
            itemBlackSprites[4] = new Sprite(Image.createImage("/menu/practice-mode-items-black.png"), 120, 30);
            instructionsSprite = new Sprite(Image.createImage("/menu/instruction/instructions.png"), 240, 320);
            buttonStripSprite = new Sprite(Image.createImage("/menu/instruction/button_strip.png"), 55, 30);
            toggleSprite = new Sprite(Image.createImage("/menu/onoff-blue.png"), 37, 21);
            iconSprite = new Sprite(Image.createImage("/menu/instruction/icons.png"), 200, 90);
            // A second sprite on the same icon sheet lets instructions page 0 show two different
            // icon frames at once.
            iconSprite2 = new Sprite(Image.createImage("/menu/instruction/icons.png"), 200, 90);
            creditsImage = Image.createImage("/menu/credit/credits-scroll.png");
            creditsGambitImage = Image.createImage("/menu/credit/credits_gambit.png");
            statsImage = Image.createImage("/menu/stats/background2.png");
        } catch (Exception e) {
            System.err.println("Failed loading menu images!");
        }

        if (!GameState.loaded) {
            GameState.loaded = true;
        }
    }

    public final void setMidlet(BackflowMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void keyPressed(int keyCode) {
        // Only UP, DOWN and FIRE game actions are handled below; any other key just leads to a
        // repaint.
        int gameAction = this.getGameAction(keyCode);
        // Screens: 0 main menu, 2 credits, 3 practice mode, 5 instructions
        switch(GameState.menuScreen) {
            case 0:
                switch (gameAction) {
                    // Up and down wrap across the list strip's frame count, so the number of
                    // entries follows the image. For example, UP at entry 0 jumps to the last
                    // frame.
                    case UP:
                        --selectedIndex;
                        if (selectedIndex < 0) {
                            selectedIndex = listSprite.getRawFrameCount() - 1;
                        }
                        break;
                    case DOWN:
                        ++selectedIndex;
                        if (selectedIndex > listSprite.getRawFrameCount() - 1) {
                            selectedIndex = 0;
                        }
                        break;
                    case FIRE:
                        // Entries 0 and 1 only set gameMode 2 and a screen number. paint then
                        // swaps in the register form (screen 4) or the login form (screen 6).
                        // Entry 2 opens practice mode with gameMode 1.
                        switch (selectedIndex) {
                            case 0:
                                GameState.gameMode = 2;
                                GameState.menuScreen = 4;
                                break;
                            case 1:
                                GameState.gameMode = 2;
                                GameState.menuScreen = 6;
                                break;
                            case 2:
                                GameState.gameMode = 1;
                                GameState.menuScreen = 3;
                                break;
                            case 3:
                                // Toggles between volume 0 and 70 without leaving the menu.
                                if (!soundMuted) {
                                    GameState.soundManager.setVolume(0);
                                    soundMuted = true;
                                } else {
                                    GameState.soundManager.setVolume(70);
                                    soundMuted = false;
                                }
                                break;
                            case 4:
                                GameState.menuScreen = 5;
                                break;
                            case 5:
                                GameState.menuScreen = 2;
                                break;
                            case 6:
                                // Ends the app through the MIDlet, so setMidlet must have been
                                // called before this entry can be chosen.
                                this.midlet.destroyApp(true);
                                this.midlet.notifyDestroyed();
                        }

                        // The sound toggle keeps its selection
                        if (selectedIndex != 3) {
                            selectedIndex = 0;
                        }
                }
                break;
            case 2:
                switch (gameAction) {
                    // Leaving the credits resets both scroll positions, so the next visit scrolls
                    // from the start.
                    case FIRE:
                        GameState.menuScreen = 0;
                        selectedIndex = 0;
                        creditsY = 320.0F;
                        gambitY = 800.0F;
                }
                break;
            case 3:
                switch (gameAction) {
                    // The list has unlockedLevels + 1 entries, and the extra last one leaves to
                    // the main menu. For example, with 3 levels unlocked, selectedIndex runs 0..3
                    // and 3 is the way back.
                    case UP:
                        --selectedIndex;
                        if (selectedIndex < 0) {
                            selectedIndex = GameState.unlockedLevels;
                        }
                        break;
                    case DOWN:
                        ++selectedIndex;
                        if (selectedIndex > GameState.unlockedLevels) {
                            selectedIndex = 0;
                            break;
                        }
                        break;
                    case FIRE:
                        if (selectedIndex < GameState.unlockedLevels) {
                            // Entry 0 starts level 1. Each level sets its own difficulty and
                            // population, while pollution, glassRate and playerRank are the same
                            // for all five. LevelLayer picks its tile layout from this difficulty.
                            GameState.level = selectedIndex + 1;
                            GameState.pollution = 50;
                            switch (GameState.level) {
                                case 1:
                                    GameState.difficulty = 0;
                                    GameState.population = 49.0F;
                                    GameState.glassRate = 5;
                                    GameState.playerRank = 3;
                                    break;
                                case 2:
                                    GameState.difficulty = 1;
                                    GameState.population = 90.0F;
                                    GameState.glassRate = 5;
                                    GameState.playerRank = 3;
                                    break;
                                case 3:
                                    GameState.difficulty = 2;
                                    GameState.population = 290.0F;
                                    GameState.glassRate = 5;
                                    GameState.playerRank = 3;
                                    break;
                                case 4:
                                    GameState.difficulty = 3;
                                    GameState.population = 900.0F;
                                    GameState.glassRate = 5;
                                    GameState.playerRank = 3;
                                    break;
                                case 5:
                                    GameState.difficulty = 4;
                                    GameState.population = 2000.0F;
                                    GameState.glassRate = 5;
                                    GameState.playerRank = 3;
                                    break;
                                default:
                                    break;
                            }

                            // Menu images are released before the level loads its own, so both
                            // sets are not held in memory at once.
                            this.clearImages();
                            levelView.loadImages();
                            levelView.startLevel();
                            GameState.gameStarted = true;
                            // When a save is flagged, the pause canvas is shown at once and the
                            // flag is cleared so it is used only once.
                            if (GameState.hasSave) {
                                GameState.display.setCurrent(GameState.pauseCanvas);
                                GameState.hasSave = false;
                            }
                        } else {
                            GameState.menuScreen = 0;
                        }

                        selectedIndex = 0;
                }
                break;
            case 5:
                // The instructions screen has two buttons: selectedIndex 0 moves forward, 1 moves
                // back.
                switch (gameAction) {
                    case UP:
                        --selectedIndex;
                        if (selectedIndex < 0) {
                            selectedIndex = 1;
                        }
                        break;
                    case DOWN:
                        ++selectedIndex;
                        if (selectedIndex > 1) {
                            selectedIndex = 0;
                        }
                        break;
                    case FIRE:
                        // Page 0: forward goes to page 1, back returns to the menu. Page 1:
                        // forward or back moves one page. Page 2: forward resets the page to 0 and
                        // returns to the menu, back goes to page 1.
                        switch (subStep) {
                            case 0:
                                switch (selectedIndex) {
                                    case 0:
                                        ++subStep;
                                        break;
                                    case 1:
                                        GameState.menuScreen = 0;
                                }
                                break;
                            case 1:
                                switch (selectedIndex) {
                                    case 0:
                                        ++subStep;
                                        break;
                                    case 1:
                                        --subStep;
                                }
                                break;
                            case 2:
                                switch (selectedIndex) {
                                    case 0:
                                        subStep = 0;
                                        GameState.menuScreen = 0;
                                        break;
                                    case 1:
                                        --subStep;
                                }
                        }

                        // Each press on the instructions screen puts the highlight back on the
                        // forward button.
                        selectedIndex = 0;
                        if (subStep > 2) {
                            subStep = 0;
                            GameState.menuScreen = 0;
                        }
                }
        }

        // Repaints after every key, whether it was handled or not.
        repaint();
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        // The screen is cleared to white and the stats background is drawn under every screen,
        // including screens 1 and 4 to 6, which draw no menu art.
        graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        graphics.drawImage(statsImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        mainSprite.setPosition(0, 0);
        switch (GameState.menuScreen) {
            case 0:
                mainSprite.paint(graphics);
                listSprite.setFrame(selectedIndex);
                listSprite.setPosition(47, listRowY[selectedIndex]);
                toggleSprite.setPosition(145, 155);
                // Toggle frames 0 and 2 show sound on and off. Frames 1 and 3 show the same states
                // highlighted, used while the sound entry (3) is selected.
                switch (selectedIndex) {
                    case 3:
                        if (!soundMuted) {
                            toggleSprite.setFrame(1);
                        } else {
                            toggleSprite.setFrame(3);
                        }
                        break;
                    default:
                        if (!soundMuted) {
                            toggleSprite.setFrame(0);
                        } else {
                            toggleSprite.setFrame(2);
                        }
                }

                listSprite.paint(graphics);
                toggleSprite.paint(graphics);
                break;
            case 1:
            default:
                break;
            case 2:
                // Both credit images move up half a pixel per paint and stop at their limits. The
                // scroll image rests at -315 after (320+315)/0.5 = 1270 paints, and the second
                // image rests at 90 after (800-90)/0.5 = 1420 paints.
                graphics.drawImage(creditsImage, 0, (int)creditsY, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(creditsGambitImage, 0, (int)gambitY, Graphics.TOP | Graphics.LEFT);
                gambitY -= 0.5F;
                creditsY -= 0.5F;
                if (creditsY < -315.0F) {
                    creditsY = -315.0F;
                }

                if (gambitY < 90.0F) {
                    gambitY = 90.0F;
                }

                // Keep scrolling until the credits reach their resting place
                if (gambitY != 90.0F) {
                    this.repaint();
                }
                break;
            case 3:
                practiceSprite.paint(graphics);
                // When the highlight is on the back entry, the blue sprite shows frame 5 at the
                // last row; otherwise it shows the level's own frame over that level's row.
                if (selectedIndex >= GameState.unlockedLevels) {
                    itemBlueSprite.setFrame(5);
                    itemBlueSprite.setPosition(55, itemY[5]);
                } else {
                    itemBlueSprite.setFrame(selectedIndex);
                    itemBlueSprite.setPosition(55, itemY[selectedIndex]);
                }

                // Only unlocked levels get a black row. The blue highlight is painted last so it
                // covers its row.
                for(int index = 0; index < GameState.unlockedLevels; ++index) {
                    itemBlackSprites[index].setFrame(index);
                    itemBlackSprites[index].setPosition(55, itemY[index]);
                    itemBlackSprites[index].paint(graphics);
                }

                itemBlueSprite.paint(graphics);
                break;
            case 4:
                // The register form is shown from paint, not from keyPressed, because keyPressed
                // only sets menuScreen and then repaints.
                GameState.display.setCurrent(this.registerForm);
                this.clearImages();
                break;
            case 5:
                // Page 0 shows two icons, page 1 one icon lower down, and page 2 one icon near the
                // top.
                if (subStep == 0) {
                    iconSprite.setFrame(0);
                    iconSprite2.setFrame(3);
                    buttonStripSprite.setPosition(94, actionY[selectedIndex]);
                    buttonStripSprite.setFrame(selectedIndex);
                    iconSprite.setPosition(25, 115);
                    iconSprite2.setPosition(25, 207);
                } else if (subStep == 1) {
                    iconSprite.setFrame(1);
                    buttonStripSprite.setPosition(94, actionY[selectedIndex]);
                    buttonStripSprite.setFrame(selectedIndex);
                    iconSprite.setPosition(25, 75);
                } else {
                    iconSprite.setFrame(2);
                    iconSprite.setPosition(25, 55);
                    if (selectedIndex == 0) {
                        buttonStripSprite.setPosition(90, actionY[selectedIndex]);
                    } else {
                        buttonStripSprite.setPosition(94, actionY[selectedIndex]);
                    }

                    // On page 2 the strip frame is 2 - selectedIndex (2 for forward, 1 for back),
                    // and the forward button sits 4 px further left.
                    buttonStripSprite.setFrame(2 - selectedIndex);
                }

                instructionsSprite.setFrame(subStep);
                instructionsSprite.paint(graphics);
                buttonStripSprite.paint(graphics);
                iconSprite.paint(graphics);
                if (subStep == 0) {
                    iconSprite2.paint(graphics);
                }
                break;
            case 6:
                // Like screen 4, paint swaps in the login form and releases the menu images.
                GameState.display.setCurrent(this.loginForm);
                this.clearImages();
        }

    }

    /**
     * Stops menu music and clears the menu images and both forms, so loadImages must run again
     * before this canvas shows a menu screen.
     */
    private void clearImages() {
        // Stop menu music
        GameState.soundManager.setMusicPlaying(false);
        statsImage = null;
        this.loginForm = null;
        this.registerForm = null;
        mainSprite = null;
        listSprite = null;
        practiceSprite = null;
        itemBlueSprite = null;
        instructionsSprite = null;
        buttonStripSprite = null;
        toggleSprite = null;
        creditsImage = null;
        iconSprite = null;
        iconSprite2 = null;

        // Clears all five practice-row sprites, matching the five created in loadImages.
        for(int index = 0; index < 5; ++index) {
            itemBlackSprites[index] = null;
        }

        // Asks for a garbage collection so the released images can be reclaimed before the next
        // screen loads its own.
        System.gc();
    }
}
