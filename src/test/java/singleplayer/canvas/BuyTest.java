/*
 * Tests buying from the market: three cities post glass offers, Hal logs in and searches glass
 * offers under different filters. It checks the refusal of Hal's own offer and of one Hal can't
 * afford, a purchase of Gil's offer that moves resources in GameState and on the server, and the
 * empty list for metal. The helpers hold the navigation: search toggles the review's filter rows,
 * while select and cancel move through BuyListCanvas by reading its private focus fields.
 */
package singleplayer.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import singleplayer.GameState;
import singleplayer.Phone;
import singleplayer.canvas.menu.BuyListEmptyCanvas;

public class BuyTest {
	/** From the market, searches offers of a resource (0 glass, 1 paper, 2 metal) with the review's rows toggled. */
	private static void search(int resource, int... rows) {
		// RIGHT moves from glass to paper to metal; resource 0 presses nothing.
		Phone.press(Canvas.RIGHT, resource);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the search", () -> Phone.current() instanceof BuyConfirmCanvas);
		// the review opens on its search row, 4: rows 0/1 list own offers or not, 2/3 affordable ones only or all
		for (int row : rows) {
			// Climbs from row 4 to the row, toggles it and comes back down, so the next row is
			// counted from 4 again; row 1 takes three UPs and three DOWNs.
			Phone.press(Canvas.UP, 4 - row);
			Phone.press(Canvas.FIRE);
			Phone.press(Canvas.DOWN, 4 - row);
		}
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the offers", () -> Phone.current() instanceof BuyListCanvas || Phone.current() instanceof BuyListEmptyCanvas);
	}

	private static Vector offers() {
		// Vector's toString shows the rows joined by ', ' inside brackets.
		return (Vector) Phone.field(BuyListCanvas.class, "items");
	}

	/** Moves down the offers to that row (the list keeps its cancel button's focus from the last visit). */
	private static void select(int row) {
		// DOWN first leaves the cancel button, then moves the row; the loop stops on the wanted
		// row with the button unfocused.
		while ((Boolean) Phone.field(BuyListCanvas.class, "onCancelButton")
				|| (Integer) Phone.field(BuyListCanvas.class, "selectedRow") != row)
			Phone.press(Canvas.DOWN);
	}

	/** Back from the offers to the market. */
	private static void cancel() {
		while (!(Boolean) Phone.field(BuyListCanvas.class, "onCancelButton"))
			Phone.press(Canvas.UP);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the market", () -> Phone.current() instanceof TradeCanvas);
	}

	@Test
	public void filtersRefusalsAPurchaseAndNoMatch() {
		Phone.online();
		Phone.city("Gil", "4,0,0,45.0,50");
		Phone.city("Hal", "3,5,5,45.0,50");
		Phone.city("Ivy", "2,0,0,45.0,50");
		// Each offer gives glass for paper and metal written as negatives: Gil's gives 4 glass for
		// 2 paper and 1 metal.
		Phone.server("sellTrade.php?username=Gil&sellType=0&glass=4&paper=-2&metal=-1");
		Phone.server("sellTrade.php?username=Hal&sellType=0&glass=3&paper=-1&metal=0");
		Phone.server("sellTrade.php?username=Ivy&sellType=0&glass=2&paper=0&metal=-9");
		Phone.login("Hal", "pw");
		Phone.pick(2, TradeCanvas.class);

		search(0);
		// By default own offers are listed but only affordable ones, so Ivy's, asking 9 metal of
		// Hal's 5, is left out.
		assertEquals("[Gil,4,-2,-1, Hal,3,-1,0]", offers().toString());
		select(1);
		Phone.press(Canvas.FIRE);
		assertEquals("You can't buy your own sales", Phone.alertText());
		Phone.dismiss();
		cancel();

		// Rows 1 and 3 hide own offers and show all, so Hal's drops out and Ivy's appears.
		search(0, 1, 3);
		assertEquals("[Gil,4,-2,-1, Ivy,2,0,-9]", offers().toString());
		select(1);
		Phone.press(Canvas.FIRE);
		assertEquals("You can't buy more than what you could afford", Phone.alertText());
		Phone.dismiss();

		int from = Phone.printed().length();
		select(0);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the purchase's review", () -> Phone.current() instanceof ConfirmBuyCanvas);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the success screen", () -> Phone.current() instanceof SuccessCanvas);
		Phone.waitServed(from, "updateSeller.php?username=Gil&");
		// Hal had 3,5,5; Gil's offer adds 4 glass and takes 2 paper and 1 metal, giving 7,3,4.
		assertEquals(7, GameState.glass);
		assertEquals(3, GameState.paper);
		assertEquals(4, GameState.metal);
		assertEquals("7,3,4,", Phone.server("stats.php?userName=Hal").substring(0, 6));
		// Gil keeps its 4 glass and gains the 2 paper and 1 metal.
		assertEquals("4,2,1,", Phone.server("stats.php?userName=Gil").substring(0, 6));
		// The bought offer is gone from Gil's open sales.
		assertEquals("", Phone.server("viewOwnSales.php?username=Gil"));

		Phone.press(Canvas.FIRE);
		Phone.waitFor("the market", () -> Phone.current() instanceof TradeCanvas);
		search(2);
		// No one offers metal, so the empty-list canvas shows, and its FIRE goes back to the
		// search review.
		assertTrue(Phone.current() instanceof BuyListEmptyCanvas);
		Phone.press(Canvas.FIRE);
		Phone.waitFor("the search", () -> Phone.current() instanceof BuyConfirmCanvas);
	}
}
