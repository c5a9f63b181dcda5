package singleplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.GameServer;
import singleplayer.canvas.menu.LevelView;
import singleplayer.canvas.menu.RegistrationCanvas;
import singleplayer.canvas.menu.WelcomeCanvas;

/** The game started once in this JVM as MicroEmulator starts it, and the keys of its handset. */
public final class Phone {
	/**
	 * The emulator starts once per JVM, so every test shares its screens, static fields and record
	 * stores.
	 */
	private static boolean started;

	/** What the game and its stand-ins have printed since the start. */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	public static synchronized void start() {
		if (!started) {
			final PrintStream console = System.out;
			// System.out is copied to the console and to the buffer. The buffer is locked because
			// game threads write while the test thread reads.
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
					console.write(b);
					synchronized (printed) {
						printed.write(b);
					}
				}
			}, true));
			// With "--rms memory" the record stores live only as long as this JVM. The screen is
			// 240 by 320.
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
					"--resizableDevice", "240", "320", "singleplayer.BackflowMIDlet" });
			// This is set before the wait, so a timed-out start is never retried.
			started = true;
			waitFor("the welcome screen", () -> GameState.display != null && GameState.display.getCurrent() != null);
		}
	}

	/** Starts the game and passes the welcome screen with a key. */
	public static void toMainMenu() {
		start();
		// The welcome screen appears only before the first key, so later calls go straight on.
		if (current() instanceof WelcomeCanvas)
			press(Canvas.FIRE);
		waitFor("the main menu", () -> current() == GameState.mainCanvas);
	}

	/** Starts the game server's stand-in on loopback and points the JVM's HTTP proxy at it, as play.sh does. */
	public static void online() {
		try {
			System.setProperty("http.proxyPort", String.valueOf(GameServer.start(0)));
			System.setProperty("http.proxyHost", "127.0.0.1");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		toMainMenu();
	}

	private static String serverPort;

	/** Makes the game server unreachable (the proxy setting points at a closed port), or reachable again. */
	public static void serverDown(boolean down) {
		if (down)
			serverPort = System.getProperty("http.proxyPort");
		// Port 1 has no listener on loopback. serverDown(false) needs an earlier serverDown(true),
		// or serverPort is null and setProperty throws. Two calls with true in a row save "1".
		System.setProperty("http.proxyPort", down ? "1" : serverPort);
	}

	/** Calls the server as the game does, for instance "stats.php?userName=ann"; gives its answer. */
	public static String server(String call) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://game-server.example/" + call).openConnection();
			InputStream in = c.getInputStream();
			StringBuilder answer = new StringBuilder();
			// Each byte becomes one char, so only single-byte text comes through unchanged.
			for (int ch; (ch = in.read()) != -1;)
				answer.append((char) ch);
			in.close();
			// Trimming drops the trailing newline, so the answer compares to plain strings.
			return answer.toString().trim();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers a city on the server with these stats (glass,paper,metal,population,pollution). */
	public static void city(String name, String stats) {
		// The name is encoded as the game does, so "Bree&Co" stays one parameter.
		name = LevelView.encodeParam(name);
		server("register.php?username=" + name + "&password=pw");
		// The stats must hold five comma-separated values, or v[4] throws.
		String[] v = stats.split(",");
		server("updatePlayer.php?username=" + name + "&glass=" + v[0] + "&paper=" + v[1] + "&metal=" + v[2]
				+ "&population=" + v[3] + "&pollution=" + v[4]);
	}

	/** From the main menu or the login form, logs in with the Login form and opens the city's stats once they arrive. */
	public static void login(String name, String password) {
		if (!(current() instanceof Form))
			pick(1, Form.class);
		type(name, password);
		// The mark taken before the command keeps older output from matching.
		int from = printed().length();
		command("Login");
		// The game prints this line once the stats have arrived; only then is the result screen
		// worth waiting for.
		waitFor("the stats", () -> printed().indexOf("### glass point is", from) >= 0);
		waitFor("the login result", () -> current() instanceof RegistrationCanvas);
		press(Canvas.FIRE);
		waitFor("the stats screen", () -> current() == GameState.statsCanvas);
	}

	/** Waits for the server's answer to a call of that file. */
	public static void waitServed(int from, String call) {
		// Both texts must appear after the mark, but they are searched independently of each
		// other.
		waitFor(call, () -> printed().indexOf("server: http://", from) >= 0 && printed().indexOf(call, from) >= 0);
	}

	public static String printed() {
		synchronized (printed) {
			return printed.toString();
		}
	}

	public static Displayable current() {
		return GameState.display.getCurrent();
	}

	/** Presses and releases the key of a game action (Canvas.FIRE, Canvas.UP...) on the current canvas. */
	public static void press(int gameAction) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// The current screen must be a Canvas; a Form throws ClassCastException.
		int keyCode = ((Canvas) current()).getKeyCode(gameAction);
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		settle();
	}

	/** Presses a game action as many times. */
	public static void press(int gameAction, int times) {
		for (int i = 0; i < times; i++)
			press(gameAction);
	}

	/** Moves down the current menu from its first item to that one, presses FIRE and waits for the screen it opens. */
	public static void pick(int item, Class screen) {
		press(Canvas.DOWN, item);
		press(Canvas.FIRE);
		waitFor(screen.getSimpleName(), () -> screen.isInstance(current()));
	}

	/** Types into the current form's text fields, in their order. */
	public static void type(String... values) {
		Form form = (Form) current();
		// Values go to text fields only, in order. Other items are skipped, too few values throw,
		// and extra values are ignored.
		for (int i = 0, field = 0; i < form.size(); i++)
			if (form.get(i) instanceof TextField)
				((TextField) form.get(i)).setString(values[field++]);
	}

	/** Runs the current screen's command of that label, as its soft key does. */
	public static void command(String label) {
		Displayable screen = current();
		try {
			// getCommands is not public, so it is reached by reflection.
			Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
			getCommands.setAccessible(true);
			Vector commands = (Vector) getCommands.invoke(screen);
			for (int i = 0; i < commands.size(); i++) {
				Command c = (Command) commands.elementAt(i);
				// The first command with that label is run.
				if (c.getLabel().equals(label)) {
					MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, screen);
					settle();
					return;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/** Waits for an alert and gives its text. */
	public static String alertText() {
		waitFor("an alert", () -> current() instanceof Alert);
		return ((Alert) current()).getString();
	}

	/** Dismisses the current alert, as its Done key does. */
	public static void dismiss() {
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, current());
		settle();
	}

	/** A private static field of the game's, read as the screen keeps it. */
	public static Object field(Class owner, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			// The receiver is null, so only static fields can be read.
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the emulator's event thread handle what is queued. */
	public static void settle() {
		try {
			// This is a fixed pause, not a guarantee; where a screen must change, use waitFor.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	public static void waitFor(String what, Check check) {
		// The check is polled every 20 ms for up to 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!check.ok()) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting for " + what + "; current: " + current());
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
