package singleplayer;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The sound manager opens the audio files and plays the
 * appropriate sound for the action that is occurring in the game.
 */
public final class SoundManager {

	// An array of Players to handle sound effect playback instances
	private Player[] soundPlayers;

	// Looping menu music player
	private Player menuPlayer;

	/**
	 * Constructor, Set up the sounds used in the canvas
	 *
	 * @param gameState
	 *            The game state instance
	 */
	public SoundManager(GameState gameState) {
		// Create the sound players
		soundPlayers = new Player[6];

		// Load the sounds
		loadSounds();

	}

	/**
	 * Loads the sounds from the /sound resource folder
	 */
	private void loadSounds() {
		// Create the sound instances
		try {
			// Every file, music and effects alike, is decoded as MPEG audio.
			String contentType  = "audio/mpeg";
			InputStream istream = null;

			// Create the menu sound player
			istream = getClass().getResourceAsStream("/sound/menututorial.mp3");
			menuPlayer = Manager.createPlayer(istream, contentType);
			menuPlayer.realize();
			// A loop count of -1 repeats the music until it is stopped.
			menuPlayer.setLoopCount(-1);
			VolumeControl vc = (VolumeControl) menuPlayer
					.getControl("VolumeControl");
			// VolumeControl levels run from 0 to 100.
			vc.setLevel(70);

			// Create each player from the input streams
			for (int i = 0; i < soundPlayers.length; i++) {
				// The index is the number playSound takes: 0 correct, 1 pipe, 2 wrong, 3 new_item,
				// 4 sewer, 5 bonus.
				switch (i) {
				case 0:
					istream = getClass().getResourceAsStream(
							"/sound/correct.mp3");
					break;
				case 1:
					istream = getClass()
							.getResourceAsStream("/sound/pipe.mp3");
					break;
				case 2:
					istream = getClass()
							.getResourceAsStream("/sound/wrong.mp3");
					break;
				case 3:
					istream = getClass().getResourceAsStream(
							"/sound/new_item.mp3");
					break;
				case 4:
					istream = getClass()
							.getResourceAsStream("/sound/sewer.mp3");
					break;
				case 5:
					istream = getClass()
							.getResourceAsStream("/sound/bonus.mp3");
					break;
				}

				soundPlayers[i] = Manager.createPlayer(istream, contentType);
				soundPlayers[i].realize();
				// Effects play once per start.
				soundPlayers[i].setLoopCount(1);
				vc = (VolumeControl) soundPlayers[i].getControl("VolumeControl");
				vc.setLevel(70);
			}
		} catch (Exception e) {
			// A single try covers every load. A failure at one file leaves that player and every
			// later one null.
			System.out.println(e);
			System.out.println("sound failed!");
		}

		// Query the content types supported by the device
		Manager.getSupportedContentTypes(null);
	}

	/**
	 * Starts or stops the looping menu music
	 *
	 * @param isPlaying
	 *            True to start the music, false to stop it
	 */
	public final void setMusicPlaying(boolean isPlaying) {
		if (isPlaying) {
			try {
				// Prefetch the player
				if (menuPlayer.getState() == Player.UNREALIZED)
					menuPlayer.realize();

				// Prefetching before start shortens the delay before sound. It is also needed
				// after a stop, because stop deallocates the player.
				if (menuPlayer.getState() != Player.PREFETCHED)
					menuPlayer.prefetch();

				// Start the menu player
				menuPlayer.start();
			} catch (Exception e) {
				System.out.println(e);
				System.out.println("unable to play menu sound!");
			}
		} else {
			try {
				menuPlayer.stop();
				// Deallocating frees the device's audio resources. The next start has to prefetch
				// again.
				menuPlayer.deallocate();
			} catch (Exception e) {
				System.out.println(e);
				System.out.println("unable to stop menu sound!");
			}
		}
	} 

	/**
	 * Sets the volume of all players
	 *
	 * @param volume
	 *            The volume level
	 */
	public final void setVolume(int volume) {
		// Go through the sound effects and set their volume
		for (int i = 0; i < soundPlayers.length; i++) {
			// This requires all six effect players to have loaded. A null entry throws here.
			VolumeControl vc = (VolumeControl) soundPlayers[i]
					.getControl("VolumeControl");
			vc.setLevel(volume);
		}

		// Set the menu player volume
		VolumeControl vc = (VolumeControl) menuPlayer
				.getControl("VolumeControl");
		vc.setLevel(volume);
	}

	/**
	 * Plays a sound effect once from it's beginning
	 *
	 * @param sound
	 *            The sound to start playing
	 */
	public final void playSound(int sound) {
		// stop all other effects
		stopEffectsExcept(sound);
		// Passing -1 only stops the effects and plays nothing new.
		if (sound != -1) {
			try {
				// Prefetch the player
				if (soundPlayers[sound].getState() == Player.UNREALIZED)
					soundPlayers[sound].realize();

				if (soundPlayers[sound].getState() != Player.PREFETCHED)
					soundPlayers[sound].prefetch();

				soundPlayers[sound].start();
			} catch (Exception e) {

				System.out.println(e);
				System.out.println("unable to stop play sound!");
			}
		}
	}

	/**
	 * Stops all sound effects except the given one
	 */
	private void stopEffectsExcept(int sound) {
		for (int i = 0; i < soundPlayers.length; i++) {
			try {
				// At most one effect sounds at a time: every other effect is stopped and
				// deallocated before the requested one starts.
				if (i != sound) {
					if (soundPlayers[i] != null
							|| soundPlayers[i].getState() == Player.STARTED) {
						soundPlayers[i].stop();
						soundPlayers[i].deallocate();
					}
				}
			} catch (Exception e) {
				System.out.println(e);
				System.out.println("unable to stop all sounds!");
			}
		}

	}

	/**
	 * Close all players and sounds created on midlet destroy
	 */
	public final void closeAll() {
		// A failure closing the menu player skips closing the effects.
		try {
			menuPlayer.close();

			for (int i = 0; i < soundPlayers.length; i++)
				soundPlayers[i].close();
		} catch (Exception e) {
			System.out.println(e);
			System.out.println("unable to close all sounds!");

		}
	}
}
