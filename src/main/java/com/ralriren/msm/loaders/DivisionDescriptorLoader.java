/*
 * Reads a division descriptor file line by line into a DivisionDescriptor. Divisions are added as
 * they appear, and each track line is added to the most recent division. Errors are thrown as
 * IOException carrying the URL and line number.
 */
package com.ralriren.msm.loaders;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

import com.ralriren.msm.division.DivisionDescriptor;

/**
 * Loads a DivisionDescriptor (type "divisiondescriptor") from a text file. Blank lines and lines
 * starting with # are skipped; "division [environment]" starts a division, and every other line
 * is a track of the current division: "name laps [key=value ...]".
 */
public class DivisionDescriptorLoader extends ResourceLoader
{
	public DivisionDescriptorLoader()
	{
		super("divisiondescriptor", "txt");
	}

	public DivisionDescriptor load(URL url, Properties properties) throws IOException
	{
		DivisionDescriptor descriptor = new DivisionDescriptor();
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
		try
		{
			String line;
			int lineNumber = 0;
			while ((line = in.readLine()) != null)
			{
				lineNumber++;
				// Splitting a trimmed blank line gives a single empty word, which the check below
				// skips.
				String[] words = line.trim().split("\\s+");
				if (words[0].length() == 0 || words[0].startsWith("#"))
					continue;
				if (words[0].equals("division"))
				{
					// A line with only "division" adds a division with a null environment.
					descriptor.addDivision(words.length > 1 ? words[1] : null);
					continue;
				}
				// A track needs a division before it, plus at least a name and a lap count.
				if (descriptor.getNumberOfDivisions() == 0 || words.length < 2)
					throw new IOException(url + ":" + lineNumber + ": expected a division or \"name laps\"");
				Properties trackProperties = new Properties();
				for (int i = 2; i < words.length; i++)
				{
					int eq = words[i].indexOf('=');
					if (eq < 0)
						throw new IOException(url + ":" + lineNumber + ": expected key=value, not " + words[i]);
					// Splits at the first '=', so "a=b=c" gives key a and value b=c.
					trackProperties.setProperty(words[i].substring(0, eq), words[i].substring(eq + 1));
				}
				try
				{
					descriptor.addTrack(words[0], Integer.parseInt(words[1]), trackProperties);
				}
				catch (NumberFormatException e)
				{
					// Reports a lap count that is not a whole number, such as "oval two", with its
					// line.
					throw new IOException(url + ":" + lineNumber + ": laps must be a number, not " + words[1]);
				}
			}
		}
		finally
		{
			in.close();
		}
		return descriptor;
	}
}
