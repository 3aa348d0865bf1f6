package com.ralriren.msm.replay;

import com.jme.scene.Node;
import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.jme.util.export.binary.BinaryExporter;
import com.ralriren.msm.components.GyroComponent;
import com.ralriren.msm.components.LeaningComponent;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.loaders.DivisionDescriptorLoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.loaders.SkinLoader;
import com.ralriren.msm.loaders.TextureLoader;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.track.Track1D;
import com.ralriren.physics.particle.Particle;
import com.ralriren.terrain.ImageHeightMap;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Makes the shipped race data (run once from the project folder): for every track of
 * game/arcade_divisions.txt and for "upsell" a track of random hills and kickers,
 * tracks/&lt;name&gt;.msmtrack, and an AI opponent, tracks/replays/&lt;name&gt;.msmai: a bike at full
 * throttle held by a gyro, recorded by BikeGameObject until it passes the finish line. A track
 * the bike does not finish is made again from the next seed. Also writes the replay AIs
 * "upsell_andover" (on andover) and "sweet music" (on upsell).
 */
public class MakeRaceData
{
	private static final File OUT = new File("src/main/resources/tracks");

	public static void main(String[] args) throws IOException
	{
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		SkinLoader skins = new SkinLoader();
		skins.addPath("skins");
		ResourceManager.getInstance().registerLoader(skins);
		TextureLoader textures = new TextureLoader();
		textures.addPath("textures");
		ResourceManager.getInstance().registerLoader(textures);
		new File(OUT, "replays").mkdirs();
		DivisionDescriptor dd = new DivisionDescriptorLoader().load(ResourceManager.findUrl("arcade_divisions", new String[] { "game" }, new String[] { "txt" }), null);
		for (int d = 0; d < dd.getNumberOfDivisions(); d++)
		{
			for (int t = 0; t < dd.getNumberOfTracks(d); t++)
			{
				make(dd.getTrack(d, t), d);
			}
		}
		Track1D upsell = make("upsell", 0);
		save(race(upsell), "sweet music");
		save(race(make("andover", 0)), "upsell_andover");
	}

	/** Makes and saves the track and its AI; returns the track. */
	private static Track1D make(String name, int division) throws IOException
	{
		for (int seed = name.hashCode();; seed++)
		{
			Track1D track = track(new Random(seed), division);
			ReplayAI ai = race(track);
			if (ai != null)
			{
				BinaryExporter.getInstance().save(track, new File(OUT, name + ".msmtrack"));
				save(ai, name);
				System.out.println(name + ": " + track.getLength() + " m, " + ai.getBikeResult().getPassedFinishlineAtTime() + " s");
				return track;
			}
		}
	}

	private static void save(ReplayAI ai, String name) throws IOException
	{
		BinaryExporter.getInstance().save(ai, new File(OUT, "replays/" + name + ".msmai"));
	}

	/**
	 * Heights in centimetres every half metre: 30 m flat with the start at 10 m, then hills and
	 * kickers (higher in later divisions), then 40 m flat with the finish 30 m before the end.
	 */
	private static Track1D track(Random random, int division)
	{
		int n = 500 + 100 * division + random.nextInt(200);
		int[] h = new int[n];
		int[] f = new int[n];
		double base = 0;
		int i = 60;
		while (i < n - 80)
		{
			int length = Math.min(n - 80 - i, 40 + random.nextInt(40));
			double height = (80 + random.nextInt(150 + 60 * division));
			boolean kicker = random.nextInt(3) == 0;
			for (int k = 0; k < length; k++)
			{
				double u = (double) k / length;
				// a kicker rises over the first third and drops back in a landing slope; a hill is
				// a smooth bump
				double y = kicker ? (u < 0.3 ? u / 0.3 : u < 0.45 ? 0.6 : 0.6 * (1 - u) / 0.55) : (1 - Math.cos(2 * Math.PI * u)) / 2;
				h[i + k] = (int) (base + height * y);
			}
			i += length;
		}
		f[20] = Track1D.FEATURE_START;
		f[n - 60] = Track1D.FEATURE_FINISH;
		return new Track1D(new ImageHeightMap(h), new ImageHeightMap(f));
	}

	/** Rides the track at full throttle; the AI of that run, or null if the bike crashes. */
	static ReplayAI race(Track1D track) throws IOException
	{
		BikeGameObject bikeObject = new BikeGameObject("AI");
		ReplayMetaData replay = new ReplayMetaData(null, Difficulty.Arcade.getName());
		bikeObject.init(30, track, new Node(), null, new Node(), null, null, null, Difficulty.Arcade, replay, null, null, false, null, false, 1);
		Bike bike = bikeObject.getBikeParticleSystem();
		GyroComponent gyro = new GyroComponent(bike, new LeaningComponent(bike.getFrame()));
		bike.setThrottle(1);
		for (int frame = 1; frame < 60 * 120; frame++)
		{
			gyro.update(1 / 60f);
			bikeObject.update(1 / 60f);
			if (bike.isCrashing())
			{
				return null;
			}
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
