package com.ralriren.msm.replay;

import com.jme.scene.Node;
import com.jme.util.export.binary.BinaryExporter;
import com.ralriren.msm.components.GyroComponent;
import com.ralriren.msm.components.LeaningComponent;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.gameobjects.BikeGameObjectTest;
import com.ralriren.msm.loaders.DivisionDescriptorLoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.track.Track1D;
import com.ralriren.physics.particle.Particle;
import com.ralriren.terrain.ImageHeightMap;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Makes the shipped race data when run from the project folder: for each track of
 * game/arcade_divisions.txt and "upsell", random hills and kickers (tracks/NAME.msmtrack) and
 * an AI (tracks/replays/NAME.msmai), a bike at full throttle held by a gyro recorded by
 * BikeGameObject; a track it does not finish is made again from the next seed. "sweet music"
 * rides upsell, "upsell_andover" andover.
 */
public class MakeRaceData
{
	private static final String OUT = "src/main/resources/tracks/";

	public static void main(String[] args) throws IOException
	{
		BikeGameObjectTest.setUp();
		new File(OUT + "replays").mkdirs();
		DivisionDescriptor dd = new DivisionDescriptorLoader().load(ResourceManager.findUrl("arcade_divisions", new String[] { "game" }, new String[] { "txt" }), null);
		for (int d = 0; d < dd.getNumberOfDivisions(); d++)
		{
			for (int t = 0; t < dd.getNumberOfTracks(d); t++)
			{
				make(dd.getTrack(d, t), d);
			}
		}
		BinaryExporter.getInstance().save(race(make("upsell", 0)), new File(OUT + "replays/sweet music.msmai"));
		BinaryExporter.getInstance().save(race(make("andover", 0)), new File(OUT + "replays/upsell_andover.msmai"));
	}

	private static Track1D make(String name, int division) throws IOException
	{
		for (Random random = new Random(name.hashCode());;)
		{
			// heights in cm every 0.5 m: 30 m flat, hills and kickers (higher in later divisions), 40 m flat
			int n = 500 + 100 * division + random.nextInt(200), i = 60;
			int[] h = new int[n], f = new int[n];
			while (i < n - 80)
			{
				int length = Math.min(n - 80 - i, 40 + random.nextInt(40));
				double height = 80 + random.nextInt(150 + 60 * division);
				boolean kicker = random.nextInt(3) == 0;
				for (int k = 0; k < length; k++, i++)
				{
					double u = (double) k / length;
					h[i] = (int) (height * (kicker ? (u < 0.3 ? u / 0.3 : u < 0.45 ? 0.6 : 0.6 * (1 - u) / 0.55) : (1 - Math.cos(2 * Math.PI * u)) / 2));
				}
			}
			f[20] = Track1D.FEATURE_START;
			f[n - 60] = Track1D.FEATURE_FINISH;
			Track1D track = new Track1D(new ImageHeightMap(h), new ImageHeightMap(f));
			ReplayAI ai = race(track);
			if (ai != null)
			{
				BinaryExporter.getInstance().save(track, new File(OUT + name + ".msmtrack"));
				BinaryExporter.getInstance().save(ai, new File(OUT + "replays/" + name + ".msmai"));
				return track;
			}
		}
	}

	/** The AI of a full-throttle run over the track, or null if the bike crashes. */
	static ReplayAI race(Track1D track) throws IOException
	{
		BikeGameObject bikeObject = new BikeGameObject("AI");
		ReplayMetaData replay = new ReplayMetaData(null, null);
		bikeObject.init(30, track, new Node(), null, new Node(), null, null, null, Difficulty.Arcade, replay, null, null, false, null, false, 1);
		Bike bike = bikeObject.getBikeParticleSystem();
		GyroComponent gyro = new GyroComponent(bike, new LeaningComponent(bike.getFrame()));
		bike.setThrottle(1);
		for (int frame = 1; frame < 7200 && !bike.isCrashing(); frame++)
		{
			gyro.update(1 / 60f);
			bikeObject.update(1 / 60f);
			double x = -1e9;
			for (Particle p : bike.getParticles())
			{
				x = Math.max(x, p.getPosition().x);
			}
			if (x >= track.getFinishX() && bikeObject.getBikeResult().getPassedFinishlineAtTime() < 0)
			{
				bikeObject.getBikeResult().setPassedFinishlineAtTime(frame / 60f);
			}
			if (x >= track.getFinishX() + 10)
			{
				return new ReplayAI(track, replay.getParticipants()[0]);
			}
		}
		return null;
	}
}
