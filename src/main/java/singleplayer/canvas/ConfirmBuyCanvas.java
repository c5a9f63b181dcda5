/*
 * Reviews one trade and carries it out when the player confirms. The constructor stores the
 * offer's glass, paper and metal amounts in static fields and picks which item leads the review.
 * loadImages must run after the constructor, because it reads the icon paths the constructor
 * chose. paint shows the leading amount, the other two negated, the current inventory, and the
 * inventory with the amounts added. Confirming adds the amounts to the shared inventory, sends the
 * player's new totals and the seller's trade to the server on a separate thread, and shows the
 * success screen at once; cancelling returns to the trade canvas.
 */
package singleplayer.canvas;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import singleplayer.GameState;

/**
 * Canvas that reviews a purchase and, when confirmed, submits it to the server.
 */
public final class ConfirmBuyCanvas extends Canvas {
	private static GameState gameState;
	/**
	 * 0 highlights confirm and 1 cancel; being static it carries over between instances, so every
	 * FIRE branch resets it to 0.
	 */
	private static int   selection;

    /**
     * Top y of the highlight sprite for each option, indexed by selection.
     */
    private static int[] optionY = {255, 273};
    private static int   firstIconY;
    private static int   secondIconY;
    private static int   thirdIconY;
    
    // Amounts shown in the review, the bought item first
    private static int   first;
    private static int   second;
    private static int   third;
    /**
     * 0, 1 or 2 for glass, paper or metal, the item whose amount is positive; sent to the server
     * as the trade type.
     */
    private static int   type;
    // Amounts of the offer as passed in
    private static int   glassAmount;
    private static int   paperAmount;
    private static int   metalAmount;
	private static Image reviewImage;
	private static Image itemImage;
	
	private static Image firstIcon;
	private static Image secondIcon;
	private static Image thirdIcon;
	
	private static int iconX=119;
	private static Runnable submitLoop;
	private static TradeCanvas tradeCanvas;
	private static SuccessCanvas successCanvas;
    
	/**
	 * Constructor for the purchase review canvas.
	 *
	 * @param tradeCanvas
	 *            The canvas to return to when the purchase is cancelled
	 * @param gameState
	 *            The GameState instance
	 * @param seller
	 *            The name of the seller
	 */
	public ConfirmBuyCanvas(TradeCanvas tradeCanvas, GameState gameState, String seller, int glass, int paper, int metal) {
		this.gameState = gameState;
		this.glassAmount=glass;
		this.paperAmount=paper;
		this.metalAmount=metal;
		this.seller=seller;
		this.tradeCanvas=tradeCanvas;
		successCanvas = new SuccessCanvas(gameState,tradeCanvas,0);
		// The first positive amount, tested in the order glass, paper, metal, picks the bought
		// item, and the other two are shown negated: glass 5, paper -3, metal 0 gives first 5,
		// second 3, third 0. If no amount is positive, type, the shown amounts and the icon paths
		// keep whatever the previous instance set.
		if (glass > 0) {
			type=0;
			first=glass;
			second=-paper;
			third=-metal;
			firstIconPath="/menu/trade/glass-icon.png";
			secondIconPath="/menu/trade/paper-icon.png";
			thirdIconPath="/menu/trade/metal-icon.png";
			firstIconY=37;
			secondIconY=82;
			thirdIconY=110;
		} else
		if (paper > 0) {
			type=1;
			first=paper;
			second=-glass;
			third=-metal;
			firstIconPath="/menu/trade/paper-icon.png";
			secondIconPath="/menu/trade/glass-icon.png";
			thirdIconPath="/menu/trade/metal-icon.png";
			firstIconY=39;
			secondIconY=80;
			thirdIconY=110;
		} else
		if (metal > 0) {
			type=2;
			first=metal;
			second=-glass;
			third=-paper;
			firstIconPath="/menu/trade/metal-icon.png";
			secondIconPath="/menu/trade/glass-icon.png";
			thirdIconPath="/menu/trade/paper-icon.png";
			firstIconY=40;
			secondIconY=80;
			thirdIconY=109;
		}
		setFullScreenMode(true);
	}


