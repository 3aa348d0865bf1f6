/*
 * Drives the game's MenuState through its GuiHandler as a player would, covering keyboard
 * navigation across every panel, profile creation, volume and key settings, and display-mode
 * changes. The class setup installs a dummy display that throws on fullscreen modes while badMode
 * is set, points user.home at a temporary folder and initialises the game's loaders. Each test
 * builds settings on the "menus-test" Preferences node, which is removed after the test, and
 * creates an active MenuState with simulation mode available and no background race. The press,
 * type and show helpers all act on the menu currently shown.
 */
package com.ralriren.msm.states.menus;

import static org.junit.Assert.assertEquals;

import com.jme.input.KeyInput;
import com.jme.system.DisplaySystem;
import com.jme.system.JmeException;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.game.TurboJMEGame;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.ChangeDisplayModeEventListener;
import com.ralriren.msm.Game;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.utils.SystemFolderGetter;
import com.ralriren.preferences.PreferencesGameSettingsWithDefaults;
import com.ralriren.utils.folders.SystemFolder;

import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's MenuState, its panels driven through the GuiHandler.
 */
public class MenuPanelsTest
{
	/**
	 * Static because the display provider captures it once in setUpClass; only the last test sets
	 * it, and nothing here sets it back.
	 */
	private static boolean badMode;
	private final Preferences node = Preferences.userRoot().node("menus-test");
	private PreferencesGameSettingsWithDefaults settings;
	private MenuState state;
	private GuiHandler gui;

