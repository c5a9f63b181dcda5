/*
 * Registration screen that takes a city name and password and submits them to register.php on a
 * background thread. commandAction strips spaces and rejects blanks, then startRegisterRequest
 * shows the store canvas and sends the request. A trimmed reply of 2 switches RegistrationCanvas
 * to state 1. Any other reply goes through showRejectedScreen, which also applies Remember me and
 * sets the player name before switching to state 0. The widgets are static and are nulled by
 * clearFields once a reply is handled.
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
import singleplayer.canvas.TradeLoadCanvas;
import singleplayer.canvas.menu.LevelView;
import singleplayer.canvas.menu.RegistrationCanvas;

/**
 * Registration form for creating a new account.
 * The client sends username/password to the server as GET parameters
 * and checks the server's reply.
 */
public final class RegisterForm extends Form implements CommandListener {

    /** A Runnable that starts itself on a new thread. */
    private abstract static class BackgroundTask implements Runnable {
        abstract void startThread();
    }

    private static GameState   app;
    private static TextField   cityNameField;
    private static TextField   passwordField;
    private static ChoiceGroup rememberChoice;
    private static final Command registerCommand = CommandFactory.createRegisterCommand();
    private static final Command backCommand     = CommandFactory.createBackCommand();
    private static String   cityName;
    private static String   password;
    private static RegistrationCanvas menuScreen;
    private static BackgroundTask registerTask;

    public RegisterForm(GameState app) {
        super("Register a new city");
        // app is static, so this assignment replaces the value for every RegisterForm.
        this.app = app;
        cityNameField  = new TextField("City Name: ", "", 20, TextField.ANY);
        passwordField  = new TextField("Pass word: ", "", 20, TextField.PASSWORD);
        rememberChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        menuScreen     = new RegistrationCanvas(app);
        rememberChoice.append("Remember me", null);
        append(cityNameField);
        append(passwordField);
        append(rememberChoice);
        addCommand(registerCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == backCommand) {
            // Back has the same type and priority as Register, so the two are matched by
            // reference.
            GameState.menuScreen = 0;
            GameState.mainCanvas.loadImages();
            GameState.display.setCurrent(GameState.mainCanvas);

        } else if (cmd == registerCommand) {
            cityName = stripSpaces(cityNameField.getString());
            password = stripSpaces(passwordField.getString());

            // Checked after stripping, so input made only of spaces is rejected.
            if (cityName.equals("") || password.equals("")) {
                showBlankFieldsError();
                return;
            }
            startRegisterRequest();
        }
    }

    /**
     * Removes every space character, not just the ends: "my city" is sent as "mycity".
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
     * Called only after a screen change away from this form, since commandAction would fail on the
     * nulled fields.
     */
    private static void clearFields() {
        cityNameField = null;
        passwordField = null;
        rememberChoice = null;
        menuScreen = null;
        System.gc();
    }

    private static void showBlankFieldsError() {
        Alert alert = new Alert("Error", "Blank fields of either ", null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        GameState.display.setCurrent(alert);
    }

    private void startRegisterRequest() {
        // The store canvas is shown before the request starts and stays until the reply picks the
        // next screen.
        GameState.storeCanvas.loadImages();
        GameState.display.setCurrent(GameState.storeCanvas);

        registerTask = new BackgroundTask() {
            public final void startThread() {
                new Thread(this).start();
            }

            public final void run() {
                System.out.println("Run view thread????");
                try {
                    HttpConnection c = (HttpConnection) Connector.open(
                            "http://game-server.example/register.php?username="
                                    + LevelView.encodeParam(cityName)
                                    + "&password=" + LevelView.encodeParam(password));
                    DataInputStream dis = c.openDataInputStream();
                    StringBuffer response = new StringBuffer();

                    int ch;
                    while ((ch = dis.read()) != -1) {
                        // Each byte becomes one char with no charset decoding.
                        response.append((char) ch);
                    }
                    System.out.println("read from view thread " + response.toString());

                    // The reply is trimmed first, so "2\n" still matches.
                    if (response.toString().trim().equalsIgnoreCase("2")) {
                        showAcceptedScreen();
                    } else {
                        showRejectedScreen();
                    }

                    dis.close();
                    c.close();
                } catch (Exception e) {
                    // On failure clearFields has not run, so the form is shown again with its
                    // fields intact.
                    System.err.print(e);
                    GameState.showError("Connection failed", RegisterForm.this);
                }
            }
        };

        registerTask.startThread();
    }

    private void showRejectedScreen() {
        // Reads rememberChoice before clearFields nulls it at the end of this method.
        if (rememberChoice.isSelected(0)) {
            GameState.saveRecord(1, "username", 0, cityName);
            GameState.saveRecord(1, "password", 0, password);
        } else {
            GameState.saveRecord(1, "username", 0, "");
            GameState.saveRecord(1, "password", 0, "");
        }
        // playerName is set only on this path; the reply-2 path leaves it unchanged.
        GameState.playerName = cityName;
        RegistrationCanvas.state = 0;
        RegistrationCanvas.loadImages();
        GameState.display.setCurrent(menuScreen);
        clearFields();
        TradeLoadCanvas.releaseImages();
    }

    /**
     * Stores no credentials; it only switches the menu canvas to state 1 and releases the form.
     */
    private void showAcceptedScreen() {
        RegistrationCanvas.state = 1;
        RegistrationCanvas.loadImages();
        GameState.display.setCurrent(menuScreen);
        TradeLoadCanvas.releaseImages();
        clearFields();
    }
}
