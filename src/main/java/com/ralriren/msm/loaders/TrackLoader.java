package com.ralriren.msm.loaders;

import com.ralriren.msm.track.Track1D;
import com.ralriren.terrain.ImageHeightMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Loads a track written as plain text (type "track"): one sample per line, the ground height in
 * centimetres optionally followed by a feature number (1 start, 2 finish). Blank lines and lines
 * starting with # are skipped.
 */
public class TrackLoader extends ResourceLoader
{
	public TrackLoader()
	{
		super("track");
	}

	@Override
	public Track1D load(URL url, Properties properties) throws IOException
	{
		List<int[]> rows = new ArrayList<int[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
		try
		{
			String line;
			while((line = in.readLine()) != null)
			{
				line = line.trim();
				if(line.length() == 0 || line.startsWith("#"))
				{
					continue;
				}
				String[] parts = line.split("\\s+");
				try
				{
					rows.add(new int[] { Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0 });
				}
				catch(NumberFormatException e)
				{
					throw new IOException("bad track line \"" + line + "\" in " + url);
				}
			}
		}
		finally
		{
			in.close();
		}
		int[] heights = new int[rows.size()];
		int[] features = new int[rows.size()];
		for(int i = 0; i < heights.length; i++)
		{
			heights[i] = rows.get(i)[0];
			features[i] = rows.get(i)[1];
		}
		return new Track1D(new ImageHeightMap(heights), new ImageHeightMap(features));
	}
}
