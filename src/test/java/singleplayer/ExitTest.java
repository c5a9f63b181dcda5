/*
 * Selects the seventh main menu item, which ends the MIDlet, then reads SoundManager's private
 * players through reflection and expects the menu player and each effect player to be closed.
 */
package singleplayer;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitDestroysTheMidletAndClosesItsPlayers() throws Exception {
		Phone.toMainMenu();
		Phone.press(Canvas.DOWN, 6);
		Phone.press(Canvas.FIRE);
		// Waits until MicroEmulator no longer reports a BackflowMIDlet as its current MIDlet.
		Phone.waitFor("the MIDlet to go", () -> !(MIDletBridge.getCurrentMIDlet() instanceof BackflowMIDlet));
		Field menu = SoundManager.class.getDeclaredField("menuPlayer");
		Field effects = SoundManager.class.getDeclaredField("soundPlayers");
		menu.setAccessible(true);
		effects.setAccessible(true);
		assertEquals(Player.CLOSED, ((Player) menu.get(GameState.soundManager)).getState());
		for (Player p : (Player[]) effects.get(GameState.soundManager))
			assertEquals(Player.CLOSED, p.getState());
	}
}
