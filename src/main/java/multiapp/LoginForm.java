/*
 * Login screen that collects a user name and password, optionally remembers them, and checks them
 * against the game server on a background thread. commandAction validates the fields and stores or
 * clears the saved credentials. startLoginRequest then shows the store canvas and requests
 * login.php. A reply of 1 leads to startGame, which fetches stats.php and fills GameState from its
 * comma-separated reply; a reply of 0 leads to backToMenu. Nearly all state is static, so each new
 * LoginForm overwrites the previous one's, and clearFields drops the widgets once the flow leaves
 * this form.
 */
package multiapp;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import singleplayer.GameState;
import singleplayer.canvas.StatsCanvas;
import singleplayer.canvas.TradeLoadCanvas;
import singleplayer.canvas.menu.LevelView;
import singleplayer.canvas.menu.RegistrationCanvas;

/**
 * The login form used to authenticate with the server.
 * Note: the username and password are sent as plain-text GET parameters.
 */
public final class LoginForm extends Form implements CommandListener {

    /** A Runnable that starts itself on a new thread. */
    private abstract static class BackgroundTask implements Runnable {
        /**
         * Implementations start a new Thread on themselves, so run executes off the UI thread.
         */
        abstract void startThread();
    }

    private static GameState       app;
    private static TextField       usernameField;
    private static TextField       passwordField;
    /**
     * Static final instances, so commandAction can tell the two OK-typed commands apart with ==.
     */
    private static final Command loginCommand = CommandFactory.createLoginCommand();
    private static final Command backCommand  = CommandFactory.createBackCommand();
    /**
     * Written by commandAction and read later by the login and stats threads.
     */
    private static String          username;
    private static String          password;
    private static CredentialStore credentialStore;
    private static BackgroundTask  loginTask;
    private static StatsCanvas        statsCanvas;
    private static BackgroundTask  statsTask;
    /**
     * The three resource counts, held as strings until the stats thread has parsed every other
     * field.
     */
    private static String          glassCount;
    private static String          paperCount;
    private static String          metalCount;
    private static ChoiceGroup     rememberChoice;
    private static RegistrationCanvas menuScreen;

    public LoginForm(GameState app) {
        super("Login");
        LoginForm.app = app;

        // load saved credentials on startup
        GameState.loadRecord(1, "username");
        // After these loads, the text fields are seeded from GameState.savedUsername and
        // GameState.savedData.
        GameState.loadRecord(1, "password");
        usernameField = new TextField("User name: ", GameState.savedUsername, 20, TextField.ANY);
        passwordField = new TextField("Pass word: ", GameState.savedData, 20, TextField.PASSWORD);
        menuScreen    = new RegistrationCanvas(app);
        rememberChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        rememberChoice.append("Remember me", null);
        append(usernameField);
        append(passwordField);
        addCommand(loginCommand);
        addCommand(backCommand);
        append(rememberChoice);

        // auto-check if we have something saved
        if (GameState.savedUsername.length() != 0) {
            // Remember me is pre-ticked whenever the saved user name is non-empty.
            rememberChoice.setSelectedIndex(0, true);
        }

        setCommandListener(this);
        credentialStore = new CredentialStore();
        statsCanvas      = new StatsCanvas(app);
        // Published through GameState so other screens can reach the same StatsCanvas.
        GameState.statsCanvas = statsCanvas;
    }

    /**
     * Nulls the widgets and the credential store so they can be collected. After this,
     * commandAction on this instance would dereference null fields; only a new LoginForm rebuilds
     * them.
     */
    private static void clearFields() {
        usernameField  = null;
        passwordField  = null;
        rememberChoice = null;
        menuScreen     = null;
        credentialStore = null;
        System.gc();
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        // Matched by reference, because Back and Login share the same type and priority.
        if (cmd == backCommand) {
            GameState.menuScreen = 0;
            GameState.mainCanvas.loadImages();
            GameState.display.setCurrent(GameState.mainCanvas);

        } else if (cmd == loginCommand) {
            // Spaces are stripped before the blank check, so a field of only spaces counts as
            // empty.
            username = stripSpaces(usernameField.getString());
            password = stripSpaces(passwordField.getString());

            if (username.equals("") || password.equals("")) {
                showBlankFieldsError();
                return;
            }

            // The credentials are written to two places: the GameState records and the "Login"
            // record store behind CredentialStore.
            if (rememberChoice.isSelected(0)) {
                GameState.saveRecord(1, "username", 0, username);
                GameState.saveRecord(1, "password", 0, password);
                credentialStore.saveUsername(username);
                credentialStore.savePassword(password);
            } else {
                // With Remember me unticked, any previously remembered values are overwritten with
                // empty strings in both places.
                GameState.saveRecord(1, "username", 0, "");
                GameState.saveRecord(1, "password", 0, "");
                credentialStore.saveUsername("");
                credentialStore.savePassword("");
            }

            // The network request runs on its own thread; this handler returns immediately.
            startLoginRequest(username, password);
        }
    }

