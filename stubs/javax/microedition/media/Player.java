// Stand-in for the handset's audio player (MMAPI), ahead of MicroEmulator's, which gives no VolumeControl.
package javax.microedition.media;

/** A player of one sound, moving through the MIDP player states. */
public interface Player {
	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;
	int CLOSED = 0;

	void realize() throws MediaException;

	void prefetch() throws MediaException;

	void start() throws MediaException;

	void stop() throws MediaException;

	void deallocate();

	void close();

	void setLoopCount(int count);

	int getState();

	Control getControl(String controlType);
}
