/*
 * Builds an AI run on the shared test track through MakeRaceData.race and writes it with jME's
 * BinaryExporter to a temporary file. It then reads the file back through ReplayAILoader. The test
 * checks that the finish time survives the round trip and that the replay's last step is the one
 * that carries the front wheel over the finish line.
 */
package com.ralriren.msm.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme.util.export.binary.BinaryExporter;
import com.ralriren.msm.gameobjects.BikeGameObjectTest;
import com.ralriren.msm.loaders.ReplayAILoader;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.track.Track1D;

import java.io.File;

import org.junit.Test;

public class ReplayAITest
{
	@Test
	public void aiEndsAtTheFinishLineAndSurvivesSavingAndLoading() throws Exception
	{
		BikeGameObjectTest.setUp();
		Track1D track = BikeGameObjectTest.track();
		ReplayAI ai = MakeRaceData.race(track);
		File file = File.createTempFile("replayai", ".msmai");
		file.deleteOnExit();
		BinaryExporter.getInstance().save(ai, file);
		ReplayAI loaded = new ReplayAILoader().load(file.toURI().toURL(), null);

		float time = ai.getBikeResult().getPassedFinishlineAtTime();
		assertTrue(time > 0);
		assertEquals(time, loaded.getOpponentReplay().getBikeResult().getPassedFinishlineAtTime(), 0);
		// the run ends with the step in which the front wheel reaches the finish line
		Bike bike = new Bike(track.getCollisionStructure());
		double end = loaded.getReplayData().getDuration();
		// The replay's duration may differ from the finish time by up to two frames at 60 a
		// second. Stepping back those two frames from the end must still leave the front axle
		// short of the finish, while the end itself puts it on or past the line.
		assertEquals(time, end, 2 / 60.0);
		loaded.getReplayData().apply(end - 2 / 60.0, bike);
		assertTrue(bike.getFrontWheel().getAxle().getPosition().x < track.getFinishX());
		loaded.getReplayData().apply(end, bike);
		assertTrue(bike.getFrontWheel().getAxle().getPosition().x >= track.getFinishX());
	}
}
