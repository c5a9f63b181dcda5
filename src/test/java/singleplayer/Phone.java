package singleplayer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The game started once in this JVM as MicroEmulator starts it, and the keys of its handset. */
public final class Phone {
	private static boolean started;

	public static synchronized void start() {
		if (!started) {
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
