package com.ralriren.msm.states.menus;

import static org.junit.Assert.assertEquals;

import com.jme.input.KeyInput;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.game.TurboJMEGame;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.ChangeDisplayModeEventListener;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.loaders.DivisionDescriptorLoader;
import com.ralriren.msm.loaders.FontLoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.utils.SystemFolderGetter;
import com.ralriren.preferences.PreferencesGameSettingsWithDefaults;
import com.ralriren.sound.SFX;
import com.ralriren.utils.folders.SystemFolder;

import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The panels in a menu state built as MenuState builds them, driven through the GuiHandler.
 */
public class MenuPanelsTest
{
	private final Preferences node = Preferences.userRoot().node("menus-test");
	private PreferencesGameSettingsWithDefaults settings;
	private BaseMenuState state;
	private GuiHandler gui;
	private ProfilePanel profilePanel;
	private int previews;

	@BeforeClass
	public static void setUpClass() throws Exception
	{
		DisplaySystem.resetSystemProvider();
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		System.setProperty("user.home", Files.createTempDirectory("menustest").toString());
		SystemFolder.setFolderFactory(new SystemFolderGetter("test"));
		FontLoader fonts = new FontLoader();
		fonts.addPath("fonts");
		ResourceManager.getInstance().registerLoader(fonts);
		DivisionDescriptorLoader divisions = new DivisionDescriptorLoader();
		divisions.addPath("game");
		ResourceManager.getInstance().registerLoader(divisions);
	}

	@Before
	public void setUp()
	{
		settings = new PreferencesGameSettingsWithDefaults(node, "settings", "default.txt", "override.txt");
		settings.set("simulationModeAvailable", "true");
		state = new BaseMenuState("MenuState", settings, null)
		{
			@Override
			protected void initGUI()
			{
				setMenuToSwitchToWhenReady("Main");
				float w = 400, h = 300;
				GuiHandler g = getGui();
				GameSettings s = getSettings();
				addMenu(new BaseMenuPanel("Main", w, h, g, s) {});
				InfoMenuPanel info = new InfoMenuPanel(w, h, g, s);
				addMenu(info);
				addMenu(new PlayMenuPanel(w, h, g, s));
				addMenu(new ChooseTimeAttackModeMenuPanel(w, h, g, s));
				addMenu(new RenameProfileMenuPanel(w, h, g, s));
				addMenu(new OptionsMenuPanel(w, h, g, s));
				addMenu(new VideoMenuPanel(w, h, g, s, info));
				SFX preview = new SFX(null)
				{
					public void play()
					{
						previews++;
					}
				};
				addMenu(new AudioMenuPanel(w, h, g, s, new String[][] { { "Music:", "GameMusicVolume" }, { "Effects:", "GameSFXVolume" } },
						new SFX[] { null, preview }));
				addMenu(new ControlsMenuPanel(w, h, g, s));
				ConfigureKeyboardMenuPanel keys = new ConfigureKeyboardMenuPanel(w, h, g, s);
				ConfigureGamepadMenuPanel pad = new ConfigureGamepadMenuPanel(w, h, g, s);
				ConfigureMouseMenuPanel mouse = new ConfigureMouseMenuPanel(w, h, g, s);
				addMenu(keys);
				addMenu(pad);
				addMenu(mouse);
				addMenu(new ArcadeControlsMenuPanel(w, h, g, s, pad, keys, mouse));
				addMenu(new SimulationControlsMenuPanel(w, h, g, s, pad, keys, mouse));
				addMenu(new ProfileMenuPanel(w, h, g, s));
				addMenu(new NewProfileMenuPanel(w, h, g, s));
				profilePanel = new ProfilePanel("ProfilePanel", 200, 200, getGui(), settings, 1);
			}
		};
		EventManager em = new EventManager(getClass().getClassLoader().getResource("events/GlobalEvents.xml"));
		state.setGlobalEventManager(em);
		profilePanel.setEventManager(em);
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
		gui.focusWidget(state.getCurrentMenu().getLayer(button));
		gui.onKey('\r', KeyInput.KEY_RETURN, true);
	}

