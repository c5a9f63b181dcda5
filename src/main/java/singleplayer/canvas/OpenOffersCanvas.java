/*
 * Lists the player's open offers from a vector of comma-separated strings, ten rows to a page, and
 * lets the player open one or go back. The constructor works out the page count. drawOffers,
 * called from paint, writes the page bounds, row count and selected offer index into static
 * fields, and keyPressed and openSelectedOffer read them, so both rely on the most recent paint.
 * UP and DOWN move through the rows and a back button, and LEFT and RIGHT turn pages. FIRE either
 * returns to the trade canvas or hands the chosen offer to ConfirmBuyCanvas2.
 */
package singleplayer.canvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multiapp.DelimitedTokenizer;
import singleplayer.GameState;

/**
 * Canvas listing the player's open offers, ten to a page.
 */
public final class OpenOffersCanvas extends Canvas {
	private static GameState gameState;
 
	private static Image titleImage;
	private static Image backgroundImage;
	private static Image borderImage;
	private static Image lastPageArrow;
    private static Image nextPageArrow;
     
	private static Vector offers;

	private static DelimitedTokenizer offerParser;
	private static String yearText;
    private static String monthText;
    private static String dayText;
	private static String typeText;

	private static TradeCanvas returnCanvas;
	/**
	 * Ten on full pages; drawOffers lowers it to the leftover count on a short last page, which
	 * bounds the rows keyPressed can reach.
	 */
	private static int itemsPerPage=10;
	/**
	 * Zero-based index of the last page; -1 when there are no offers.
	 */
	private static int lastPageIndex;
	private static int pageIndex;
        
    private static int firstIndex;
    private static int endIndex;
    /**
     * Offers on the last page when it is short, 0 when every page is full.
     */
    private static int remainder;
	
	private static int glassCount;
	private static int paperCount;
	private static int metalCount;
	private static int selectedRow;
	/**
	 * Index into offers of the highlighted row, recomputed on each paint.
	 */
	private static int selectedOffer;

	private static ConfirmBuyCanvas2 detailCanvas;
	private static Sprite backSprite;
    
	/**
	 * Constructor for the open offers canvas.
	 *
	 * @param gameState
	 *            The GameState instance
	 * @param offers
	 *            The offers as comma separated strings
	 * @param tradeCanvas
	 *            The canvas to return to
	 */
	public OpenOffersCanvas(GameState gameState, Vector offers, TradeCanvas tradeCanvas) {
		this.gameState = gameState;
		this.offers=offers;
		returnCanvas=tradeCanvas;
		setFullScreenMode(true);
		System.out.println("vectorSize = "+offers.size());
		
		itemsPerPage=10;
		// 25 offers give 25/10 = 2 with remainder 5, so pages 0 to 2; 20 offers give 2 with
		// remainder 0, and the decrement makes 1 because no third page exists; 0 offers end at -1.
		lastPageIndex=offers.size()/itemsPerPage;
		remainder = offers.size()%itemsPerPage;
		if(remainder == 0) {
			lastPageIndex--;
		}
        pageIndex =0;
		firstIndex=0;
		endIndex=0;
		selectedRow=0;
	}

	/**
	 * Loads the images used for the offer list before the canvas is drawn,
	 */
	 public static void loadImages() {
		try {

			titleImage      = Image.createImage("/menu/own sales/your-open-offers.png");
			backgroundImage      = Image.createImage("/menu/stats/background2.png");
			borderImage = Image.createImage("/menu/trade/the-blue-border.png");
            
            backSprite  = new Sprite(Image.createImage("/menu/own sales/back-item.png"), 50, 30);
            lastPageArrow = Image.createImage("/menu/trade/last-page-arrow.png");
            nextPageArrow   = Image.createImage("/menu/trade/next-page-arrow.png");
			
		} catch(Exception e) {
			System.err.println("Failed loading test buy list canvas images!");
		}
	}

	/**
	 * Releases the images used by this canvas.
	 */
	 private static void releaseImages() {
	 	titleImage = null;
		backgroundImage = null;
		borderImage = null;
        backSprite  = null;
        lastPageArrow=null;
        nextPageArrow=null;
	}

	/**
	 * True while the back button is highlighted instead of a row; being static, it keeps its value
	 * into the next instance.
	 */
	private static boolean onBackButton=false;
	/**
	 * Handles a key event, moving between the offers and pages and opening an offer
	 *
	 * @param keyCode
	 *            The key code
	 */
	public final void keyPressed(int keyCode) {
		switch(getGameAction(keyCode)){
    	case Canvas.UP:
    		// UP from the back button lands on the page's last row, UP from the first row moves to
    		// the back button, and DOWN mirrors this, so the cursor cycles through the rows and
    		// the back button.
    		if(onBackButton){
    			onBackButton=false; 
    			selectedRow=itemsPerPage-1;
    		}else if(selectedRow==0){
    			onBackButton=true;
    		}else if(selectedRow>0){
		        selectedRow--;
    		}
	    	break;
    	case Canvas.DOWN:
    		if(onBackButton){
    			onBackButton=false;
    			selectedRow=0;
    		}else if(selectedRow<itemsPerPage-1){
		        selectedRow++;
    		}else{
    			onBackButton=true; 
    		}
	    	break;
    	case Canvas.LEFT:
    		// Turning a page puts the cursor on the first row, which every page has.
    		if(pageIndex > 0) {
                pageIndex--;
				selectedRow=0;
    		}
	    	break;
    	case Canvas.RIGHT:
    		if(pageIndex < lastPageIndex) {
                pageIndex++;
				selectedRow=0;
			}	
	    	break;
    	case Canvas.FIRE:
	    	// With no offers, FIRE on a row does nothing, since there is no element to open.
	    	if(onBackButton){
		          releaseImages();
		          TradeCanvas.loadImages();
	              GameState.display.setCurrent(returnCanvas);
	    	}else if(offers.size() != 0){
	    		openSelectedOffer();
			}
			break;
    	
    	default:
    		break;
		}
		// Every key repaints, which also refreshes the indexes that drawOffers derives.
		repaint();
	}
	
