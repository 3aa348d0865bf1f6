/*
 * Wires the game, menu, between-races and startup states under jME's GameStateManager and adds the
 * flow states to a StateMachine. The tests then drive them by clicking panel buttons, firing
 * EscapePressed and pushing the throttle key through AWTKeyInput. Every frame advances the machine
 * first and the jME states second, in steps of 1/60 s. All fields are static and the methods run
 * in name order, so the profile's saved races, progress and settings carry from one test into the
 * next. For example, the time attack in b is compared against the two career races run in a.
 */
package com.ralriren.msm.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.jme.util.export.binary.BinaryExporter;
import com.jmex.awt.input.AWTKeyInput;
import com.jmex.game.state.GameStateManager;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.game.FrameRateManager;
import com.ralriren.msm.Game;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.CompositeSFXLoader;
import com.ralriren.msm.loaders.ReplayAILoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.loaders.SFXLoader;
import com.ralriren.msm.loaders.Track1DLoader;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.replay.ReplayAI;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.states.StartupGameState;
import com.ralriren.msm.states.StateEventListener;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.game.RaceResults;
import com.ralriren.msm.states.menus.BaseMenuState;
import com.ralriren.msm.states.menus.MenuState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.msm.track.Track1D;
import com.ralriren.msm.utils.SystemFolderGetter;
import com.ralriren.preferences.PreferencesGameSettingsWithDefaults;
import com.ralriren.sound.TurboSoundSystem;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.terrain.ImageHeightMap;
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
 * The demo's states wired as Game.main wires them, driven as a player drives them: the panels'
 * buttons clicked and the throttle key held. The first career track, and the demo's last, is a
 * flat one, 20 m between the lines, whose opponent rides at a third of the throttle.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowsTest
{
	/**
	 * Backed by a preferences node that setUp removes first, so no values from an earlier run
	 * remain; it is also read for the throttle key code.
	 */
	private static PreferencesGameSettingsWithDefaults settings;
	private static EventManager em;
	private static StateMachine machine;
	private static GameState game;
	private static BaseMenuState menu;
	private static BetweenRacesGUIState between;
	private static StartupGameState startup;

	@BeforeClass
	public static void setUp() throws Exception
	{
		// Resets any provider another test class in the same JVM may have set, then installs a
		// dummy display so no window opens.
		DisplaySystem.resetSystemProvider();
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		// AWT key input lets the test feed key events straight into KeyInput.
		KeyInput.setProvider(AWTKeyInput.class);
		File home = Files.createTempDirectory("flowstest").toFile();
		// Points user.home at a fresh temporary directory; the test's tracks and replays are
		// written to the same directory.
		System.setProperty("user.home", home.getPath());
		SystemFolder.setFolderFactory(new SystemFolderGetter("test"));
		SystemFolder.setCreateFolders(true);
		Preferences.userRoot().node("flowstest").removeNode();
		settings = new PreferencesGameSettingsWithDefaults(Preferences.userRoot().node("flowstest"), "settings", "default.txt", "override.txt");
		ResourceManager resources = ResourceManager.getInstance();
		Game.initLoaders(resources, settings);
		// The test's track comes first, the game's tracks for the background races after it
		Track1DLoader tracks = new Track1DLoader();
		tracks.addPath(home.getPath());
		tracks.addPath("tracks/");
		tracks.addSuffix(".msmtrack");
		resources.registerLoader(tracks);
		ReplayAILoader ais = new ReplayAILoader();
		ais.addPath(home.getPath());
		ais.addPath("tracks/replays");
		resources.registerLoader(ais);
		// A flat track of 120 samples: all heights zero, the start feature at sample 20 and the
		// finish at 60. The class comment gives 20 m between them, so 40 samples span 20 m, half a
		// metre each.
		int[] h = new int[120];
		int[] f = new int[120];
		f[20] = Track1D.FEATURE_START;
		f[60] = Track1D.FEATURE_FINISH;
		Track1D track = new Track1D(new ImageHeightMap(h), new ImageHeightMap(f));
		ReplayMetaData run = new ReplayMetaData("andover", Difficulty.Arcade.getName());
		BikeGameObject ai = new BikeGameObject("ai");
		ai.init(30, track, new Node(), null, new Node(), null, null, null, Difficulty.Arcade, run, null, null, false, null, false, 2);
		// A third of full throttle, which is what lets the player's full-throttle race win.
		ai.getBikeParticleSystem().setThrottle(0.3);
		// 2400 updates of 1/60 s, so the run records 40 seconds of riding.
		for (int i = 0; i < 60 * 40; i++)
			ai.update(1 / 60f);
		// The demo's last track is the same
		for (String name : new String[] { "andover", "juniper" })
		{
			BinaryExporter.getInstance().save(track, new File(home, name + ".msmtrack"));
			// Each name gets its own track file and a ReplayAI built from the run's first
			// participant, in the home directory the loaders search before the shipped tracks.
			BinaryExporter.getInstance().save(new ReplayAI(track, run.getParticipants()[0]), new File(home, name + ".msmai"));
		}

		em = new EventManager(ResourceManager.findUrl("events/GlobalEvents.xml"));
		// The global event manager is shared by the resource manager, the states and the
		// StateEventListener below.
		ResourceManager.setEventManager(em);
		TurboSoundSystem sound = new TurboSoundSystem(settings);
		SFXLoader sfx = new SFXLoader(sound);
		sfx.addPath("sounds/data");
		sfx.addPath("sounds/sfx");
		resources.registerLoader(sfx);
		CompositeSFXLoader compositeSfx = new CompositeSFXLoader(sound);
		compositeSfx.addPath("sounds/sfx");
		resources.registerLoader(compositeSfx);
		game = new GameState(settings, new FrameRateManager(settings), ResourceManager.findUrl("events/GameStateEvents.xml"), sound);
		game.setGlobalEventManager(em);
		// One InputHandler is shared by the menu and the between-races state.
		InputHandler input = new InputHandler();
		menu = new MenuState("MenuState", settings, null, input, game);
		menu.setGlobalEventManager(em);
		between = new BetweenRacesGUIState("BetweenRacesGUIState", settings, input, game);
		between.setGlobalEventManager(em);
		startup = new StartupGameState("startupState", "Starting...", "italic_small_black");
		GameStateManager gsm = GameStateManager.create();
		gsm.attachChild(startup);
		gsm.attachChild(game);
		gsm.attachChild(menu);
		gsm.attachChild(between);
		// Everything is attached inactive, then only the startup state is switched on, so later
		// state changes come only from fired events.
		gsm.deactivateAllChildren();
		startup.setActive(true);
		// Turns ActivateState and DeactivateState events on the global manager into activations of
		// the GameStateManager's children.
		StateEventListener states = new StateEventListener(gsm);
		em.registerListener("ActivateState", states);
		em.registerListener("DeactivateState", states);

		Menu first = new Menu(game, settings);
		// Menu is both the machine's starting state and the first one added; the rest are the
		// states the flows move between.
		machine = new StateMachine("StateMachine", em, first, settings, null);
		for (AbstractState state : new AbstractState[] { first, new CreditsState(), new Upsell1(game), new Countdown(game, settings, between),
				new Race(game), new Finish(game), new Results(game, between), new ChooseTrack(game, between, settings),
				new IngameMenu(game), new ManageReplay(game, between), new ReplayCountdown(game, settings, between),
				new ReplayRace(game), new TimeAttackMenu(game), new TimeAttackCountdown(game, settings, between),
				new TimeAttackRace(game), new TimeAttackFinish(game), new TimeAttackResults(game, between),
				new ViewProfileStats(), new QuitUpsell(game) })
			machine.add(state);
		// Activates the Game state and runs one second of frames; test a then expects the startup
		// state gone and the Main panel shown.
		em.fireEvent("ActivateState", new String[][] { { "stateName" }, { "Game" } });
		step(1);
	}

	/** Runs the machine and the jME states as the game's frames do. */
	private static void step(float seconds)
	{
		// seconds * 60 frames, e.g. step(0.5f) runs 30 frames of 1/60 s.
		for (int i = 0; i < seconds * 60; i++)
		{
			machine.update(1 / 60f);
			GameStateManager.getInstance().update(1 / 60f);
		}
	}

	/** Clicks the button of the shown panel of the state. */
	private static void click(BaseMenuState state, String button)
	{
		((MenuButton)state.getCurrentMenu().getLayer(button)).onLeftMouseClicked(new Vector3f());
		// A second of frames after each click lets the panel change finish before the next check
		// or click.
		step(1);
	}

	private static void throttle(int id)
	{
		// The key code stored in the keyThrottle setting is converted to its AWT code, delivered
		// as a press or release, then KeyInput.update makes the new key state visible to the game.
		KeyEvent event = new KeyEvent(new Canvas(), id, 0, 0, AWTKeyInput.toAWTCode(settings.getInt("keyThrottle", 0)), KeyEvent.CHAR_UNDEFINED);
		if (id == KeyEvent.KEY_PRESSED)
			((AWTKeyInput)KeyInput.get()).keyPressed(event);
		else
			((AWTKeyInput)KeyInput.get()).keyReleased(event);
		KeyInput.get().update();
	}

	/** Races with the throttle held until the between-races panels show. */
	private static void race()
	{
		throttle(KeyEvent.KEY_PRESSED);
		// At most 120 half-second steps, i.e. 60 s of racing; the loop stops early as soon as the
		// between-races state becomes active.
		for (int i = 0; i < 120 && !between.isActive(); i++)
			step(0.5f);
		throttle(KeyEvent.KEY_RELEASED);
	}

	private static String shown(BaseMenuState state)
	{
		// Null for an inactive state, so expecting a panel name fails both for the wrong panel and
		// for a state that is not showing.
		return state.isActive() ? state.getCurrentMenu().getName() : null;
	}

	@Test
	public void a_careerRaceWonUnlocksTheNextTrack()
	{
		assertFalse(startup.isActive());
		assertEquals("Main", shown(menu));
		click(menu, "playButton");
		click(menu, "careerButton");
		assertEquals("ChooseTrack", shown(between));
		assertFalse(menu.isActive());
		click(between, "track0");
		assertFalse(between.isActive());
		// Escape in the race: the in-game menu; restart prepares the race anew
		step(2);
		// Escape during the race opens the in-game menu; the RaceResults object taken here must be
		// replaced by the restart.
		em.fireEvent("EscapePressed");
		step(1);
		RaceResults results = game.getRaceResults();
		click(menu, "restartButton");
		assertFalse(menu.isActive());
		assertTrue(results != game.getRaceResults());
		// The race paused under the in-game menu, then resumed. The throttle comes late, so that
		// the time attack below beats this race.
		step(3);
		throttle(KeyEvent.KEY_PRESSED);
		step(0.5f);
		em.fireEvent("EscapePressed");
		step(1);
		assertEquals("InGame", shown(menu));
		// The frame's position must stay exactly the same (delta 0) over a second of frames while
		// the in-game menu pauses the race.
		float x = game.getRootNode().getChild("bike0_frame").getWorldTranslation().x;
		step(1);
		assertEquals(x, game.getRootNode().getChild("bike0_frame").getWorldTranslation().x, 0);
		click(menu, "resumeButton");
		assertFalse(menu.isActive());
		race();
		assertEquals("RaceResults", shown(between));
		click(between, "continueButton");
		assertEquals("YouWon", shown(menu));
		// Retry races the track again, late as before; its results still take the Return key
		click(menu, "retryButton");
		step(3);
		race();
		assertEquals("RaceResults", shown(between));
		// The Return key sent straight to the between-races GUI must work like the continue
		// button.
		between.getGui().onKey('\r', KeyInput.KEY_RETURN, true);
		step(1);
		assertEquals("YouWon", shown(menu));
		click(menu, "continueButton");
		assertEquals("ChooseTrack", shown(between));
		// Two wins on track 0 of the first division mark it accomplished and unlock track 1 in the
		// saved profile.
		ProgressData.Division division = Profile.getCurrentProfile(settings).getData().getProgressData().getDivisions()[0];
		assertTrue(division.getTracks()[0].isAccomplished());
		assertTrue(division.getTracks()[1].isUnlocked());
		// After the unlock effect the next track's button takes a click
		step(2);
		assertTrue(((MenuButton)between.getChooseTrackPanel().getLayer("track1")).isEnabled());
		// Escape from the track list leads back to the Main menu, which is where the next test
		// starts.
		em.fireEvent("EscapePressed");
		step(1);
		assertEquals("Main", shown(menu));
	}

	@Test
	public void b_timeAttackBeatingTheCareerRaceShowsANewRecord()
	{
		click(menu, "playButton");
		click(menu, "timeAttackButton");
		click(menu, "startTimeAttackButton");
		click(between, "track0");
		assertEquals("TimeAttackInfo", shown(between));
		click(between, "attackButton");
		race();
		assertEquals("TimeAttackInfo", shown(between));
		// Three recorded races on division 0, track 0: the two career races of test a and this
		// attack.
		assertEquals(3, Profile.getCurrentProfile(settings).getData().getRaces(0, 0).length);
		boolean newRecord = false;
		// The label is sampled every 0.2 s over 4 s, and any sample reading New record counts.
		for (int i = 0; i < 20; i++, step(0.2f))
			newRecord |= "New record".equals(((Label)between.getCurrentMenu().getLayer("bestTimeLabel")).getText());
		assertTrue(newRecord);
		click(between, "backToChooseTrackButton");
		// The next track has no races: no best time
		click(between, "track1");
		// Track 1 has no recorded races, so its best-time label stays empty.
		assertEquals("", ((Label)between.getCurrentMenu().getLayer("bestTimeLabel")).getText());
		click(between, "backToChooseTrackButton");
		click(between, "backToMainMenuButton");
		assertEquals("Main", shown(menu));
	}

	@Test
	public void c_savedReplayIsWatchedAndItsRacesShownAgain()
	{
		click(menu, "playButton");
		click(menu, "replaysButton");
		click(between, "track0");
		click(between, "viewButton");
		assertFalse(between.isActive());
		// The viewed replay is raced alone: one bike.
		assertEquals(1, game.getRaceResults().getNumberOfBikes());
		race();
		assertTrue(game.getRaceResults().getFinishTime(0) > 0);
		assertEquals("TimeAttackInfo", shown(between));
		em.fireEvent("EscapePressed");
		step(1);
		assertEquals("Main", shown(menu));
	}

	@Test
	public void c_divisionUnlockedThenTrackListLeftBeforeItsEffects()
	{
		// Fires the unlock of division 1. The career button is then clicked with only half a
		// second of frames before Escape, so the track list is left before its effects have run.
		em.fireEvent("Unlocked", new String[][] { { "elementType", "index" }, { "division", "1" } });
		click(menu, "playButton");
		((MenuButton)menu.getCurrentMenu().getLayer("careerButton")).onLeftMouseClicked(new Vector3f());
		step(0.5f);
		em.fireEvent("EscapePressed");
		step(1);
		click(menu, "playButton");
		click(menu, "careerButton");
		click(between, "divisionsButton");
		// After three seconds the divisions button has brought up the division list.
		step(3);
		assertEquals("ChooseDivision", shown(between));
		em.fireEvent("EscapePressed");
		step(1);
		assertEquals("Main", shown(menu));
	}

	@Test
	public void d_demoCareerEndsWithTheLastDemoTrackWon()
	{
		// The nine tracks before the demo's last one are won
		ProgressData.Division.Track[] tracks = Profile.getCurrentProfile(settings).getData().getProgressData().getDivisions()[0].getTracks();
		// Marking the first nine tracks accomplished in the shared profile is what opens track 9
		// to the click.
		for (int i = 0; i < 9; i++)
			tracks[i].setAccomplished(true);
		click(menu, "playButton");
		click(menu, "careerButton");
		step(6);
		click(between, "track9");
		race();
		click(between, "continueButton");
		assertEquals("YouWon", shown(menu));
		click(menu, "continueButton");
		// Winning the demo's last track and continuing leads to Upsell1 instead of the track list.
		assertEquals("Upsell1", shown(between));
		em.fireEvent("EscapePressed");
		step(1);
		assertEquals("Main", shown(menu));
	}

	@Test
	public void d_demoPicksEndInTheUpsell()
	{
		// The demo's countdown of picks runs out
		settings.set("timesUntilUpsell2", "1");
		click(menu, "playButton");
		click(menu, "careerButton");
		click(between, "track0");
		assertEquals("Upsell2", shown(between));
		assertEquals("4", settings.get("timesUntilUpsell2", null));
		em.fireEvent("EscapePressed");
		step(1);
		// A track past the demo's limit, open through the unlock cheat
		ProgressData.cheatAllUnlocked = true;
		click(menu, "playButton");
		click(menu, "careerButton");
		click(between, "divisionsButton");
		click(between, "division1");
		click(between, "track0");
		assertEquals("Upsell2", shown(between));
		em.fireEvent("EscapePressed");
		step(1);
		click(menu, "exitButton");
		// Exiting from the main menu shows the quit upsell panel instead of quitting.
		assertEquals("UpsellQuit", shown(between));
	}
}
