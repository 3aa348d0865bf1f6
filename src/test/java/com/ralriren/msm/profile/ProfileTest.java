/*
 * Tests Profile, its ProgressData and its race records against the shipped arcade divisions. Saves
 * go to a savegame folder under a temporary user.home set once for the class. Progress changes are
 * observed as Accomplished and Unlocked events from an EventManager set on ResourceManager. Other
 * tests cover the unlock cheat, saving and loading, renaming, race ordering, the current profile
 * kept in Preferences together with reset, and loading a replay file. The static cheat flag is
 * cleared after every test.
 */
package com.ralriren.msm.profile;

import static org.junit.Assert.*;

import com.jme.system.GameSettings;
import com.jme.system.PreferencesGameSettings;
import com.jme.util.export.binary.BinaryExporter;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.loaders.DivisionDescriptorLoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.utils.SystemFolderGetter;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProfileTest
{
	/**
	 * The savegame folder, used to check that a renamed profile's old file is gone.
	 */
	private static File saves;

	@BeforeClass
	public static void setUp() throws Exception
	{
		// Set before any folder lookup, so the savegame and replay folders resolved later come
		// from the fresh temp directory.
		System.setProperty("user.home", Files.createTempDirectory("profiletest").toString());
		SystemFolder.setFolderFactory(new SystemFolderGetter("test"));
		saves = new File(SystemFolder.getSavegameFolder(null));
		DivisionDescriptorLoader loader = new DivisionDescriptorLoader();
		loader.addPath("game");
		// The division loader goes on the shared ResourceManager for every test in the class.
		ResourceManager.getInstance().registerLoader(loader);
	}

	@After
	public void tearDown()
	{
		// cheatAllUnlocked is static, so a value left set would unlock everything in tests that
		// run later.
		ProgressData.cheatAllUnlocked = false;
	}

	@Test
	public void accomplishingADivisionsTracksUnlocksTheNextTrackThenTheNextDivision()
	{
		final List<String> events = new ArrayList<String>();
		EventManager em = new EventManager(ResourceManager.findUrl("events/GlobalEvents.xml"));
		IEventListener listener = new IEventListener()
		{
			public void handleEvent(ReceivedEvent e)
			{
				// Records one line per event with its name, elementType and index, e.g. "Unlocked
				// track 1".
				events.add(e.getName() + " " + e.getArgumentValue("elementType") + " " + e.getArgumentValue("index"));
			}
		};
		em.registerListener("Accomplished", listener);
		em.registerListener("Unlocked", listener);
		// The profile's progress events reach the listener through the manager set here.
		ResourceManager.setEventManager(em);

		ProgressData pd = new Profile("progress", Difficulty.Arcade).getData().getProgressData();
		ProgressData.Division.Track[] tracks = pd.getDivisions()[0].getTracks();
		// Accomplishing track 0 fires its Accomplished event and then unlocks only track 1.
		tracks[0].setAccomplished(true);
		assertEquals("[Accomplished track 0, Unlocked track 1]", events.toString());
		assertTrue(tracks[1].isUnlocked());
		assertFalse(tracks[2].isUnlocked());
		assertFalse(pd.getDivisions()[1].isUnlocked());

		events.clear();
		// Track 0 is accomplished again along with the rest, so only the tail of the event list is
		// checked.
		for (ProgressData.Division.Track track : tracks)
			track.setAccomplished(true);
		int last = tracks.length - 1;
		// The last three events are: the last track accomplished, then division 0 accomplished,
		// then division 1 unlocked.
		assertEquals("Accomplished track " + last, events.get(events.size() - 3));
		assertEquals("Accomplished division 0", events.get(events.size() - 2));
		assertEquals("Unlocked division 1", events.get(events.size() - 1));
		assertTrue(pd.getDivisions()[0].isAccomplished());
		assertTrue(pd.getDivisions()[1].getTracks()[0].isUnlocked());
		assertEquals(1, pd.getCurrentDivision().getIndex());
	}

	@Test
	public void cheatUnlocksEverything()
	{
		ProgressData pd = new Profile("cheat", Difficulty.Arcade).getData().getProgressData();
		ProgressData.Division last = pd.getDivisions()[pd.getDivisions().length - 1];
		assertFalse(last.isUnlocked() || last.getTracks()[1].isUnlocked());
		// The flag takes effect on the ProgressData that already exists, yet the current division
		// stays 0.
		ProgressData.cheatAllUnlocked = true;
		assertTrue(last.isUnlocked() && last.getTracks()[1].isUnlocked());
		assertEquals(0, pd.getCurrentDivision().getIndex());
	}

	@Test
	public void savedProfileLoadsBackEqual()
	{
		Profile profile = new Profile("saved", Difficulty.Simulation);
		profile.getData().getProgressData().getDivisions()[0].getTracks()[0].setAccomplished(true);
		// Times are in seconds, 61.5 here, compared exactly after loading.
		profile.getData().addRace(0, 0, new RaceData(61.5f, "saved.replay"));
		profile.save();

		Profile loaded = Profile.findProfile("saved");
		// toString serves as the whole-profile comparison between the saved profile and the one
		// found.
		assertEquals(profile.toString(), loaded.toString());
		assertEquals(Difficulty.Simulation, loaded.getDifficulty());
		assertEquals(61.5f, loaded.getData().getRaces(0, 0)[0].getPassedFinishlineAtTime(), 0f);
		// An unknown name gives null rather than an exception.
		assertNull(Profile.findProfile("nobody"));
	}

	@Test
	public void renameMovesTheSavedFile()
	{
		Profile profile = new Profile("before", Difficulty.Arcade);
		profile.save();
		profile.setName("after");
		// Renaming removes the old NAME.profile file, and the profile can be found under the new
		// name.
		assertFalse(new File(saves, "before.profile").exists());
		assertEquals("after", Profile.findProfile("after").getName());
	}

	@Test
	public void racesAreBestTimeFirstAndNullForAnUnracedTrack()
	{
		ProfileData data = new Profile("races", Difficulty.Arcade).getData();
		// The races are added as 50, 40, 45, and getRaces returns them as 40, 45, 50.
		data.addRace(1, 2, new RaceData(50f, "a"));
		data.addRace(1, 2, new RaceData(40f, "b"));
		data.addRace(1, 2, new RaceData(45f, "c"));
		RaceData[] races = data.getRaces(1, 2);
		assertEquals(40f, races[0].getPassedFinishlineAtTime(), 0f);
		assertEquals(45f, races[1].getPassedFinishlineAtTime(), 0f);
		assertEquals(50f, races[2].getPassedFinishlineAtTime(), 0f);
		// A track that was never raced gives null, not an empty array.
		assertNull(data.getRaces(1, 3));
		// No file named "a" exists in the replay folder.
		assertFalse(races[0].replayFileExists());
	}

	@Test
	public void firstCurrentProfileIsMadeAndResetClearsInPlace() throws Exception
	{
		Preferences node = Preferences.userRoot().node("profile-test");
		try
		{
			GameSettings settings = new PreferencesGameSettings(node);
			// The empty settings node makes getCurrentProfile create a profile and store its name,
			// and a second call returns the same object.
			Profile current = Profile.getCurrentProfile(settings);
			assertSame(current, Profile.getCurrentProfile(settings));
			assertEquals(current.getName(), Profile.getCurrentProfileName(settings));
			assertNotNull(Profile.findProfile(current.getName()));

			ProfileData data = current.getData();
			data.getProgressData().getDivisions()[0].getTracks()[0].setAccomplished(true);
			data.addRace(0, 0, new RaceData(30f, "r"));
			// reset clears the same ProfileData in place, so the reference taken earlier sees no
			// races and track 0 not accomplished but still unlocked. The saved copy then matches.
			current.reset();
			assertNull(data.getRaces(0, 0));
			assertFalse(data.getProgressData().getDivisions()[0].getTracks()[0].isAccomplished());
			assertTrue(data.getProgressData().getDivisions()[0].getTracks()[0].isUnlocked());
			assertEquals(current.toString(), Profile.findProfile(current.getName()).toString());
		}
		finally
		{
			node.removeNode();
		}
	}

	@Test
	public void raceLoadsItsReplayFromTheReplayFolder() throws Exception
	{
		RaceData race = new RaceData(42f, "race1.replay");
		// Written under the file name that RaceData holds, in the replay folder where
		// replayFileExists and loadReplay look for it.
		BinaryExporter.getInstance().save(new ReplayMetaData("andover", "Arcade"),
				new File(SystemFolder.getReplayFolder(null), "race1.replay"));
		assertTrue(race.replayFileExists());
		assertEquals("andover", race.loadReplay().getTrack());
	}
}
