package com.ralriren.msm.loaders;

import com.jme.util.export.binary.BinaryImporter;
import com.ralriren.msm.replay.ReplayAI;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Loads an AI opponent (tracks/replays/&lt;track&gt;.msmai), a ReplayAI written with jME's
 * BinaryExporter.
 */
public class ReplayAILoader extends ResourceLoader
{
	public ReplayAILoader()
	{
		super("replayAI", "msmai");
	}

	@Override
	public ReplayAI load(URL url, Properties properties) throws IOException
	{
		return (ReplayAI) BinaryImporter.getInstance().load(url);
	}
}
