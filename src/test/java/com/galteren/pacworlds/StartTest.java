/*
 * Checks that a new start reaches the start screen within the driver's first frames and logs the
 * ad setup call.
 */
package com.galteren.pacworlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsStartScreenAndInitsAds() {
		GameDriver d = GameDriver.fresh("start");
		assertEquals("start_screen", d.game.program_mode);
		assertTrue(d.logged("AdsController: InitAD"));
	}
}
