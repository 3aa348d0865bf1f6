package com.ralriren.utils;

import java.util.Properties;

/**
 * Small helpers.
 */
public class Utils
{
	/**
	 * Properties from a table whose row 0 holds the keys and row 1 the values. Null values are
	 * left out.
	 */
	public static Properties getProperties(String[][] namesAndValues)
	{
		Properties props = new Properties();
		for (int i = 0; i < namesAndValues[0].length; i++)
		{
			if (namesAndValues[1][i] != null)
				props.setProperty(namesAndValues[0][i], namesAndValues[1][i]);
		}
		return props;
	}
}
