package singleplayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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

import singleplayer.canvas.menu.WelcomeCanvas;

/** The game started once in this JVM as MicroEmulator starts it, and the keys of its handset. */
public final class Phone {
	private static boolean started;

	/** What the game and its stand-ins have printed since the start. */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	public static synchronized void start() {
		if (!started) {
			final PrintStream console = System.out;
			System.setOut(new PrintStream(new java.io.OutputStream() {
				public void write(int b) {
					console.write(b);
					synchronized (printed) {
						printed.write(b);
					}
				}
			}, true));
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
					"--resizableDevice", "240", "320", "singleplayer.BackflowMIDlet" });
			started = true;
			waitFor("the welcome screen", new Check() {
				public boolean ok() {
					return GameState.display != null && GameState.display.getCurrent() != null;
				}
			});
		}
	}

	/** Starts the game and passes the welcome screen with a key. */
	public static void toMainMenu() {
		start();
		if (current() instanceof WelcomeCanvas)
			press(Canvas.FIRE);
		waitFor("the main menu", () -> current() == GameState.mainCanvas);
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

	/** Types into the current form's text fields, in their order. */
	public static void type(String... values) {
		Form form = (Form) current();
		for (int i = 0, field = 0; i < form.size(); i++)
			if (form.get(i) instanceof TextField)
				((TextField) form.get(i)).setString(values[field++]);
	}

	/** Runs the current screen's command of that label, as its soft key does. */
	public static void command(String label) {
		Displayable screen = current();
		try {
			Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
			getCommands.setAccessible(true);
			Vector commands = (Vector) getCommands.invoke(screen);
			for (int i = 0; i < commands.size(); i++) {
				Command c = (Command) commands.elementAt(i);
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

	/** A private static field of the game's, read as the screen keeps it. */
	public static Object field(Class owner, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the emulator's event thread handle what is queued. */
	public static void settle() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	public static void waitFor(String what, Check check) {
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
