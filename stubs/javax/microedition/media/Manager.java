// Stand-in for the handset's audio player (MMAPI), ahead of MicroEmulator's, which gives no VolumeControl.
// Its players keep their state and volume level; they make no sound.
package javax.microedition.media;

import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

/** Creates the players. */
public final class Manager {
	private static final String[] CONTENT_TYPES = { "audio/mpeg" };

	/**
	 * The protocol argument is ignored here and the list is fixed, while MMAPI gives the types for
	 * the named protocol.
	 */
	public static String[] getSupportedContentTypes(String protocol) {
		return CONTENT_TYPES;
	}

	public static Player createPlayer(InputStream stream, String type) throws MediaException {
		if (stream == null)
			throw new IllegalArgumentException("no stream");
		if (!CONTENT_TYPES[0].equals(type))
			throw new MediaException("unsupported content type " + type);
		return new SilentPlayer();
	}

	/** A player with the MIDP state rules and a volume control. */
	static final class SilentPlayer implements Player, VolumeControl {
		private int state = UNREALIZED;
		private int level = 100;

		public void realize() throws MediaException {
			checkOpen();
			if (state == UNREALIZED)
				state = REALIZED;
		}

		public void prefetch() throws MediaException {
			realize();
			if (state == REALIZED)
				state = PREFETCHED;
		}

		public void start() throws MediaException {
			prefetch();
			state = STARTED;
		}

		public void stop() throws MediaException {
			checkOpen();
			if (state == STARTED)
				state = PREFETCHED;
		}

		public void deallocate() {
			checkOpen();
			if (state == STARTED)
				state = PREFETCHED;
			if (state == PREFETCHED)
				state = REALIZED;
		}

		public void close() {
			state = CLOSED;
		}

		public void setLoopCount(int count) {
			if (count == 0)
				throw new IllegalArgumentException("loop count 0");
			if (state == STARTED)
				throw new IllegalStateException("started");
		}

		public int getState() {
			return state;
		}

		public Control getControl(String controlType) {
			checkOpen();
			// Only the short name matches, and an unrealized player doesn't throw; MMAPI also
			// takes the fully qualified name and throws before realize.
			return "VolumeControl".equals(controlType) ? this : null;
		}

		public int setLevel(int newLevel) {
			level = Math.max(0, Math.min(100, newLevel));
			System.out.println("volume " + level);
			return level;
		}

		private void checkOpen() {
			if (state == CLOSED)
				throw new IllegalStateException("closed");
		}
	}
}
