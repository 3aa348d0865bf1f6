package com.ralriren.msm.loaders;

import com.jme.util.export.binary.BinaryImporter;
import com.ralriren.msm.track.Track1D;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Loads a saved track (a Track1D written with jME's BinaryExporter, .msmtrack) as type "track1D".
 */
public class Track1DLoader extends ResourceLoader
{
	public Track1DLoader()
	{
		super("track1D");
	}

	@Override
	public Track1D load(URL url, Properties properties) throws IOException
	{
		return (Track1D) BinaryImporter.getInstance().load(url);
	}
}