	/**
	 * Loads the images used for the review canvas before the canvas is drawn,
	 */
	 public static void loadImages() {
		try {

			reviewImage      = Image.createImage("/menu/trade/review-purchase.png");
			itemImage      = Image.createImage("/menu/stats/background2.png");
			
			itemsSprite  = new Sprite(Image.createImage("/menu/trade/review-purchase-items.png"), 85, 30);
			
			// These paths are set by the constructor, so this must run after an instance has been
			// built; a failed load skips the images after it.
			firstIcon = Image.createImage(firstIconPath);
			secondIcon = Image.createImage(secondIconPath);
			thirdIcon = Image.createImage(thirdIconPath);
			
		} catch(Exception e) {
			System.err.println("Failed loading confirm buy images!");
		}
	}

	/**
	 * Releases the images used by this canvas.
	 */
	 private static void releaseImages() {
	 	// Drops the references while another screen is shown; loadImages must run again before
	 	// this canvas is painted.
	 	reviewImage = null;
		itemImage = null;
		itemsSprite = null;
		firstIcon=null;
		secondIcon=null;
		thirdIcon=null;
	}

	 private static Sprite itemsSprite;

	/**
	 * Handles a key event, moving between the options and confirming or cancelling the purchase
     * @param keyCode key code
	 */
	public final void keyPressed(int keyCode) {
		// Mapping through getGameAction makes the device's own direction and select keys work.
		switch(getGameAction(keyCode)){
		case Canvas.UP:
			// UP and DOWN wrap, so with two options each press toggles between 0 and 1.
			selection--;
			if (selection < 0) {
				selection = 1;
			}
			repaint();
			break;
		case Canvas.DOWN:
			selection++;
			if (selection > 1) {
				selection = 0;
			}
			repaint();
			break;
		case Canvas.FIRE:
			switch (selection) {
	            case 0:
					// submitTrade switches the screen itself; the reset makes the next review
					// start on confirm.
					submitTrade();
					selection=0;
	            	repaint();
	            	break;
	            case 1:
	                // Frees this canvas's images before the trade canvas loads its own set.
	                releaseImages();
	                TradeCanvas.loadImages();
	                GameState.display.setCurrent(tradeCanvas);
	                selection=0;
	            	repaint();
	            	break; 
			default:
				selection=0;
				repaint();
			break;
			} 			
			break;
		default:
			repaint();
			break;
		}
	}