    /**
     * Called from the login thread after a reply of 1, so everything here, including the screen
     * change, runs off the UI thread.
     */
    private void startGame() {
        GameState.playerName = username;

        statsTask = new BackgroundTask() {
            public final void startThread() {
                new Thread(this).start();
            }

            public final void run() {
                System.out.println("Run login thread????");
                try {
                    HttpConnection c = (HttpConnection) Connector.open(
                            "http://game-server.example/stats.php?userName="
                                    + LevelView.encodeParam(GameState.playerName));
                    DataInputStream dis = c.openDataInputStream();
                    StringBuffer response = new StringBuffer();

                    int ch;
                    // Each byte becomes one char with no charset decoding, which is enough for
                    // plain digits and commas.
                    while ((ch = dis.read()) != -1) {
                        response.append((char) ch);
                    }

                    System.out.println("************* + " + response.toString().trim());

                    // The reply holds thirteen fields in this order: glass, paper and metal
                    // counts; the three rates; population (a float); pollution; rank; lives; and
                    // the three costs. "5,6,7,1,1,1,2.5,0,3,2,10,10,10" gives glass 5, population
                    // 2.5 and metalCost 10.
                    DelimitedTokenizer tok = new DelimitedTokenizer(
                            response.toString().trim(), ",");
                    glassCount = tok.nextToken();
                    paperCount = tok.nextToken();
                    metalCount = tok.nextToken();

                    // Fields are assigned as they are parsed, so a failure partway leaves the
                    // earlier GameState values already updated.
                    GameState.glassRate  = Integer.parseInt(tok.nextToken());
                    GameState.paperRate  = Integer.parseInt(tok.nextToken());
                    GameState.metalRate  = Integer.parseInt(tok.nextToken());
                    GameState.population = Float.parseFloat(tok.nextToken());
                    GameState.pollution  = Integer.parseInt(tok.nextToken());
                    GameState.playerRank = Integer.parseInt(tok.nextToken());
                    GameState.lives      = Integer.parseInt(tok.nextToken());
                    GameState.glassCost  = Integer.parseInt(tok.nextToken());
                    GameState.paperCost  = Integer.parseInt(tok.nextToken());
                    GameState.metalCost  = Integer.parseInt(tok.nextToken());

                    System.out.println("Glass upgrade: " + GameState.glassRate);

                    System.out.println("They are : " + glassCount + paperCount + metalCount);

                    // The counts are parsed last, after every other field has succeeded.
                    GameState.glass = Integer.parseInt(glassCount);
                    GameState.paper = Integer.parseInt(paperCount);
                    GameState.metal = Integer.parseInt(metalCount);

                    System.out.println("### glass point is : " + GameState.glass);

                    dis.close();
                    c.close();
                } catch (Exception e) {
                    System.err.print(e);
                    GameState.menuScreen = 0;
                    GameState.mainCanvas.loadImages();
                    GameState.showError("Connection failed", GameState.mainCanvas);
                }
            }
        };

        // The stats thread runs in parallel, so the menu screen can appear before GameState has
        // been filled.
        statsTask.startThread();
        RegistrationCanvas.state = 3;
        RegistrationCanvas.loadImages();
        // Must come before clearFields, which nulls menuScreen.
        GameState.display.setCurrent(menuScreen);

        clearFields();
        TradeLoadCanvas.releaseImages();
    }

    /**
     * Used for a login reply of 0; shows the same menu screen as startGame, in state 4.
     */
    private void backToMenu() {
        RegistrationCanvas.state = 4;
        RegistrationCanvas.loadImages();
        GameState.display.setCurrent(menuScreen);
        clearFields();
    }

    /**
     * Trims the ends, then removes every remaining space character one at a time: " jo hn "
     * becomes "john". Tabs inside the text are kept.
     */
    private static String stripSpaces(String s) {
        String result = s.trim();
        while (result.indexOf(" ") != -1) {
            result = result.substring(0, result.indexOf(" "))
                    + result.substring(result.indexOf(" ") + 1, result.length());
        }
        return result;
    }

    /**
     * The URL is built from the static username and password fields that commandAction set just
     * before this call.
     */
    private void startLoginRequest(final String user, final String pass) {
        loginTask = new BackgroundTask() {
            public final void startThread() {
                new Thread(this).start();
            }

            public final void run() {
                System.out.println("Run login thread????");
                try {
                    HttpConnection c = (HttpConnection) Connector.open(
                            "http://game-server.example/login.php?myusername="
                                    + LevelView.encodeParam(username)
                                    + "&mypassword=" + LevelView.encodeParam(password));
                    DataInputStream dis = c.openDataInputStream();
                    StringBuffer response = new StringBuffer();

                    int ch;
                    while ((ch = dis.read()) != -1) {
                        response.append((char) ch);
                    }

                    System.out.println("************* + " + response);

                    // Replies are compared after trimming, so a trailing newline from the server
                    // still matches "1" or "0".
                    if (response.toString().trim().equals("1")) {
                        System.out.println("Hello, login ok");
                        startGame();
                    } else if (response.toString().trim().equals("0")) {
                        backToMenu();
                    } else {
                        // Any reply other than 1 or 0 reports failure over this form, whose fields
                        // are still intact.
                        GameState.showError("Login failed", LoginForm.this);
                    }

                    dis.close();
                    c.close();
                } catch (Exception e) {
                    System.err.print(e);
                    GameState.showError("Connection failed", LoginForm.this);
                }
            }
        };

        // The store canvas is shown before the thread starts, so it stays on screen until the
        // reply decides the next one.
        GameState.storeCanvas.loadImages();
        GameState.display.setCurrent(GameState.storeCanvas);
        loginTask.startThread();
    }

    /**
     * Dismissal waits for the user. Because setCurrent(Alert) is used, the display returns to this
     * form afterwards.
     */
    private static void showBlankFieldsError() {
        Alert alert = new Alert("Error", "Blank fields of either ", null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        GameState.display.setCurrent(alert);
    }
}
