/*
 * Fetches the player's rank list from the server and shows it in RankCanvas2. The form itself only
 * starts the fetch: its constructor shows the shared store canvas and starts a thread that reads
 * the reply and passes it to showRanks, which splits it into entries and switches screens.
 */
package singleplayer.canvas;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;

import multiapp.DelimitedTokenizer;
import singleplayer.GameState;
import singleplayer.canvas.menu.LevelView;

public final class LoadingForm extends Form {
    private static GameState midlet;
    private static Runnable rankThread;
    private static RankCanvas2 rankScreen;

    public LoadingForm(GameState gameState) {
        super("Loading form");
        midlet = gameState;
        GameState.storeCanvas.loadImages();
        GameState.display.setCurrent(GameState.storeCanvas);
        // The request runs on its own thread, so the constructor returns at once.
        rankThread = new Runnable() {
            public final void run() {
                System.out.println("Run rank thread????");
                StringBuffer outputString = new StringBuffer();
                try {
                    String url = "http://game-server.example/yourRank.php?username=" + LevelView.encodeParam(GameState.playerName);
                    HttpConnection c = (HttpConnection) Connector.open(url);
                    DataInputStream input = c.openDataInputStream();
                    int ch;
                    // Reads byte by byte, each byte as one char, until the end of the stream.
                    while ((ch = input.read()) != -1)
                        outputString.append((char) ch);
                    System.out.println("read from servlet " + outputString.toString());
                    input.close();
                    c.close();
                    // Trims the reply before splitting. Any exception here or in showRanks goes to
                    // the catch, which reloads the stats images and shows an error that returns to
                    // the stats screen.
                    showRanks(outputString.toString().trim());
                } catch (Exception e) {
                    System.err.print(e);
                    StatsCanvas.loadImages();
                    GameState.showError("Connection failed", GameState.statsCanvas);
                }
            }
        };
        (new Thread(rankThread)).start();
    }

    private static void showRanks(String s) {
        // The rank list arrives as '|'-separated entries
        DelimitedTokenizer rTokens = new DelimitedTokenizer(s, "|");
        System.out.println("On loading screen " + s);
        Vector rankVector = new Vector();
        while (rTokens.hasMoreTokens())
            rankVector.addElement(rTokens.nextToken().trim());
        // Builds RankCanvas2 before loading its images, and releases the loading screen's images
        // once the rank screen is current.
        rankScreen = new RankCanvas2(midlet, rankVector);
        RankCanvas2.loadImages();
        GameState.display.setCurrent(rankScreen);
        TradeLoadCanvas.releaseImages();
    }

}
