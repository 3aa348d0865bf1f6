/*
 * Holds one bike's finish time and saves it through jME's capsule export, with -1 standing for
 * "not finished" both in memory and on file.
 */
package com.ralriren.msm.replay;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.Savable;

import java.io.IOException;

/**
 * The outcome of one bike's race: the race time at which it passed the finish line, or -1 while
 * it has not.
 */
public class BikeResult implements Savable
{
	private float passedFinishlineAtTime = -1;

	/**
	 * The importer needs this no-argument constructor to create the object before it calls read.
	 */
	public BikeResult()
	{
	}

	public BikeResult(float passedFinishlineAtTime)
	{
		this.passedFinishlineAtTime = passedFinishlineAtTime;
	}

	public float getPassedFinishlineAtTime()
	{
		return passedFinishlineAtTime;
	}

	public void setPassedFinishlineAtTime(float passedFinishlineAtTime)
	{
		this.passedFinishlineAtTime = passedFinishlineAtTime;
	}

	public void write(JMEExporter ex) throws IOException
	{
		ex.getCapsule(this).write(passedFinishlineAtTime, "passedFinishlineAtTime", -1);
	}

	public void read(JMEImporter im) throws IOException
	{
		InputCapsule in = im.getCapsule(this);
		// A missing field reads as -1, the same default that write uses, so an unfinished result
		// comes back unfinished.
		passedFinishlineAtTime = in.readFloat("passedFinishlineAtTime", -1);
	}

	public Class<?> getClassTag()
	{
		return BikeResult.class;
	}
}
