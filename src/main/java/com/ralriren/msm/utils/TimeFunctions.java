package com.ralriren.msm.utils;

/**
 * Formatting of race times.
 */
public class TimeFunctions
{
	/** Seconds as "m:ss.hh", rounded to the nearest hundredth. */
	public static String getMinSecHundredths(float seconds)
	{
		int hundredths = Math.round(seconds * 100f);
		return String.format("%d:%02d.%02d", hundredths / 6000, hundredths / 100 % 60, hundredths % 100);
	}
}
