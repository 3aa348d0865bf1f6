/*
 * Checks the minutes:seconds.hundredths format, including rounding at a minute boundary.
 */
package com.ralriren.msm.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFunctionsTest
{
	@Test
	public void formatsMinutesSecondsAndHundredths()
	{
		assertEquals("1:05.43", TimeFunctions.getMinSecHundredths(65.43f));
		assertEquals("0:09.05", TimeFunctions.getMinSecHundredths(9.05f));
		// 59.996 rounds up to 60 s, carrying into one minute.
		assertEquals("1:00.00", TimeFunctions.getMinSecHundredths(59.996f));
	}
}
