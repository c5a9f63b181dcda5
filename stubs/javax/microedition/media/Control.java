// Stand-in for the handset's audio player (MMAPI), ahead of MicroEmulator's, which gives no VolumeControl.
package javax.microedition.media;

/** A control that a player hands out by name. */
public interface Control {
}
