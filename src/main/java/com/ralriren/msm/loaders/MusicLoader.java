package com.ralriren.msm.loaders;

import java.net.URL;
import java.util.Properties;

/**
 * Finds a music file (ogg or wav), type "music". Music is streamed while it plays, so the file
 * is not read here: the result is its URL.
 */
public class MusicLoader extends ResourceLoader
{
	public MusicLoader()
	{
		super("music", "ogg", "wav");
	}

	@Override
	public URL load(URL url, Properties properties)
	{
		return url;
	}
}
