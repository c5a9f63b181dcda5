package singleplayer;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import singleplayer.canvas.menu.MainMenuCanvas;
import singleplayer.canvas.menu.WelcomeCanvas;

/**
 * Owns the top-level flow: startApp builds the game state and screens once, and the Exit and
 * Resume commands are handled here.
 */
public class BackflowMIDlet extends MIDlet implements CommandListener {

	// The game state instance, created on startApp
	private GameState gameState;

	// The main menu canvas
	private MainMenuCanvas startCanvas;

	/**
	 * Simple null constructor for the MIDP MIDlet
	 */
	public BackflowMIDlet() {
		super();
	}


	/**
	 * This method will be called by the platform to inform the MIDlet that it
	 * is entering the Active state.
	 */
	public void startApp() {
		// resumed after pauseApp: the game and its screens are already there
		if (gameState != null)
			return;

		// Built only on the first startApp. Its constructor also creates the SoundManager that
		// destroyApp closes.
		gameState = new GameState();
		
		// This is the main display instance of the MIDlet, which must be shared between all of the
		// canvas instances
		GameState.display = Display.getDisplay(this);
		try{
			// The welcome screen goes up before the menu is built. If it cannot load, the error is
			// only printed and setup continues.
			GameState.display.setCurrent(new WelcomeCanvas());
		}catch(IOException e){
			System.out.println(e);
		}
		
		// Create the view instances
		startCanvas = new MainMenuCanvas(gameState);
		GameState.mainCanvas = startCanvas;
		GameState.mainCanvas.loadImages();

		GameState.mainCanvas.setMidlet(this);
		// The same exit command is shared by the main menu and the pause canvas
		Command exitCmd = new Command("Exit", Command.EXIT, 0);
		Command resumeCommand = new Command("Resume", Command.ITEM, 0);
		GameState.mainCanvas.addCommand(exitCmd);
		GameState.mainCanvas.setCommandListener(this);

		// GameState.pauseCanvas must already be assigned when startApp reaches this point.
		GameState.pauseCanvas.addCommand(exitCmd);
		GameState.pauseCanvas.addCommand(resumeCommand);
		GameState.pauseCanvas.setCommandListener(this);
	}
	
	/**
	 * This method is called by the platform to inform the MIDlet that it is
	 * entering the Paused state.
	 */
	public void pauseApp() {
	}

	/**
	 * This method will be invoked by the platform to inform the MIDlet that it
	 * is being destroyed. Closes all sound players.
	 */
	public void destroyApp(boolean unconditional) {
		GameState.soundManager.closeAll();
	}
	
	/**
	 * Command handler to either exit the game or resume the paused clock
	 */
	public void commandAction(Command c, Displayable d) {
		// Exit?
		if (c.getCommandType() == Command.EXIT || c.getCommandType() == Command.BACK) {
			// Both EXIT and BACK commands end the MIDlet. Sound players are closed before
			// notifyDestroyed.
			destroyApp(true);
			notifyDestroyed();
		}
		// Resume button pressed?
		else if (c.getCommandType() == Command.ITEM ||
			c.getCommandType() == Command.BACK) {
				// Clearing the flag lets ClockThread count again on its next tick.
				GameState.clockPaused = false;
		}
	}
}
