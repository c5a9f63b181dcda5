// Stand-in for the handset's audio player (MMAPI), ahead of MicroEmulator's, which gives no VolumeControl.
package javax.microedition.media.control;

import javax.microedition.media.Control;

/** The volume of one player, 0 to 100. */
public interface VolumeControl extends Control {
	int setLevel(int level);
}
