package com.ralriren.msm.states.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jme.input.KeyInput;
import com.jme.scene.Node;
import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.jme.util.export.binary.BinaryExporter;
import com.jmex.awt.input.AWTKeyInput;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.game.FrameRateManager;
import com.ralriren.msm.Game;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.loaders.CompositeSFXLoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.loaders.SFXLoader;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.replay.ReplayAI;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.track.Track1D;
import com.ralriren.msm.utils.SystemFolderGetter;
import com.ralriren.preferences.PreferencesGameSettingsWithDefaults;
import com.ralriren.sound.TurboSoundSystem;
import com.ralriren.terrain.ImageHeightMap;
import com.ralriren.utils.Utils;
import com.ralriren.utils.folders.SystemFolder;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Races on a flat test track, 20 m between the lines, whose AI opponent rides at a third of the
 * throttle. The career race is run once before the tests; the time-attack test attacks its recorded
 * run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStateTest
{
	private static PreferencesGameSettingsWithDefaults settings;
	private static GameState gameState;
	private static EventManager global;
	private static DivisionDescriptor divisions;
	private static int passed;
	private static RaceResults career;
	private static int passedInCareer;

	@BeforeClass
	public static void setUp() throws Exception
	{
		DisplaySystem.resetSystemProvider();
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		KeyInput.setProvider(AWTKeyInput.class);
		File home = Files.createTempDirectory("gamestatetest").toFile();
		System.setProperty("user.home", home.getPath());
		SystemFolder.setFolderFactory(new SystemFolderGetter("test"));
		SystemFolder.setCreateFolders(true);
		Preferences node = Preferences.userRoot().node("gamestatetest");
		node.removeNode();
		settings = new PreferencesGameSettingsWithDefaults(Preferences.userRoot().node("gamestatetest"), "settings", "default.txt", "override.txt");
		ResourceManager resources = ResourceManager.getInstance();
		Game.initLoaders(resources, settings);
		TurboSoundSystem sound = new TurboSoundSystem(settings);
		// As Game.main registers them once the game has its sound system
		CompositeSFXLoader compositeSFXLoader = new CompositeSFXLoader(sound);
		compositeSFXLoader.addPath("sounds/sfx");
		resources.registerLoader(compositeSFXLoader);
		SFXLoader sfxLoader = new SFXLoader(sound);
		sfxLoader.addPath("sounds/data");
		sfxLoader.addPath("sounds/sfx");
		resources.registerLoader(sfxLoader);
		resources.getLoader("track1D").addPath(new File(home, "tracks").getPath());
		resources.getLoader("replayAI").addPath(new File(home, "tracks").getPath());
		global = new EventManager(ResourceManager.findUrl("events/GlobalEvents.xml"));
		ResourceManager.setEventManager(global);
		global.registerListener("PassedFinishline", new IEventListener()
		{
			public void handleEvent(ReceivedEvent event)
			{
				passed++;
			}
		});
		divisions = (DivisionDescriptor)resources.load("divisiondescriptor", "arcade_divisions", null);

		int[] h = new int[120];
		int[] f = new int[120];
		f[20] = Track1D.FEATURE_START;
		f[60] = Track1D.FEATURE_FINISH;
		Track1D track = new Track1D(new ImageHeightMap(h), new ImageHeightMap(f));
		BinaryExporter.getInstance().save(track, new File(home, "tracks/flat.msmtrack"));
		ReplayMetaData run = new ReplayMetaData("flat", Difficulty.Arcade.getName());
		BikeGameObject ai = new BikeGameObject("ai");
		ai.init(30, track, new Node(), null, new Node(), null, null, null, Difficulty.Arcade, run, null, null, false, null, false, 2);
		ai.getBikeParticleSystem().setThrottle(0.3);
		for (int i = 0; i < 60 * 30; i++)
			ai.update(1 / 60f);
		BinaryExporter.getInstance().save(new ReplayAI(track, run.getParticipants()[0]), new File(home, "tracks/flat.msmai"));

		gameState = new GameState(settings, new FrameRateManager(settings), ResourceManager.findUrl("events/GameStateEvents.xml"), sound);
		gameState.setGlobalEventManager(global);

		// The career race, whose recorded run the time-attack test attacks
		gameState.prepareNewRace(Utils.getProperties(new String[][] {
				{ "environment", "track", "numberOfLaps", "numberOfBikes", "bike0", "bike1", "cameraFollowBikeNumber", "startsequence", "finishline", "controlMode" },
				{ "desert", "flat", "2", "2", "human", "computer", "0", "true", "true", "Arcade" } }), divisions, 0, 0);
		key("keyThrottle", KeyEvent.KEY_PRESSED);
		race(60, 0, 60);
		key("keyThrottle", KeyEvent.KEY_RELEASED);
		career = gameState.getRaceResults();
		passedInCareer = passed;
	}

	/** Updates the race at the frame rate up to the given seconds or until the bike finishes. */
	private static void race(float seconds, int bike, float fps)
	{
		for (int frame = 0; frame < seconds * fps && gameState.getRaceResults().getFinishTime(bike) < 0; frame++)
			gameState.update(1 / fps);
	}

	private static void key(String setting, int id)
	{
		// The AWT key of the setting's key code, delivered as the window's keyboard delivers it
		KeyEvent event = new KeyEvent(new Canvas(), id, 0, 0, AWTKeyInput.toAWTCode(settings.getInt(setting, 0)), KeyEvent.CHAR_UNDEFINED);
		if (id == KeyEvent.KEY_PRESSED)
			((AWTKeyInput)KeyInput.get()).keyPressed(event);
		else
			((AWTKeyInput)KeyInput.get()).keyReleased(event);
		KeyInput.get().update();
	}

	@Test
	public void backgroundRaceOfComputerBikesRuns() throws Exception
	{
		gameState.prepareNewRace(Utils.getProperties(new String[][] {
				{ "environment", "track", "numberOfBikes", "bike0", "bike1", "cameraFollowBikeNumber", "startsequence", "finishline" },
				{ "meadow", "flat", "1", "computer", "computer", "-1", "false", "false" } }));
		assertNotNull(gameState.getParallax());
		int before = passed;
		race(1, 0, 60);
		float x = gameState.getRootNode().getChild("bike0_frame").getWorldTranslation().x;
		race(20, 0, 60);
		// Without a finish line the bike laps on
		assertTrue(gameState.getRootNode().getChild("bike0_frame").getWorldTranslation().x != x);
		assertEquals(-1, gameState.getRaceResults().getFinishTime(0), 0);
		assertEquals(before, passed);
	}

	@Test
	public void careerRaceIsWonRecordedAndUnlocksTheNextTrack() throws Exception
	{
		assertEquals(1, career.getPlace(0));
		assertTrue(career.isHumanWinner());
		assertEquals(1, passedInCareer);
		RaceData[] races = Profile.getCurrentProfile(settings).getData().getRaces(0, 0);
		assertEquals(1, races.length);
		assertEquals(career.getFinishTime(0), races[0].getPassedFinishlineAtTime(), 0);
		assertTrue(races[0].replayFileExists());
		assertTrue(Profile.getCurrentProfile(settings).getData().getProgressData().getDivisions()[0].getTracks()[1].isUnlocked());
	}

	@Test
	public void raceTimeKeepsToTheBikeAtLowFrameRates() throws Exception
	{
		// The frames' lengths in turn: 60 frames a second, 7, and 60 with every fourth frame long
		float[][] frames = { { 1 / 60f }, { 1 / 7f }, { 1 / 60f, 1 / 60f, 1 / 60f, .0825f } };
		float[] times = new float[3];
		for (int i = 0; i < 3; i++)
		{
			gameState.prepareNewRace(Utils.getProperties(new String[][] {
					{ "track", "numberOfLaps", "numberOfBikes", "bike0", "finishline", "controlMode" }, { "flat", "2", "1", "human", "true", "Simulation" } }));
			key("keyThrottle", KeyEvent.KEY_PRESSED);
			for (int frame = 0; frame < 3600 && gameState.getRaceResults().getFinishTime(0) < 0; frame++)
				gameState.update(frames[i][frame % frames[i].length]);
			key("keyThrottle", KeyEvent.KEY_RELEASED);
			times[i] = gameState.getRaceResults().getFinishTime(0);
		}
		// Below 12 frames a second the bike's physics (5 steps a frame at most) falls behind: the
		// race time slows with it, as do the replays raced against
		assertEquals(times[0], times[1], 0.1);
		// A long frame keeps the time left over from the frames before it
		assertEquals(times[0], times[2], 0.1);
	}

	@Test
	public void timeAttackReplaysTheSavedRun() throws Exception
	{
		RaceData saved = Profile.getCurrentProfile(settings).getData().getRaces(0, 0)[0];
		gameState.prepareNewRace(Utils.getProperties(new String[][] {
				{ "track", "numberOfLaps", "numberOfBikes", "bike0", "bike1", "cameraFollowBikeNumber", "startsequence", "finishline", "controlMode", "timeAttack" },
				{ "flat", "2", "2", "human", "replay", "0", "true", "true", "Arcade", "true" } }), divisions, 0, 0, saved.loadReplay());
		// At 15 frames a second no frame shows the replay past the line before its first lap's end
		// carries it back (and a missed lap would replay the whole run twice)
		race(60, 1, 15);
		// The replayed bike crosses the line when the recorded one did, the human standing still
		assertEquals(saved.getPassedFinishlineAtTime(), gameState.getRaceResults().getFinishTime(1), 0.05f);
		// Once it has finished, the replayed bike does not ride its run again from the start
		float x = gameState.getRootNode().getChild("bike1_frame").getWorldTranslation().x;
		for (int frame = 0; frame < 3 * 15; frame++)
		{
			gameState.update(1 / 15f);
			assertTrue(gameState.getRootNode().getChild("bike1_frame").getWorldTranslation().x > x - 1);
		}
		assertEquals(1, gameState.getRaceResults().getPlace(1));
		assertEquals(-1, gameState.getRaceResults().getFinishTime(0), 0);
	}
}