	/**
	 * Paints the inventory and the current page of offers
	 *
	 * @param g
	 *            graphics
	 */
	public final void paint(Graphics g) {
		// Paint the background and title
		g.setColor(255,255,255);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT); //paint title.
    		
    	g.setColor(0,0,0);
		g.drawString(""+gameState.glass, 91, 45,Graphics.TOP | Graphics.LEFT);
		g.drawString(""+gameState.paper, 146, 45,Graphics.TOP | Graphics.LEFT);
		g.drawString(""+gameState.metal, 202, 45,Graphics.TOP | Graphics.LEFT);
		
		drawOffers(g);
		
		// The back sprite is drawn only while it is selected, always in frame 0.
		if (onBackButton) {
			backSprite.setFrame(0);
		}
		if (onBackButton) { 
			backSprite.setPosition(91, 300);
	        backSprite.paint(g);
		}
	}
	
	
	private static void drawOffers(Graphics g) {
		if(offers.size() != 0) {
			itemsPerPage=10;
		    // With 25 offers on page 2: firstIndex 20, endIndex 30 (later clamped to 25),
		    // itemsPerPage 5.
		    firstIndex=pageIndex*itemsPerPage;
			endIndex=(pageIndex+1)*itemsPerPage;
			if((pageIndex == lastPageIndex) && (remainder != 0)) {
				itemsPerPage=remainder;
			} else {
				itemsPerPage=10;
			}
			
			// selectedRow counts from the top of the page, so row 3 on page 1 is offer 13.
			selectedOffer=selectedRow+firstIndex;
			int yValue=87;
			String stringDate="";
			// Page numbers are shown one-based.
			g.drawString(""+(pageIndex+1), 196, 285,Graphics.TOP | Graphics.LEFT);
			g.drawString(""+(lastPageIndex+1), 223, 285,Graphics.TOP | Graphics.LEFT);
			
			// Arrows appear only when there is more than one page: next unless on the last page,
			// previous unless on the first.
			if(lastPageIndex != 0) {
				if(pageIndex < lastPageIndex) {
       		 		g.drawImage(nextPageArrow, 210, 298, Graphics.TOP | Graphics.LEFT);
				}
       		 	if(pageIndex > 0) {
         	 		g.drawImage(lastPageArrow, 3, 298, Graphics.TOP | Graphics.LEFT);
				}
            }
			if(endIndex > offers.size()) {
				endIndex = offers.size();
			}
			g.setColor(0,0,0);
            if(!onBackButton){
            	// The border sits 6 pixels above the text of the selected row; rows are 20 pixels
            	// apart, starting at y 87.
            	g.drawImage(borderImage, 0, 81+selectedRow*20,Graphics.TOP | Graphics.LEFT);
            }
            
		    for (int i = firstIndex; i < endIndex; i++) {	
				offerParser = new DelimitedTokenizer((String)offers.elementAt(i),",");

				// Each offer string holds glass, paper, metal, date and type in that order; with
				// exactly five fields the loop runs once.
				while(offerParser.hasMoreTokens()) {
					glassCount=Integer.parseInt(offerParser.nextToken());
					paperCount=Integer.parseInt(offerParser.nextToken());
					metalCount=Integer.parseInt(offerParser.nextToken());
					stringDate=offerParser.nextToken();
					typeText=offerParser.nextToken();
				}					  
				// Characters 2-3, 5-6 and 8-9 of the date field are taken as year, month and day
				// and redrawn as month.day.year, so the field must be at least ten characters
				// long.
				yearText=stringDate.substring(2,4);
				monthText=stringDate.substring(5,7);
				dayText=stringDate.substring(8,10);
																
				g.drawString(""+monthText+"."+dayText+"."+yearText, 2, yValue,Graphics.TOP | Graphics.LEFT);
				g.drawString(""+glassCount, 84, yValue,Graphics.TOP | Graphics.LEFT);	
				g.drawString(""+paperCount, 139, yValue,Graphics.TOP | Graphics.LEFT);
				g.drawString(""+metalCount, 195, yValue,Graphics.TOP | Graphics.LEFT);
													  	
				stringDate="";
			 	yValue+=20;
		  	}
		}
	}
	
	/**
	 * Parses the offer at selectedOffer, set by the last paint, trimming each field, then passes
	 * the amounts, date and type to ConfirmBuyCanvas2 along with this canvas and the trade canvas,
	 * freeing these images before that canvas loads its own.
	 */
	private void openSelectedOffer() {
		DelimitedTokenizer dt = new DelimitedTokenizer((String) offers.elementAt(selectedOffer),",");	
		int glass = Integer.parseInt(dt.nextToken().trim());
		int paper = Integer.parseInt(dt.nextToken().trim());
		int metal = Integer.parseInt(dt.nextToken().trim());
		String offerDate = dt.nextToken().trim();

		detailCanvas = new ConfirmBuyCanvas2(gameState, this, glass, paper, metal, offerDate, dt.nextToken().trim(), returnCanvas);
		releaseImages();
		ConfirmBuyCanvas2.loadImages();
        GameState.display.setCurrent(detailCanvas);
	}
}
