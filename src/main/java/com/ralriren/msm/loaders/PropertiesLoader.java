/*
 * Reads the properties file at a URL into a new Properties object, ignoring the properties passed
 * to load.
 */
package com.ralriren.msm.loaders;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Loads a .properties file (type "properties").
 */
public class PropertiesLoader extends ResourceLoader
{
	public PropertiesLoader()
	{
		super("properties", "properties");
	}

	public Properties load(URL url, Properties properties) throws IOException
	{
		Properties loaded = new Properties();
		InputStream in = url.openStream();
		try
		{
			loaded.load(in);
		}
		finally
		{
			// Closing in finally frees the stream even when parsing throws.
			in.close();
		}
		return loaded;
	}
}
