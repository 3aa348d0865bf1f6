/*
 * Exercises BikeGameObject against a dummy display. A run recorded at full throttle must replay to
 * the same particle positions, and a bound mouse button must drive the throttle. setUp installs
 * the display provider and registers skin and texture loaders on the shared ResourceManager once
 * for the class, and MakeRaceData calls it too. track builds the short synthetic course that both
 * tests drive on.
 */
package com.ralriren.msm.gameobjects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.input.MouseInput;
import com.jme.scene.Node;
import com.jme.system.DisplaySystem;
import com.jme.system.PreferencesGameSettings;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.jmex.awt.input.AWTKeyInput;
import com.jmex.awt.input.AWTMouseInput;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.loaders.SkinLoader;
import com.ralriren.msm.loaders.TextureLoader;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.replay.ReplayParticipant;
import com.ralriren.msm.track.Track1D;
import com.ralriren.terrain.ImageHeightMap;

import java.awt.Canvas;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;

public class BikeGameObjectTest
{
	@BeforeClass
	public static void setUp()
	{
		// Resetting first replaces any provider that another test class left in the same JVM.
		DisplaySystem.resetSystemProvider();
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		SkinLoader skins = new SkinLoader();
		skins.addPath("skins");
		ResourceManager.getInstance().registerLoader(skins);
		TextureLoader textures = new TextureLoader();
		textures.addPath("textures");
		ResourceManager.getInstance().registerLoader(textures);
	}

	/** 100 m with a 1 m bump at 40-60 m; start at 10 m, finish at 90 m. */
	public static Track1D track()
	{
		// Samples are 0.5 m apart with heights in cm. Indices 80 to 119 span 40 to 60 m, and the
		// half sine peaks at 100 (1 m) at i = 100. The feature markers at 20 and 180 fall at 10 m
		// and 90 m.
		int[] h = new int[200], f = new int[200];
		for (int i = 80; i < 120; i++)
		{
			h[i] = (int) (100 * Math.sin(Math.PI * (i - 80) / 40));
		}
		f[20] = Track1D.FEATURE_START;
		f[180] = Track1D.FEATURE_FINISH;
		return new Track1D(new ImageHeightMap(h), new ImageHeightMap(f));
	}

	private static double[] positions(Bike bike)
	{
		// Six particles fill 12 slots, x then y, with particle k at indices 2k and 2k+1.
		double[] xy = new double[12];
		for (int k = 0; k < 6; k++)
		{
			xy[2 * k] = bike.getParticles().get(k).getPosition().x;
			xy[2 * k + 1] = bike.getParticles().get(k).getPosition().y;
		}
		return xy;
	}

	@Test
	public void recordedRunReplaysToTheSamePositions() throws Exception
	{
		BikeGameObject recorded = new BikeGameObject("recorded");
		ReplayMetaData race = new ReplayMetaData("bump", null);
		// Passing the ReplayMetaData race makes the object record into it; the replay data
		// argument is null and the replay flag is false.
		recorded.init(30, track(), new Node(), null, new Node(), null, null, null, Difficulty.Simulation, race, "nitro", null, false, null, false, 1);
		Bike bike = recorded.getBikeParticleSystem();
		bike.setThrottle(1);
		List<double[]> positions = new ArrayList<double[]>();
		// The update runs after each body, so the sample at frame f has seen f updates. Sampling
		// every even frame from 0 to 240 keeps 121 positions.
		for (int frame = 0; frame <= 240; frame++, recorded.update(1 / 60f))
		{
			if (frame % 2 == 0)
			{
				positions.add(positions(bike));
			}
		}
		ReplayParticipant participant = race.getParticipants()[0];
		assertEquals("nitro", participant.getSpecialAbility());
		// 121 recorded steps match the 121 positions kept, one step per two 1/60 s updates.
		assertEquals(121, participant.getReplayData().getNumberOfSteps());

		// replayed without ground under a bike node moved 5 m left, as in SkinViewer
		Node bikeNode = new Node("bikenode");
		// The node moves only what is drawn; the physics positions must still match the recording.
		bikeNode.setLocalTranslation(-5, 0, 0);
		BikeGameObject replayed = new BikeGameObject("replayed");
		// No track is given; the recorded data and participant are passed with the replay flag
		// set.
		replayed.init(30, null, bikeNode, null, new Node(), null, null, null, Difficulty.Simulation, null, "nitro", participant.getReplayData(), true, participant, false, 1);
		final int[] done = new int[1];
		participant.getReplayData().setReplayDoneListener(new Runnable()
		{
			public void run()
			{
				done[0]++;
			}
		});
		// Replaying starts only once this is called.
		replayed.startReplayComponent();
		for (int frame = 0; frame <= 240; frame++)
		{
			// Here the update comes before the sample, so replayed frame f has had one more update
			// than recorded frame f when the two are compared.
			replayed.update(1 / 60f);
			if (frame % 2 == 0)
			{
				assertArrayEquals(positions.get(frame / 2), positions(replayed.getBikeParticleSystem()), 1e-3);
			}
		}
		// The done listener must fire exactly once over the whole replay.
		assertEquals(1, done[0]);

		// the drawn frame follows the physics, moved by the bike node
		bikeNode.updateGeometricState(0, true);
		double x = replayed.getBikeParticleSystem().getFrame().getWorldTranslation().x;
		// The child named "replayed_frame" is the drawn frame, and its world x is the physics x
		// shifted by the node's -5.
		assertEquals(x - 5, bikeNode.getChild("replayed_frame").getWorldTranslation().x, 1e-3);
	}

	@Test
	public void boundMouseButtonDrivesTheThrottle() throws Exception
	{
		// The AWT providers let the test push a mouse event straight into MouseInput.
		KeyInput.setProvider(AWTKeyInput.class);
		MouseInput.setProvider(AWTMouseInput.class);
		Preferences node = Preferences.userRoot().node("bikegameobjecttest");
		PreferencesGameSettings settings = new PreferencesGameSettings(node);
		// Binds the throttle to mouse button index 0, which BUTTON1 below presses.
		settings.setInt("mouseThrottle", 0);
		InputHandler input = new InputHandler();
		BikeGameObject human = new BikeGameObject("human");
		human.init(30, track(), new Node(), input, new Node(), settings, null, null, Difficulty.Simulation, null, null, null, false, null, true, 1);
		// The node is removed right after init, so the binding has to be taken from the settings
		// by then.
		node.removeNode();
		double x = human.getBikeParticleSystem().getFrame().getWorldTranslation().x;
		// the left button, delivered as the window's mouse delivers it
		((AWTMouseInput)MouseInput.get()).mousePressed(new MouseEvent(new Canvas(), MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		// Each frame polls the mouse, then the input handler, then the bike, so the held button
		// reaches the throttle in the same frame.
		for (int frame = 0; frame < 60; frame++)
		{
			MouseInput.get().update();
			input.update(1 / 60f);
			human.update(1 / 60f);
		}
		// Over 60 frames (1 s) the frame must move forward by more than 0.5 m.
		assertTrue(human.getBikeParticleSystem().getFrame().getWorldTranslation().x > x + 0.5);
	}
}
