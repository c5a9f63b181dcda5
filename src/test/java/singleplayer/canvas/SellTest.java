/*
 * Fen, with 10 glass, fills the sell form; the test checks the blank-field alert and that more
 * glass than the city holds, or a negative amount, is refused. A sale whose call fails, or that
 * the server refuses after its stock was lowered to 3, keeps the 10 glass and returns to the
 * market. With the stock back at 10 the sale goes through, leaving 6 glass and an open offer of 4
 * glass for 2 paper and 1 metal.
 */
package singleplayer.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import multiapp.SellForm;
import singleplayer.GameState;
import singleplayer.Phone;

public class SellTest {
	/** Offers 4 glass for 2 paper and 1 metal on the sell form and opens the sale's review. */
	private static void reviewFourGlass() {
		// The fields take glass, paper and metal in that order; the stored offer shows paper and
		// metal as negatives.
		Phone.type("4", "2", "1");
		Phone.command("Sell");
		Phone.waitFor("the review", () -> Phone.current() instanceof SellConfirmCanvas);
	}

	@Test
	public void sellRefusesEmptyFieldsAndMoreThanTheCityHasThenStoresTheOffer() {
		Phone.online();
		Phone.city("Fen", "10,0,0,45.0,50");
		Phone.login("Fen", "pw");
		Phone.pick(2, TradeCanvas.class);
		Phone.pick(1, SellForm.class);
		Phone.type("4", "", "1");
		Phone.command("Sell");
		assertEquals("Please fill in all the fields", Phone.alertText());
		Phone.dismiss();
		Phone.type("11", "2", "1");
		Phone.command("Sell");
		assertEquals("You can't trade more than what you current have", Phone.alertText());
		Phone.dismiss();
		// A negative amount gets the same alert as 11 glass.
		Phone.type("-4", "2", "1");
		Phone.command("Sell");
		assertEquals("You can't trade more than what you current have", Phone.alertText());
		Phone.dismiss();

		// a sale that fails gives the glass back and shows the market again
		reviewFourGlass();
		// The server goes down only after the review opens, so just the confirm fails.
		Phone.serverDown(true);
		Phone.press(Canvas.FIRE);
		assertEquals("Connection failed", Phone.alertText());
		Phone.serverDown(false);
		assertEquals(10, GameState.glass);
		Phone.dismiss();
		Phone.waitFor("the market", () -> Phone.current() instanceof TradeCanvas);
		// the server refuses what the city no longer holds there
		Phone.server("updatePlayer.php?username=Fen&glass=3&paper=0&metal=0&population=45.0&pollution=50");
		Phone.pick(1, SellForm.class);
		reviewFourGlass();
		Phone.press(Canvas.FIRE);
		assertEquals("I dont know why it doesnt work", Phone.alertText());
		assertEquals(10, GameState.glass);
		Phone.dismiss();
		Phone.waitFor("the market", () -> Phone.current() instanceof TradeCanvas);
		// Restores 10 glass on the server so the last sale can pass.
		Phone.server("updatePlayer.php?username=Fen&glass=10&paper=0&metal=0&population=45.0&pollution=50");
		Phone.pick(1, SellForm.class);

		reviewFourGlass();
		int from = Phone.printed().length();
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the success screen", () -> Phone.current() instanceof SuccessCanvas);
		// The game reports 10 - 4 = 6 glass to the server.
		Phone.waitServed(from, "updatePlayer.php?username=Fen&glass=6&");
		assertEquals(6, GameState.glass);
		assertTrue(Phone.server("stats.php?userName=Fen").startsWith("6,0,0,"));
		// The offer is stored with a yyyy-mm-dd date and a final field of 1.
		assertTrue(Phone.server("viewOwnSales.php?username=Fen").matches("4,-2,-1,\\d{4}-\\d\\d-\\d\\d,1"));
	}
}
