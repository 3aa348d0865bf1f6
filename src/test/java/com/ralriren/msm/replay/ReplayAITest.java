package com.ralriren.msm.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme.util.export.binary.BinaryExporter;
import com.ralriren.msm.gameobjects.BikeGameObjectTest;
import com.ralriren.msm.loaders.ReplayAILoader;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.track.Track1D;
import com.ralriren.physics.particle.Particle;

import java.io.File;

import org.junit.Test;

public class ReplayAITest
{
	private static double maxX(Bike bike)
	{
		double x = -1e9;
		for (Particle p : bike.getParticles())
		{
			x = Math.max(x, p.getPosition().x);
		}
		return x;
	}

	@Test
	public void aiEndsAtTheFinishLineAndSurvivesSavingAndLoading() throws Exception
	{
		BikeGameObjectTest.setUp();
		Track1D track = BikeGameObjectTest.track();
		ReplayParticipant participant = BikeGameObjectTest.record(track, 600, null).getParticipants()[0];
		participant.getBikeResult().setPassedFinishlineAtTime(7.5f);
		ReplayAI ai = new ReplayAI(track, participant);

		File file = File.createTempFile("replayai", ".msmai");
		file.deleteOnExit();
		BinaryExporter.getInstance().save(ai, file);
		ReplayAI loaded = new ReplayAILoader().load(file.toURI().toURL(), null);

		assertEquals("nitro", loaded.getSpecialAbility());
		assertEquals(7.5f, loaded.getOpponentReplay().getBikeResult().getPassedFinishlineAtTime(), 0);
		assertEquals(7.5f, loaded.getBikeResult().getPassedFinishlineAtTime(), 0);
		int steps = loaded.getReplayData().getNumberOfSteps();
		assertTrue(steps < participant.getReplayData().getNumberOfSteps());

		// the loaded run ends with the first step that reaches the finish line, as recorded
		Bike bike = new Bike(track.getCollisionStructure());
		Bike original = new Bike(track.getCollisionStructure());
		double last = (steps - 1) * 2 / 60.0;
		loaded.getReplayData().apply(last - 2 / 60.0, bike);
		assertTrue(maxX(bike) < track.getFinishX());
		loaded.getReplayData().apply(last, bike);
		participant.getReplayData().apply(last, original);
		assertTrue(maxX(bike) >= track.getFinishX());
		for (int i = 0; i < 6; i++)
		{
			assertEquals(original.getParticles().get(i).getPosition().x, bike.getParticles().get(i).getPosition().x, 0);
			assertEquals(original.getParticles().get(i).getPosition().y, bike.getParticles().get(i).getPosition().y, 0);
		}
	}
}
