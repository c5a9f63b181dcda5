/*
 * Runs a background thread that, once a second while the game is started, not paused and not over,
 * adds one to the seconds and takes one from the minutes, borrowing from hours and holding hours
 * at zero.
 */
package singleplayer;

public final class ClockThread implements Runnable {
	private static Thread thread;

	private static boolean stopped;

	private static GameState gameState;


	public ClockThread(GameState gameState) {
		this.gameState = gameState;
		thread         = new Thread(this);
		thread.start();
	}

	public final void run() {
		while(!stopped) {
			try { 
				Thread.sleep(1000);
			}catch(Exception e){
				System.out.println(e);
			}
			
			if (!gameState.clockPaused && gameState.gameStarted && !gameState.gameOver) { 
				gameState.seconds++;
				gameState.minutes--;
				if (gameState.minutes < 0) {
					gameState.hours--;
					if (gameState.hours < 0)
						gameState.hours = 0;
					gameState.minutes = 59;
				}
			}
		}
	}

	/**
	 * Difficulties 0 and 1 both restart at 2:00:00; any other value leaves the clock unchanged.
	 */
	public static void resetClock() {
		switch (gameState.difficulty) {
			case 0:
				gameState.hours=2;
				gameState.minutes=0;
				gameState.seconds=0;
				break;
			case 1:
				gameState.hours=2;
				gameState.minutes=0;
				gameState.seconds=0;
				break;
		}
	}
}
