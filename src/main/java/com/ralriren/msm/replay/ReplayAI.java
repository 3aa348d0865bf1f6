package com.ralriren.msm.replay;

import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.Savable;
import com.ralriren.msm.track.Track1D;
import com.ralriren.replay.nioreplay.NioReplay;

import java.io.IOException;

/**
 * An AI opponent for one track: a recorded run of a bike on that track, cut off where the bike
 * reaches the track's finish line. Saved as tracks/replays/&lt;track&gt;.msmai.
 */
public class ReplayAI implements Savable
{
	private ReplayParticipant opponentReplay;

	public ReplayAI()
	{
	}

	public ReplayAI(Track1D track, ReplayParticipant participant)
	{
		NioReplay run = participant.getReplayData().until(track.getFinishX());
		opponentReplay = new ReplayParticipant(participant.getSpecialAbility(), participant.getBikeResult(), run);
	}

	public ReplayParticipant getOpponentReplay()
	{
		return opponentReplay;
	}

	public BikeResult getBikeResult()
	{
		return opponentReplay.getBikeResult();
	}

	public String getSpecialAbility()
	{
		return opponentReplay.getSpecialAbility();
	}

	public NioReplay getReplayData()
	{
		return opponentReplay.getReplayData();
	}

	public void write(JMEExporter ex) throws IOException
	{
		ex.getCapsule(this).write(opponentReplay, "opponentReplay", null);
	}

	public void read(JMEImporter im) throws IOException
	{
		opponentReplay = (ReplayParticipant) im.getCapsule(this).readSavable("opponentReplay", null);
	}

	public Class<?> getClassTag()
	{
		return ReplayAI.class;
	}
}
