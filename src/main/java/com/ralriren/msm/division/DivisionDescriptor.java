package com.ralriren.msm.division;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The divisions of a game mode: each has an environment and a list of tracks, and each track a
 * name, a number of laps and optional properties ("challenge", "special"). Read by
 * DivisionDescriptorLoader.
 */
public class DivisionDescriptor
{
	private final List<String> environments = new ArrayList<String>();
	private final List<List<Track>> divisions = new ArrayList<List<Track>>();

	private static class Track
	{
		String name;
		int laps;
		Properties properties;
	}

	/** Starts a new division; the tracks added next belong to it. */
	public void addDivision(String environment)
	{
		environments.add(environment);
		divisions.add(new ArrayList<Track>());
	}

	public void addTrack(String name, int laps, Properties properties)
	{
		Track track = new Track();
		track.name = name;
		track.laps = laps;
		track.properties = properties;
		divisions.get(divisions.size() - 1).add(track);
	}

	public int getNumberOfDivisions()
	{
		return divisions.size();
	}

	public int getNumberOfTracks(int division)
	{
		return divisions.get(division).size();
	}

	/** The track's name, as in tracks/&lt;name&gt;.msmtrack and tracks/replays/&lt;name&gt;.msmai. */
	public String getTrack(int division, int track)
	{
		return divisions.get(division).get(track).name;
	}

	public int getLaps(int division, int track)
	{
		return divisions.get(division).get(track).laps;
	}

	/** The division's environment, or defaultValue when the division names none. */
	public String getEnvironment(int division, String defaultValue)
	{
		String environment = environments.get(division);
		return environment != null ? environment : defaultValue;
	}

	public String getTrackProperty(int division, int track, String key, String defaultValue)
	{
		return divisions.get(division).get(track).properties.getProperty(key, defaultValue);
	}
}
