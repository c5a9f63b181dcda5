// Stand-in for the handset's audio player (MMAPI), ahead of MicroEmulator's, which gives no VolumeControl.
package javax.microedition.media;

/** A player's state does not allow the call. */
public class MediaException extends Exception {
	public MediaException(String reason) {
		super(reason);
	}
}
