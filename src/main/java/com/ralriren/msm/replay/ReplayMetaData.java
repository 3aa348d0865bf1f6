package com.ralriren.msm.replay;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.ralriren.replay.nioreplay.NioReplay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A recorded race: the track it was run on, its control mode (a Difficulty name) and one
 * participant per recorded bike. A replay file is this object written with jME's BinaryExporter
 * and read back with BinaryImporter.
 */
public class ReplayMetaData implements Savable
{
	private String track;
	private String controlMode;
	private List<ReplayParticipant> participants = new ArrayList<ReplayParticipant>();

	public ReplayMetaData()
	{
	}

	public ReplayMetaData(String track, String controlMode)
	{
		this.track = track;
		this.controlMode = controlMode;
	}

	public void addParticipant(String specialAbility, BikeResult bikeResult, NioReplay replayData)
	{
		participants.add(new ReplayParticipant(specialAbility, bikeResult, replayData));
	}

	public ReplayParticipant[] getParticipants()
	{
		return participants.toArray(new ReplayParticipant[participants.size()]);
	}

	public String getTrack()
	{
		return track;
	}

	public void write(JMEExporter ex) throws IOException
	{
		OutputCapsule out = ex.getCapsule(this);
		out.write(track, "track", null);
		out.write(controlMode, "controlMode", null);
		out.write(getParticipants(), "participants", null);
	}

	public void read(JMEImporter im) throws IOException
	{
		InputCapsule in = im.getCapsule(this);
		track = in.readString("track", null);
		controlMode = in.readString("controlMode", null);
		participants.clear();
		Savable[] read = in.readSavableArray("participants", new Savable[0]);
		for (Savable s : read)
		{
			participants.add((ReplayParticipant) s);
		}
	}

	public Class<?> getClassTag()
	{
		return ReplayMetaData.class;
	}
}
