package com.ralriren.msm.states.game;

import java.util.Arrays;

/**
 * The outcome of a race: its division and track index (-1 when it is not a career track), and
 * for each bike number its finish time and place as it passes the finish line after its last
 * lap.
 */
public class RaceResults
{
	private int divisionIndex;
	private int trackIndex;
	private boolean[] human;
	private float[] finishTimes;
	private int[] places;
	private int finished = 0;

	public RaceResults(int divisionIndex, int trackIndex, boolean[] human)
	{
		this.divisionIndex = divisionIndex;
		this.trackIndex = trackIndex;
		this.human = human;
		finishTimes = new float[human.length];
		places = new int[human.length];
		reset();
	}

	/** No bike has finished. */
	void reset()
	{
		Arrays.fill(finishTimes, -1);
		Arrays.fill(places, 0);
		finished = 0;
	}

	public int getDivisionIndex()
	{
		return divisionIndex;
	}

	public void setDivisionIndex(int divisionIndex)
	{
		this.divisionIndex = divisionIndex;
	}

	public int getTrackIndex()
	{
		return trackIndex;
	}

	public void setTrackIndex(int trackIndex)
	{
		this.trackIndex = trackIndex;
	}

	public int getNumberOfBikes()
	{
		return human.length;
	}

	/** Records that the bike finished, at the race time given; it gets the next place. */
	void bikeFinished(int bike, float time)
	{
		finishTimes[bike] = time;
		places[bike] = ++finished;
	}

	/** The race time at which the bike finished, -1 while it has not. */
	public float getFinishTime(int bike)
	{
		return finishTimes[bike];
	}

	/** The bike's place, 1 for the winner, 0 while it has not finished. */
	public int getPlace(int bike)
	{
		return places[bike];
	}

	/** Whether a human-driven bike finished first. */
	public boolean isHumanWinner()
	{
		for (int i = 0; i < places.length; i++)
		{
			if (places[i] == 1)
				return human[i];
		}
		return false;
	}
}
