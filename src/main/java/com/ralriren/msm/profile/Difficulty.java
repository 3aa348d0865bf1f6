package com.ralriren.msm.profile;

/**
 * A profile's difficulty: which division descriptor its progress follows and how the bike is
 * controlled in its races.
 */
public enum Difficulty
{
	Arcade,
	Simulation;

	/**
	 * The name given to a race as its "controlMode".
	 */
	public String getName()
	{
		return name();
	}
}
