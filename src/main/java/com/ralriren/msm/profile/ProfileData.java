package com.ralriren.msm.profile;

import com.ralriren.msm.division.DivisionDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A profile's data for one difficulty: its career progress and its recorded races per track, best
 * time first.
 */
public class ProfileData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final ProgressData progressData;
	private final HashMap<String, ArrayList<RaceData>> races = new HashMap<String, ArrayList<RaceData>>();

	public ProfileData(DivisionDescriptor descriptor)
	{
		progressData = new ProgressData(descriptor);
	}

	public ProgressData getProgressData()
	{
		return progressData;
	}

	/**
	 * The recorded races of a track, best time first, or null when it has none.
	 */
	public RaceData[] getRaces(int divisionIndex, int trackIndex)
	{
		ArrayList<RaceData> list = races.get(divisionIndex + "/" + trackIndex);
		return list == null ? null : list.toArray(new RaceData[list.size()]);
	}

	public void addRace(int divisionIndex, int trackIndex, RaceData race)
	{
		String key = divisionIndex + "/" + trackIndex;
		if (!races.containsKey(key))
			races.put(key, new ArrayList<RaceData>());
		races.get(key).add(race);
		races.get(key).sort(Comparator.comparingDouble(RaceData::getPassedFinishlineAtTime));
	}

	void reset()
	{
		progressData.reset();
		races.clear();
	}
}
