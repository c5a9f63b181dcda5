package singleplayer;

import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import singleplayer.canvas.StatsCanvas;
import singleplayer.canvas.TradeLoadCanvas;
import singleplayer.canvas.menu.LevelView;
import singleplayer.canvas.menu.MainMenuCanvas;

/**
 * All state is static. The instance is created only to run the constructor, which sets button
 * positions and creates the sound manager.
 */
public final class GameState {

	public static int screenWidth;
	public static int screenHeight;

	public static Display display;
	public static MainMenuCanvas mainCanvas;
	public static LevelView       pauseCanvas;

	public static StatsCanvas statsCanvas;
	public static TradeLoadCanvas    storeCanvas;
	
	/**
	 * 1 in practice, 2 online
	 */
	public static int gameMode = 0;
	
	public static int level = 1;

	/**
	 * The game level read back from the record store
	 */
	public static int unlockedLevels = 1;

	public static boolean hasSave       = false;

	public static boolean loaded           = false;

	public static boolean clockPaused  = false;

	/**
	 * The main menu's screen, as MainMenuCanvas numbers them
	 */
	public static int menuScreen       = 0;

	public static int difficulty       = 0;

	public static int hours;
	public static int minutes;
	public static int seconds;

	public static int cashBonus      = 0;

	public static boolean soundOn           = false;

	/**
	 * Whether game has started or not
	 */
	public static boolean gameStarted       = false;

	/**
	 * Amount of different items in player global inventory
	 */
	public static int metal  = 0 ;

	public static int glass  = 0 ;

	public static int paper  = 0 ;

	public static int glassRate  = 1;

	public static int paperRate  = 1;

	public static int metalRate  = 1;

	public static int glassCost = 1;

	public static int paperCost = 1;

	public static int metalCost = 1;

	public static int maxGlass;

	public static int maxPaper;

	public static int maxMetal;

	public static int tick;

	public static float speedFactor        = 1.0f;
	
	public static int pollutionStep      = 10;

	public static int levelTarget;

	public static float initialVelocity;
	
	public static boolean[] levelUnlocked  = new boolean[4];

	public static boolean[] levelCompleted = new boolean[4];

	public static boolean   tutorialDone;

	/**
	 * Button coordinates on the canvas
	 */
	public static int[] buttonX        = new int[6];

	public static int[] buttonY        = new int[8];

	public static int[] dailyStats        = new int[7];

	/**
	 * Whether the game is over
	 */
	public static boolean gameOver;
	
	public static int pollutionThreshold     = 25;
	
	public static int totalGlass;
	public static int totalPaper;

	public static int pollution = 50;
	public static int lives = 3;

	public static int playerRank = 1;
	public static float population = 45.0f;

	public static boolean musicOn;

	public static boolean sewerAnimating;

	public static boolean[] menuFlags = new boolean[3];

	/**
	 * Values read back from the record store
	 */
	public static String savedUsername = "";

	public static String savedData = "";

	 public static SoundManager soundManager;
	 public static String playerName="";

	/**
	 * Constructor for the GameState class, initializes the canvas button
	 * coordinates and creates the sound manager.
	 */
	public GameState() {
		initButtonPositions();

		// Create the sound manager
		soundManager = new SoundManager(this);
	}

	/**
	 * Initialize the button coordinates used for input and for menu selection
	 * in the canvas.
	 */
	private static void initButtonPositions()  {
		// Buttons on the canvas
		for (int i = 0; i < 8; i++) {
			// Only the first six positions are used for the X coordinate
			if (i < 6)
				buttonX[i] = i * 40 + 14;
			// buttonY has 8 slots and buttonX has 6. Both start at 14 and step by 40, so index 2
			// gives 94.
			buttonY[i] = i * 40 + 14;
		}
	}


