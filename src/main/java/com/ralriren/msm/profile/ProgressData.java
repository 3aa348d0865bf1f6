/*
 * Keeps a career's unlock state as divisions, each holding its tracks. Division and Track are
 * inner classes, so a track can reach its sibling tracks and a division can reach the next
 * division. Each setter compares against the current value before acting, so an event fires only
 * on a real change. Accomplishing cascades upward: a track unlocks the next track, a full set of
 * done tracks accomplishes their division, and that unlocks the next division.
 */
package com.ralriren.msm.profile;

import com.ralriren.event.typesafe.EventManager;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.Serializable;

/**
 * Career progress of one difficulty: which divisions and tracks are unlocked and accomplished.
 * Accomplishing a track unlocks the next one; accomplishing every track of a division accomplishes
 * it and unlocks the next division. Each accomplishment or unlock fires "Accomplished" or
 * "Unlocked" on the global event manager.
 */
public class ProgressData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * When set, every division and track counts as unlocked.
	 */
	public static boolean cheatAllUnlocked = false;

	private Division[] divisions;

	public ProgressData(DivisionDescriptor descriptor)
	{
		divisions = new Division[descriptor.getNumberOfDivisions()];
		for (int i = 0; i < divisions.length; i++)
		{
			// Division i gets the track count the descriptor gives for index i.
			divisions[i] = new Division(i, descriptor.getNumberOfTracks(i));
		}
		// reset reads divisions[0].tracks[0], so the descriptor must give at least one division,
		// and the first division must have at least one track.
		reset();
	}

	/**
	 * Locks everything but division 0 and its track 0, without events.
	 */
	void reset()
	{
		for (Division division : divisions)
		{
			// The fields are written directly instead of through the setters, so resetting fires
			// no events and starts no cascade.
			division.unlocked = false;
			division.accomplished = false;
			for (Division.Track track : division.tracks)
			{
				track.unlocked = false;
				track.accomplished = false;
			}
		}
		divisions[0].unlocked = true;
		divisions[0].tracks[0].unlocked = true;
	}

	public Division[] getDivisions()
	{
		return divisions;
	}

	/**
	 * The last unlocked division, or null when none is.
	 */
	public Division getCurrentDivision()
	{
		// Scans from the end, so with divisions 0 and 1 unlocked out of three this returns
		// division 1. It reads the raw field, so cheatAllUnlocked does not change the answer.
		for (int i = divisions.length - 1; i >= 0; i--)
		{
			if (divisions[i].unlocked)
				return divisions[i];
		}
		return null;
	}

	private static void fire(String name, String elementType, int index)
	{
		EventManager em = ResourceManager.getEventManager();
		// With no event manager the change is still kept, only not announced. The table's first
		// row holds the argument names and its second the values, e.g. elementType=track, index=2.
		if (em != null)
			em.fireEvent(name, new String[][] {{"elementType", "index"}, {elementType, "" + index}});
	}

	public String toString()
	{
		StringBuilder s = new StringBuilder();
		for (Division division : divisions)
		{
			s.append("\n  ").append(division);
			for (Division.Track track : division.tracks)
				s.append("\n    ").append(track);
		}
		return s.toString();
	}

	public class Division implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final int index;
		private boolean unlocked;
		private boolean accomplished;
		private Track[] tracks;

		Division(int index, int numberOfTracks)
		{
			this.index = index;
			tracks = new Track[numberOfTracks];
			for (int i = 0; i < numberOfTracks; i++)
			{
				tracks[i] = new Track(i);
			}
		}

		public int getIndex()
		{
			return index;
		}

		public Track[] getTracks()
		{
			return tracks;
		}

		public boolean isUnlocked()
		{
			// The cheat flag is read on each call and never written into the field, so toString
			// still shows the real state.
			return unlocked || cheatAllUnlocked;
		}

		public boolean isAccomplished()
		{
			return accomplished;
		}

		/**
		 * Unlocking a division also unlocks its first track.
		 */
		public void setUnlocked(boolean unlocked)
		{
			// This runs before the no-change return, so even an already unlocked division gets its
			// first track unlocked, set directly without a track event.
			if (unlocked && tracks.length > 0)
				tracks[0].unlocked = true;
			if (this.unlocked == unlocked)
				return;
			this.unlocked = unlocked;
			if (unlocked)
				fire("Unlocked", "division", index);
		}

		public void setAccomplished(boolean accomplished)
		{
			if (this.accomplished == accomplished)
				return;
			this.accomplished = accomplished;
			if (accomplished)
			{
				fire("Accomplished", "division", index);
				if (index + 1 < divisions.length)
					divisions[index + 1].setUnlocked(true);
			}
		}

		public String toString()
		{
			return "division " + index + (unlocked ? " unlocked" : " locked") + (accomplished ? " accomplished" : "");
		}

		public class Track implements Serializable
		{
			private static final long serialVersionUID = 1L;

			private final int index;
			private boolean unlocked;
			private boolean accomplished;

			Track(int index)
			{
				this.index = index;
			}

			public int getIndex()
			{
				return index;
			}

			public boolean isUnlocked()
			{
				return unlocked || cheatAllUnlocked;
			}

			public boolean isAccomplished()
			{
				return accomplished;
			}

			public void setUnlocked(boolean unlocked)
			{
				if (this.unlocked == unlocked)
					return;
				this.unlocked = unlocked;
				if (unlocked)
					fire("Unlocked", "track", index);
			}

			public void setAccomplished(boolean accomplished)
			{
				if (this.accomplished == accomplished)
					return;
				this.accomplished = accomplished;
				// Clearing only clears this track; its division and the next track keep their
				// state.
				if (!accomplished)
					return;
				fire("Accomplished", "track", index);
				// E.g. accomplishing track 1 of three unlocks track 2 through its setter, which
				// fires track 2's event if it was locked.
				if (index + 1 < tracks.length)
					tracks[index + 1].setUnlocked(true);
				// Any open track ends the call here; once all are done the division is
				// accomplished, which may unlock the next division.
				for (Track track : tracks)
				{
					if (!track.accomplished)
						return;
				}
				Division.this.setAccomplished(true);
			}

			public String toString()
			{
				return "track " + index + (unlocked ? " unlocked" : " locked") + (accomplished ? " accomplished" : "");
			}
		}
	}
}
