package singleplayer;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import singleplayer.canvas.menu.WelcomeCanvas;

public class StartTest {
	@Test
	public void welcomeScreenThenMainMenuOnAKey() {
		Phone.start();
		assertTrue(Phone.current() instanceof WelcomeCanvas);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the main menu", () -> Phone.current() == GameState.mainCanvas);
	}
}