	/**
	 * Paints the traded amounts and the inventory before and after the trade
	 *
	 * @param g
	 *            graphics
	 */
	public final void paint(Graphics g) {
		// Paint the background and title
		g.setColor(255,255,255);
		// The white fill covers whatever the background image does not reach.
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.drawImage(itemImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(reviewImage, 0, 0, Graphics.TOP | Graphics.LEFT);		
		g.drawImage(firstIcon, iconX, firstIconY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(secondIcon, iconX, secondIconY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(thirdIcon, iconX, thirdIconY, Graphics.TOP | Graphics.LEFT);
		
		g.setColor(51,100,2);
		// The bought amount is drawn in green, the two negated amounts in red.
		g.drawString(""+first, 95, 41,Graphics.TOP | Graphics.LEFT);
		g.setColor(255,0,0);
		g.drawString(""+second, 95, 86,Graphics.TOP | Graphics.LEFT);
		g.drawString(""+third, 95, 112,Graphics.TOP | Graphics.LEFT);
		
		g.setColor(0,0,0);
		g.drawString(""+gameState.glass, 53, 176,Graphics.TOP | Graphics.LEFT);
		g.drawString(""+gameState.paper, 115, 176,Graphics.TOP | Graphics.LEFT);
		g.drawString(""+gameState.metal, 175, 176,Graphics.TOP | Graphics.LEFT);
		
		// The after-trade row adds the passed amounts as they are, so current glass 10 and a glass
		// amount of 5 show 15 before anything is submitted.
		g.drawString(""+(gameState.glass+glassAmount), 53, 219,Graphics.TOP | Graphics.LEFT);
		g.drawString(""+(gameState.paper+paperAmount), 115, 219,Graphics.TOP | Graphics.LEFT);
		g.drawString(""+(gameState.metal+metalAmount), 175, 219,Graphics.TOP | Graphics.LEFT);
		
		// Frame 0 marks confirm and frame 1 cancel; indexing optionY needs selection to be 0 or 1,
		// which keyPressed keeps.
		if (selection <1) {
			itemsSprite.setFrame(0);
		} else {
			itemsSprite.setFrame(1);
		}
		itemsSprite.setPosition(78, optionY[selection]);
		itemsSprite.paint(g);
	}

//<-----------------------------------Getter and Setters---------------------------------------------->
	private static String seller;
	private static String firstIconPath;
	private static String secondIconPath;
	private static String thirdIconPath;
	
	// Percent-encodes the characters that would change the meaning of a query string
	private static String encode(String value) {
		// A null value is sent as the literal text null.
		if (value == null) {
			return "null";
		}
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Only these seven characters are escaped, each as % and its uppercase hex code, so a
			// space becomes %20 and & becomes %26; every other character, non-ASCII included,
			// passes through unchanged.
			if (ch == '&' || ch == '=' || ch == '?' || ch == '#' || ch == '%' || ch == '+' || ch == ' ') {
				encoded.append('%').append(Integer.toHexString(ch).toUpperCase());
			} else {
				encoded.append(ch);
			}
		}
		return encoded.toString();
	}

	private void submitTrade(){
		// The shared inventory changes before any request is made, so the totals sent to the
		// server already include the trade, and the change stays even if the requests fail.
		gameState.glass+=glassAmount;
		gameState.paper+=paperAmount;
		gameState.metal+=metalAmount;		
		System.out.println("set current submit success");		
			
		// The requests run on their own thread so blocking network I/O does not hold up the UI
		// event thread.
		submitLoop = new Runnable() {
		 	public final void run(){
			 System.out.println("Run update thread????");
		    StringBuffer url=null;
		        try{
		        	//update buyer's inventory at the server
		        	 HttpConnection hcon;
					DataInputStream dis;
		        	url= new StringBuffer();
		        	url.append("http://game.example/updatePlayer.php?");
	        		// Sends the player's whole new totals, not the difference, together with
	        		// population and pollution.
	        		url.append("username=" + encode(gameState.playerName))
	        		.append("&glass=" + gameState.glass)
	        		.append("&paper=" + gameState.paper)
	        		.append("&metal=" + gameState.metal)
	        		.append("&population=" + gameState.population)
	        		.append("&pollution=" + gameState.pollution);
		        	//Open a connection
			        hcon = 
			                (HttpConnection) Connector.open(url.toString());
					dis = hcon.openDataInputStream();            
			        StringBuffer sb     = new StringBuffer();
			        int ch;
			        // Reading the reply to its end means the seller update goes out only after the
			        // player update's response has arrived.
			        while ((ch = dis.read()) != -1) {
			            sb.append((char)ch);
			        }	

					System.out.println("update seller : http://game.example/updateSeller.php?username=" + seller
							+ "&glass=" + glassAmount
							+ "&paper=" + paperAmount
							+ "&metal=" + metalAmount);
			        
			        //update offer former buyer field of the seller record
		        	url= new StringBuffer();
		        	url.append("http://game.example/updateSeller.php?");
					// Carries the traded amounts as passed in, the type and the buyer's name; both
					// names go through encode, while numbers need no escaping.
					url.append("username=" + encode(seller))
							.append("&glass=" + glassAmount)
							.append("&paper=" + paperAmount)
							.append("&metal=" + metalAmount)
							.append("&type=" + type)
							.append("&buyer=" + encode(gameState.playerName));

					HttpConnection sellerCon = 
			                (HttpConnection) Connector.open(url.toString());
					DataInputStream sellerDis = sellerCon.openDataInputStream();
					System.out.println("played with updateSeller!");  
			        StringBuffer sellerSb = new StringBuffer();
			        int ch2;
			        while ((ch2 = sellerDis.read()) != -1) {
			            sellerSb.append((char)ch2);
			        }	
			        String receivedString=sellerSb.toString();
			        System.out.println("read from update seller: "+receivedString);
			        //Clean up
			        dis.close();
			        hcon.close();
			        sellerDis.close();
			        sellerCon.close();
		        }catch (Exception e){
		            System.err.print(e);
		        }
		 	}
		};
		
		
		// Create the update thread and start it
        new Thread(submitLoop).start();
		// The success screen replaces this one right after the thread starts, without waiting for
		// the server.
		releaseImages();
		SuccessCanvas.loadImages();
        GameState.display.setCurrent(successCanvas);
	}

}
