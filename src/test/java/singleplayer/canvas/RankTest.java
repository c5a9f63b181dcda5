/*
 * Registers eleven cities with populations 10 to 110 and logs in City2, ranked tenth. The
 * your-rank screen holds seven rows, ranks 5 to 11 with the lowest last; FIRE switches to the top
 * ten, highest population first, and FIRE again comes back.
 */
package singleplayer.canvas;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import singleplayer.Phone;

public class RankTest {
	@Test
	public void yourRankThenTopTen() {
		Phone.online();
		for (int i = 1; i <= 11; i++)
			Phone.city("City" + i, "0,0,0," + (10 * i) + ".0,50");
		Phone.login("City2", "pw");
		Phone.pick(3, RankCanvas2.class);
		// Each row reads 'name,population,rank'.
		Vector rows = (Vector) Phone.field(RankCanvas2.class, "rankings");
		assertEquals(7, rows.size());
		assertEquals("City7,70.0,5", rows.elementAt(0));
		assertEquals("City2,20.0,10", rows.elementAt(5));
		assertEquals("City1,10.0,11", rows.elementAt(6));

		Phone.press(Canvas.FIRE);
		Phone.waitFor("the top ten", () -> Phone.current() instanceof RankCanvas);
		rows = (Vector) Phone.field(RankCanvas.class, "items");
		assertEquals(10, rows.size());
		assertEquals("City11,110.0", rows.elementAt(0));
		assertEquals("City2,20.0", rows.elementAt(9));
		Phone.press(Canvas.FIRE);
		Phone.waitFor("your rank again", () -> Phone.current() instanceof RankCanvas2);
	}
}