	private void type(String text)
	{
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
		// Each step: the button pressed (or the menu the main menu switches to) > the menu shown.
		String walk = "Play>Play timeAttackButton>ChooseTimeAttackMode backButton>Play backButton>Main Options>Options"
				+ " videoButton>Video backButton>Options audioButton>Audio backButton>Options controlsButton>Controls"
				+ " arcadeControlsButton>ArcadeControls keyboardButton>ConfigureKeyboard backButton>ArcadeControls"
				+ " gamepadButton>ConfigureGamepad backButton>ArcadeControls mouseButton>ConfigureMouse"
				+ " backButton>ArcadeControls backButton>Controls simulationControlsButton>SimulationControls"
				+ " keyboardButton>ConfigureKeyboard backButton>SimulationControls backButton>Controls backButton>Options"
				+ " profilesButton>Profiles newProfileButton>NewProfile CancelButton>Profiles renameProfileButton>EnterName"
				+ " CancelButton>Profiles backButton>Options backButton>Main";
		for (String step : walk.split(" "))
		{
			String[] s = step.split(">");
			if (shown().equals("Main"))
				show(s[0]);
			else
				press(s[0]);
			assertEquals("after " + s[0], s[1], shown());
		}
		show("Options");
		gui.onKey((char)27, KeyInput.KEY_ESCAPE, true);
		assertEquals("Main", shown());
	}

	@Test
	public void aNewProfileBecomesCurrentAndShowsAndAnEmptyNameIsIgnored()
	{
		show("Profiles");
		press("newProfileButton");
		press("OkButton");
		assertEquals("NewProfile", shown());
		gui.focusWidget(state.getCurrentMenu().getLayer("NameTextField"));
		type("Rider");
		press("difficultyButton");
		press("OkButton");
		assertEquals("Profiles", shown());
		assertEquals("Rider", Profile.getCurrentProfileName(settings));
		profilePanel.update();
		assertEquals("Rider", ((Label)profilePanel.getLayer("profileNameLabel")).getText());
		assertEquals("Simulation", ((Label)profilePanel.getLayer("profileDifficultyLabel")).getText());
	}

	@Test
	public void aVolumeIsStoredUnderItsKeyAndPreviewed()
	{
		show("Audio");
		press("GameMusicVolumeDown");
		press("GameSFXVolumeUp");
		press("GameSFXVolumeUp");
		press("GameSFXVolumeUp");
		assertEquals(0.6f, settings.getFloat("GameMusicVolume", 0), 0.001f);
		assertEquals(1f, settings.getFloat("GameSFXVolume", 0), 0.001f);
		assertEquals(3, previews);
		assertEquals("100%", ((Label)state.getCurrentMenu().getLayer("GameSFXVolumeValue")).getText());
	}

	@Test
	public void aReboundKeyIsStoredUnderTheKeyTheRaceReads()
	{
		show("ConfigureKeyboard");
		press("keyThrottleButton");
		gui.onKey('w', KeyInput.KEY_W, true);
		assertEquals(KeyInput.KEY_W, settings.getInt("keyThrottle", -1));
	}

	@Test
	public void aDisplayChangeIsRevertedWhenNotKept()
	{
		TurboJMEGame game = new TurboJMEGame("Test game", TurboJMEGame.GameType.GRAPHICAL, settings, null, null, "", "");
		ChangeDisplayModeEventListener listener = new ChangeDisplayModeEventListener(state.getGlobalEventManager(), game);
		state.getGlobalEventManager().registerListener("ChangeDisplayMode", listener);
		state.getGlobalEventManager().registerListener("RevertDisplayChange", listener);
		show("Video");
		press("fullscreenButton");
		press("applyButton");
		listener.update(0.1f);
		assertEquals("Info", shown());
		assertEquals(true, settings.isFullscreen());
		state.getCurrentMenu().updateGeometricState(ChangeDisplayModeEventListener.CONFIRM_SECONDS - 1, true);
		state.getCurrentMenu().updateGeometricState(2, true);
		listener.update(0.1f);
		assertEquals("Video", shown());
		assertEquals(false, settings.isFullscreen());
	}
}
