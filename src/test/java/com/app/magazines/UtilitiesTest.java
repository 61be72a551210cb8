/*
 * Checks that Utilities converts between milliseconds, timer text and progress percentages, using
 * fixed sample values.
 */
package com.app.magazines;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

	@Test
	public void timesAndPercentsConvert() {
		Utilities utils = new Utilities();
		// 999 ms gives "0:00", so part-seconds are dropped, and the hour field appears only from
		// 3600000 ms on.
		assertEquals("0:00", utils.milliSecondsToTimer(999));
		assertEquals("1:05", utils.milliSecondsToTimer(65000));
		assertEquals("59:59", utils.milliSecondsToTimer(3599000));
		assertEquals("1:00:00", utils.milliSecondsToTimer(3600000));
		assertEquals("2:03:04", utils.milliSecondsToTimer(7384000));

		assertEquals(25, utils.getProgressPercentage(15000, 60000));
		assertEquals(100, utils.getProgressPercentage(60000, 60000));
		// A zero total duration must give 0 rather than fail.
		assertEquals(0, utils.getProgressPercentage(0, 0));
		assertEquals(15000, utils.progressToTimer(25, 60000));
		assertEquals(4000000, utils.progressToTimer(50, 8000000));
	}
}
