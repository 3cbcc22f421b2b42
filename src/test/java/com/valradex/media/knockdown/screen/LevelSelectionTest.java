/*
 * Sends horizontal drags to the level selection screen and reads its page index and the static
 * thumb holder position. A 30-pixel right drag leaves page 0, and a 50-pixel left drag turns to
 * page 1 and shifts the holder by 800 without leaving the screen. A further left drag stays on
 * page 1, and two right drags stop at page 0.
 */
package com.valradex.media.knockdown.screen;

import static org.junit.Assert.assertEquals;

import com.valradex.media.knockdown.GameTests;

import org.junit.Test;

public class LevelSelectionTest extends GameTests {
	
	private int page() {
		return (Integer) get(get(renderer, "levelSelectionScreen"), "pageIndex");
	}
	
	@Test
	public void swipesPastFortyTurnThePageWithinItsEndsAndAreNoTaps() {
		run(PLAY, "drag 300 250 330 250", "frames 10");
		assertEquals(0, page());
		assertEquals(80, LevelSelectionScreen.thumbHolderPos.x, 0.01);
		
		//Ends over the first thumb, which moved with the finger
		run("drag 130 70 80 70", "frames 10");
		assertEquals(1, page());
		assertEquals(80 - 800, LevelSelectionScreen.thumbHolderPos.x, 0.01);
		// The drag ended over a thumb but must not count as a tap, so the main screen stays at 2.
		assertEquals(2, mainScreen());
		
		run("drag 600 250 500 250", "frames 10");
		assertEquals(1, page());
		
		run("drag 300 250 400 250", "frames 10", "drag 300 250 400 250", "frames 10");
		assertEquals(0, page());
		assertEquals(80, LevelSelectionScreen.thumbHolderPos.x, 0.01);
	}

}