	/**
	 * Replaces the record store with a single record: the given level when
	 * data is 0, otherwise the given string
	 */
	public static void saveRecord(int data,String recordStoreName,int level,String stringdata) {
		RecordStore record = null;
		try {
			// Deleting first leaves the store holding only the record added below. When the store
			// does not exist yet, the delete throws and the message is printed.
			RecordStore.deleteRecordStore(recordStoreName);
		} catch (Exception e) {
				System.out.println("Failed to delete record store!");
		} 

		// Open the instance of the record store
		try {
			record = RecordStore.openRecordStore(recordStoreName, true);
		} catch (Exception ex) {
			System.err.println("Failed creating record store!");
		}
		byte[] dataArray;
		// For data 0 the level is saved as decimal text, so level 3 is stored as "3". Any other
		// data value saves stringdata, which must not be null because getBytes runs outside a try.
		switch(data) {
			case 0:
				String strdata=Integer.toString(level);
				dataArray = strdata.getBytes();
				System.out.println("store game level: " + level);
				break;
			default:
				dataArray = stringdata.getBytes();
				System.out.println("wrote: "+stringdata);
		}
			
		try {
			// If the open failed, record is null. The exception thrown here and at the close is
			// caught and printed.
			record.addRecord(dataArray, 0, dataArray.length);
		} catch (Exception e) {
			System.err.println("Failed writing gameLevel!");
		}
		try {
			record.closeRecordStore();
		} catch (Exception e) {
			System.err.println("Failed closing gameLevel record store!");
		}

	}

/**
 * Reads the last record of the record store into unlockedLevels when data is 0,
 * otherwise into savedUsername or savedData.
 */
	public static void loadRecord(int data, String recordStoreName)  {
		// Open the instance of the record store
		RecordStore record = null;
		try {
			// The store is not created here. If it is absent, record stays null and the read
			// fields keep their values.
			record = RecordStore.openRecordStore(recordStoreName, false);
		} catch (Exception ex) {
			System.out.println("failed opening record store while reading");
		}

		if (record != null) {
			try {
				switch(data){
				case 0:
					// The ID one below getNextRecordID is the last record added. saveRecord
					// recreates the store with one record, so this is usually ID 1.
					int offset=record.getNextRecordID()-1;
					// Set up the data array with the correct size
					byte[] dataArray = new byte[record.getRecordSize(offset)];
					int numBytes = record.getRecord(offset, dataArray, 0);

					// Create the string from the data
					unlockedLevels = Integer.parseInt(new String(dataArray, 0, numBytes));
					System.out.println("Retrieve game level: " + unlockedLevels);
					break;
				default:
					int offset1=record.getNextRecordID()-1;
					// This compares references, so only the literal "username" takes this branch.
					// Every other store name goes to savedData.
					if(recordStoreName=="username") {
						// Set up the data array with the correct size
						byte[] dataArray1 = new byte[record.getRecordSize(offset1)];
						int numBytes1 = record.getRecord(offset1, dataArray1, 0);
	
						// Create the string from the data
						savedUsername = new String(dataArray1, 0, numBytes1);
						System.out.println("read: "+savedUsername);
					}else{
						// Set up the data array with the correct size
						byte[] dataArray2 = new byte[record.getRecordSize(offset1)];
						int numBytes2 = record.getRecord(offset1, dataArray2, 0);
	
						// Create the string from the data
						savedData = new String(dataArray2, 0, numBytes2);
						System.out.println("read: "+savedData);
					}
					
					break;
				}
			} catch (Exception e) {
				System.err.println("Failed reading data from rms!");
			}
			try {
				record.closeRecordStore();
			} catch (Exception e) {
				System.err.println("Failed closing gameLevel record store!");
			}
		}
	}

	/**
	 * Shows an error until the player dismisses it, then the screen to go back to
	 */
	public static void showError(String text, Displayable back) {
		Alert alert = new Alert("Error", text, null, AlertType.INFO);
		// With FOREVER the alert stays until the player dismisses it, then the back screen is
		// shown.
		alert.setTimeout(Alert.FOREVER);
		showAlert(alert, back);
	}

	/**
	 * Shows an alert after the screens already on their way, then the screen to go back to
	 */
	public static void showAlert(final Alert alert, final Displayable back) {
		// callSerially runs setCurrent on the UI event thread after pending events. This makes the
		// method usable from network threads.
		display.callSerially(new Runnable() {
			public void run() {
				display.setCurrent(alert, back);
			}
		});
	}

	/**
	 * Closes a request's stream and connection, either of which may not have been opened
	 */
	public static void close(InputStream stream, Connection connection) {
		// A failure while closing the stream skips closing the connection. Either failure is only
		// printed.
		try {
			if (stream != null)
				stream.close();
			if (connection != null)
				connection.close();
		} catch (Exception e) {
			System.err.println(e);
		}
	}
}
