package com.ralriren.msm.profile;

import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.IOException;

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

	/**
	 * The divisions a career of this difficulty follows: game/arcade_divisions.txt or
	 * game/simulation_divisions.txt.
	 */
	public DivisionDescriptor getDivisionDescriptor() throws IOException
	{
		return (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor",
				this == Arcade ? "arcade_divisions" : "simulation_divisions", null);
	}
}