	@BeforeClass
	public static void setUpClass() throws Exception
	{
		DisplaySystem.resetSystemProvider();
		// A display that refuses fullscreen modes while badMode is set
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()
		{
			@Override
			public void recreateWindow(int width, int height, int depth, int frequency, boolean fullscreen)
			{
				if (fullscreen && badMode)
					throw new JmeException("Bad display mode");
			}
		}));
		// Anything the game writes under the home folder goes to a fresh temporary directory
		// rather than the real one.
		System.setProperty("user.home", Files.createTempDirectory("menustest").toString());
		SystemFolder.setFolderFactory(new SystemFolderGetter("test"));
		Game.initLoaders(ResourceManager.getInstance(), null);
	}

	@Before
	public void setUp()
	{
		settings = new PreferencesGameSettingsWithDefaults(node, "settings", "default.txt", "override.txt");
		// The walk below visits SimulationControls and the profile test expects a "Simulation"
		// difficulty, both with this flag on.
		settings.set("simulationModeAvailable", "true");
		state = new MenuState("MenuState", settings, null, null);
		state.setGlobalEventManager(new EventManager(getClass().getClassLoader().getResource("events/GlobalEvents.xml")));
		// No race behind the menus: the test has no game state
		state.startNewBackgroundRaceWhenActivated = false;
		state.setActive(true);
		gui = state.getGui();
	}

	@After
	public void tearDown() throws Exception
	{
		node.removeNode();
	}

	/** Presses the button of that name on the shown menu with Enter, as the keyboard does. */
	private void press(String button)
	{
		// Focus goes to the named layer of the current menu, then Enter activates it, so a button
		// can be pressed only on the menu shown.
		gui.focusWidget(state.getCurrentMenu().getLayer(button));
		gui.onKey('\r', KeyInput.KEY_RETURN, true);
	}

	private void type(String text)
	{
		// Each character is sent with the same KEY_A code, so only the character differs from key
		// to key.
		for (char c : text.toCharArray())
			gui.onKey(c, KeyInput.KEY_A, true);
	}

	private void show(String menu)
	{
		state.getGlobalEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { menu } });
	}

	private String shown()
	{
		return state.getCurrentMenu().getName();
	}

	@Test
	public void everyPanelOpensFromTheMainMenuAndGoesBack()
	{
		// Each step: the button pressed > the menu shown.
		String walk = "playButton>Play timeAttackButton>ChooseTimeAttackMode backButton>Play backButton>Main optionsButton>Options"
				+ " videoButton>Video backButton>Options audioButton>Audio backButton>Options controlsButton>Controls"
				+ " arcadeControlsButton>ArcadeControls keyboardButton>ConfigureKeyboard backButton>ArcadeControls"
				+ " gamepadButton>ConfigureGamepad backButton>ArcadeControls mouseButton>ConfigureMouse"
				+ " backButton>ArcadeControls backButton>Controls simulationControlsButton>SimulationControls"
				+ " keyboardButton>ConfigureKeyboard backButton>SimulationControls backButton>Controls backButton>Options"
				+ " profilesButton>Profiles newProfileButton>NewProfile CancelButton>Profiles renameProfileButton>EnterName"
				+ " CancelButton>Profiles backButton>Options backButton>Main";
		// Each step has the form "button>menu": the button pressed and the menu that must then be
		// shown.
		for (String step : walk.split(" "))
		{
			String[] s = step.split(">");
			press(s[0]);
			// The message names the button, so a failure points at the step that went wrong.
			assertEquals("after " + s[0], s[1], shown());
		}
		show("Options");
		// Escape (char 27) on Options goes back to Main, as backButton does.
		gui.onKey((char)27, KeyInput.KEY_ESCAPE, true);
		assertEquals("Main", shown());
	}

	@Test
	public void aNewProfileBecomesCurrentAndShowsAndAnEmptyNameIsIgnored()
	{
		show("Profiles");
		press("newProfileButton");
		// OK with an empty name leaves NewProfile shown and creates no profile.
		press("OkButton");
		assertEquals("NewProfile", shown());
		gui.focusWidget(state.getCurrentMenu().getLayer("NameTextField"));
		type("Rider");
		// One press of difficultyButton switches the new profile to the difficulty checked below
		// as "Simulation".
		press("difficultyButton");
		press("OkButton");
		assertEquals("Profiles", shown());
		assertEquals("Rider", Profile.getCurrentProfileName(settings));
		// The first menu in the list shows the current profile's name and difficulty in its
		// labels.
		assertEquals("Rider", ((Label)state.menus.get(0).getChild("profileNameLabel")).getText());
		assertEquals("Simulation", ((Label)state.menus.get(0).getChild("profileDifficultyLabel")).getText());
	}

	@Test
	public void aVolumeIsStoredUnderItsKey()
	{
		show("Audio");
		// One step down on music ends at a stored 0.6. Three steps up on SFX end at 1, shown as
		// "100%".
		press("GameMusicVolumeDown");
		press("GameSFXVolumeUp");
		press("GameSFXVolumeUp");
		press("GameSFXVolumeUp");
		assertEquals(0.6f, settings.getFloat("GameMusicVolume", 0), 0.001f);
		assertEquals(1f, settings.getFloat("GameSFXVolume", 0), 0.001f);
		assertEquals("100%", ((Label)state.getCurrentMenu().getLayer("GameSFXVolumeValue")).getText());
	}

	@Test
	public void aReboundKeyIsStoredUnderTheKeyTheRaceReads()
	{
		show("ConfigureKeyboard");
		// Pressing the button makes the next key the new throttle binding, and its key code is
		// stored under "keyThrottle".
		press("keyThrottleButton");
		gui.onKey('w', KeyInput.KEY_W, true);
		assertEquals(KeyInput.KEY_W, settings.getInt("keyThrottle", -1));
	}

	/** After Revert, and after a change the display refuses, the Video panel shows the mode in force. */
	@Test
	public void aRevertedOrFailedDisplayChangeShowsTheModeInForce()
	{
		// The listener acts on this game with the test's settings; it handles both
		// ChangeDisplayMode and RevertDisplayChange.
		TurboJMEGame game = new TurboJMEGame("Test game", TurboJMEGame.GameType.GRAPHICAL, settings, null, null, "", "");
		ChangeDisplayModeEventListener listener = new ChangeDisplayModeEventListener(state.getGlobalEventManager(), game);
		state.getGlobalEventManager().registerListener("ChangeDisplayMode", listener);
		state.getGlobalEventManager().registerListener("RevertDisplayChange", listener);
		show("Video");
		press("fullscreenButton");
		press("applyButton");
		// The display change is carried out in the listener's update, so every press that asks for
		// one is followed by an update.
		listener.update(0.1f);
		// After applying fullscreen, the Info menu is shown and the setting is already fullscreen.
		assertEquals("Info", shown());
		assertEquals(true, settings.isFullscreen());
		press("revertButton");
		listener.update(0.1f);
		// Revert returns to Video, and the panel again shows the windowed mode.
		assertEquals("Video", shown());
		assertEquals("Windowed", ((Label)state.getCurrentMenu().getChild("fullscreenButtonDefault")).getText());
		// Apply asks for the mode in force; Revert keeps it
		press("applyButton");
		listener.update(0.1f);
		press("revertButton");
		listener.update(0.1f);
		assertEquals("Video", shown());
		// From here the dummy display throws on fullscreen, so the change fails; Video stays shown
		// and the settings stay windowed.
		badMode = true;
		press("fullscreenButton");
		press("applyButton");
		listener.update(0.1f);
		assertEquals("Video", shown());
		assertEquals(false, settings.isFullscreen());
		assertEquals("Windowed", ((Label)state.getCurrentMenu().getChild("fullscreenButtonDefault")).getText());
	}
}
