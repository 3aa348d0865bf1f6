package com.ralriren.msm.gameobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.loaders.SkinLoader;
import com.ralriren.msm.loaders.TextureLoader;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.replay.ReplayParticipant;
import com.ralriren.msm.track.Track1D;
import com.ralriren.physics.particle.Particle;
import com.ralriren.replay.nioreplay.NioReplay;
import com.ralriren.terrain.ImageHeightMap;
import com.ralriren.utils.math.Vector3d;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class BikeGameObjectTest
{
	@BeforeClass
	public static void setUp()
	{
		DisplaySystem.resetSystemProvider();
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		SkinLoader skins = new SkinLoader();
		skins.addPath("skins");
		ResourceManager.getInstance().registerLoader(skins);
		TextureLoader textures = new TextureLoader();
		textures.addPath("textures");
		ResourceManager.getInstance().registerLoader(textures);
	}

	/** A flat track with a bump from 40 to 60 m; start at 10 m, finish at 90 m. */
	public static Track1D track()
	{
		int[] h = new int[200];
		for (int i = 80; i < 120; i++)
		{
			h[i] = (int) (100 * Math.sin(Math.PI * (i - 80) / 40));
		}
		int[] f = new int[200];
		f[20] = Track1D.FEATURE_START;
		f[180] = Track1D.FEATURE_FINISH;
		return new Track1D(new ImageHeightMap(h), new ImageHeightMap(f));
	}

	/** Records a bike at full throttle for the given frames of 1/60 s; returns the race's replay. */
	public static ReplayMetaData record(Track1D track, int frames, List<double[]> positions) throws Exception
	{
		BikeGameObject recorded = new BikeGameObject("recorded");
		ReplayMetaData race = new ReplayMetaData("bump", Difficulty.Simulation.getName());
		recorded.init(30, track, new Node(), null, new Node(), null, null, null, Difficulty.Simulation, race, "nitro", null, false, null, false, 1);
		Bike bike = recorded.getBikeParticleSystem();
		bike.setThrottle(1);
		for (int frame = 0; frame <= frames; frame++)
		{
			if (frame % 2 == 0 && positions != null)
			{
				positions.add(positionsOf(bike));
			}
			recorded.update(1 / 60f);
		}
		return race;
	}

	private static double[] positionsOf(Bike bike)
	{
		double[] xy = new double[12];
		int k = 0;
		for (Particle p : bike.getParticles())
		{
			xy[k++] = p.getPosition().x;
			xy[k++] = p.getPosition().y;
		}
		return xy;
	}

	@Test
	public void recordedRunReplaysToTheSamePositions() throws Exception
	{
		List<double[]> positions = new ArrayList<double[]>();
		ReplayParticipant participant = record(track(), 240, positions).getParticipants()[0];
		NioReplay replayData = participant.getReplayData();
		assertEquals(positions.size(), replayData.getNumberOfSteps());
		assertEquals("nitro", participant.getSpecialAbility());

		// replayed without ground, under a bike node moved 5 m to the left as SkinViewer does
		Node bikeNode = new Node("bikenode");
		bikeNode.setLocalTranslation(-5, 0, 0);
		BikeGameObject replayed = new BikeGameObject("replayed");
		replayed.init(30, null, bikeNode, null, new Node(), null, null, null, Difficulty.Simulation, null, participant.getSpecialAbility(), replayData, true, participant, false, 1);
		final int[] done = new int[1];
		replayData.setReplayDoneListener(new Runnable()
		{
			public void run()
			{
				done[0]++;
			}
		});
		replayed.startReplayComponent();
		for (int frame = 0; frame <= 240; frame++)
		{
			replayed.update(1 / 60f);
			if (frame % 2 == 0)
			{
				double[] expected = positions.get(frame / 2);
				double[] actual = positionsOf(replayed.getBikeParticleSystem());
				for (int k = 0; k < expected.length; k++)
				{
					assertEquals("frame " + frame, expected[k], actual[k], 1e-3);
				}
			}
		}
		assertEquals(1, done[0]);
		assertTrue(positions.get(120)[0] > 30);

		// the drawn frame follows the physics, moved by the bike node
		bikeNode.updateGeometricState(0, true);
		Spatial frameNode = bikeNode.getChild("replayed_frame");
		Vector3d frame = replayed.getBikeParticleSystem().getFrame().getWorldTranslation();
		assertEquals(frame.x - 5, frameNode.getWorldTranslation().x, 1e-3);
		assertEquals(frame.y, frameNode.getWorldTranslation().y, 1e-3);
	}
}
