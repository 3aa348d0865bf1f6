/*
 * Groups one bike's ability, result and run and writes them as a single jME Savable. write and
 * read use the same three keys, so a key renamed in one must be renamed in the other.
 */
package com.ralriren.msm.replay;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.ralriren.replay.nioreplay.NioReplay;

/**
 * One bike of a recorded race: its special ability, its result and its recorded run.
 */
public class ReplayParticipant implements Savable
{
	private String specialAbility;
	private BikeResult bikeResult;
	private NioReplay replayData;

	/**
	 * The importer creates the object through this constructor and then fills its fields through
	 * read.
	 */
	public ReplayParticipant()
	{
	}

	public ReplayParticipant(String specialAbility, BikeResult bikeResult, NioReplay replayData)
	{
		this.specialAbility = specialAbility;
		this.bikeResult = bikeResult;
		this.replayData = replayData;
	}

	public String getSpecialAbility()
	{
		return specialAbility;
	}

	public BikeResult getBikeResult()
	{
		return bikeResult;
	}

	public NioReplay getReplayData()
	{
		return replayData;
	}

	public void write(JMEExporter ex) throws java.io.IOException
	{
		OutputCapsule out = ex.getCapsule(this);
		out.write(specialAbility, "specialAbility", null);
		// The result and the run are written as nested Savables, so each one is exported through
		// its own write method.
		out.write(bikeResult, "bikeResult", null);
		out.write(replayData, "replayData", null);
	}

	public void read(JMEImporter im) throws java.io.IOException
	{
		InputCapsule in = im.getCapsule(this);
		specialAbility = in.readString("specialAbility", null);
		// Absent entries read back as null. The casts need the saved objects to be a BikeResult
		// and a NioReplay.
		bikeResult = (BikeResult) in.readSavable("bikeResult", null);
		replayData = (NioReplay) in.readSavable("replayData", null);
	}

	public Class<?> getClassTag()
	{
		return ReplayParticipant.class;
	}
}
