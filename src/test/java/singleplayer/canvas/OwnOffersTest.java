/*
 * Jon posts two glass offers and then holds 5 glass; the test cancels the first through the open
 * offers list and expects its 3 glass back. It then opens the remaining offer's review, cancels
 * that offer directly on the server meanwhile, and expects the game's cancel to be refused with
 * glass unchanged. With no offers left, the open offers entry leads to a SubmitOrderSuccessCanvas
 * instead of the list.
 */
package singleplayer.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import singleplayer.GameState;
import singleplayer.Phone;

public class OwnOffersTest {
	@Test
	public void cancellingTheFirstOfTwoCancelsThatOneAndNoneShowsNoOpenOffers() {
		Phone.online();
		Phone.city("Jon", "10,0,0,45.0,50");
		Phone.server("sellTrade.php?username=Jon&sellType=0&glass=3&paper=-1&metal=0");
		Phone.server("sellTrade.php?username=Jon&sellType=0&glass=2&paper=0&metal=-2");
		// Sets the stock as if the offered glass had left the city: 10 - 3 - 2 = 5.
		Phone.server("updatePlayer.php?username=Jon&glass=5&paper=0&metal=0&population=45.0&pollution=50");
		Phone.login("Jon", "pw");
		Phone.pick(2, TradeCanvas.class);
		Phone.pick(2, OpenOffersCanvas.class);
		// The list opens on the first offer, the one of 3 glass.
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the offer's review", () -> Phone.current() instanceof ConfirmBuyCanvas2);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the cancel", () -> Phone.current() instanceof OrderSuccessCanvas);
		// 5 glass plus the 3 of the cancelled offer.
		assertEquals(8, GameState.glass);
		// Only the second offer remains, ending in the sellid 2 cancelled directly further down.
		assertTrue(Phone.server("viewOwnSales.php?username=Jon").matches("2,0,-2,[-0-9]+,2"));
		assertTrue(Phone.server("stats.php?userName=Jon").startsWith("8,0,0,"));

		Phone.press(Canvas.FIRE);
		Phone.waitFor("the market", () -> Phone.current() instanceof TradeCanvas);
		// the offer is cancelled elsewhere while its review is open: the server refuses, nothing comes back
		Phone.pick(2, OpenOffersCanvas.class);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the offer's review", () -> Phone.current() instanceof ConfirmBuyCanvas2);
		Phone.server("cancelSale.php?sellid=2&username=Jon&type=0");
		Phone.press(Canvas.FIRE);
		assertEquals("The offer could not be cancelled", Phone.alertText());
		assertEquals(8, GameState.glass);
		Phone.dismiss();
		Phone.waitFor("the market", () -> Phone.current() instanceof TradeCanvas);
		// With no offers left, this entry opens SubmitOrderSuccessCanvas rather than the list.
		Phone.pick(2, SubmitOrderSuccessCanvas.class);
	}
}
