package com.ralriren.msm.profile;

import com.jme.util.export.binary.BinaryImporter;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.utils.TimeFunctions;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One recorded race of a track: its finish time, when it was raced and the name of its replay file
 * in the replay folder. Shown in lists by its time and date.
 */
public class RaceData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final float passedFinishlineAtTime;
	private final String replayFileName;
	private final Date date = new Date();

	public RaceData(float passedFinishlineAtTime, String replayFileName)
	{
		this.passedFinishlineAtTime = passedFinishlineAtTime;
		this.replayFileName = replayFileName;
	}

	public float getPassedFinishlineAtTime()
	{
		return passedFinishlineAtTime;
	}

	/**
	 * The race's replay file in the replay folder.
	 */
	public File getReplayFile()
	{
		return new File(SystemFolder.getReplayFolder(null), replayFileName);
	}

	public boolean replayFileExists()
	{
		return getReplayFile().exists();
	}

	public ReplayMetaData loadReplay() throws IOException
	{
		return (ReplayMetaData) BinaryImporter.getInstance().load(getReplayFile());
	}

	public String toString()
	{
		return TimeFunctions.getMinSecHundredths(passedFinishlineAtTime) + "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
