/*
 * Starts the game: main sets up output redirection and logging, loads and patches the
 * Preferences-backed settings, registers resource loaders, starts the engine, then builds every
 * game state and an event-driven state machine on top of a shared global event manager. The order
 * of steps matters. SystemFolder is configured before logging writes into it. Settings are
 * finalised before the engine starts. The sound-effect loaders are registered only after start,
 * because they take the game's sound system. State-change listeners exist before the closing
 * "ActivateState" event is fired. Static fields hold the build flavour and the shared settings and
 * game object that buy and shutdownAndOpenURL read later.
 */
package com.ralriren.msm;

import com.acarter.scenemonitor.SceneMonitor;
import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.input.MouseInput;
import com.jme.input.joystick.JoystickInput;
import com.jme.system.GameSettings;
import com.jme.util.GameTaskQueueManager;
import com.jme.util.TextureManager;
import com.jmex.game.state.GameStateManager;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.game.ExceptionHandler;
import com.ralriren.game.TurboJMEGame;
import com.ralriren.msm.input.BreakPointAction;
import com.ralriren.msm.input.MenuAction;
import com.ralriren.msm.input.ReloadResourcesAction;
import com.ralriren.msm.loaders.CompositeSFXLoader;
import com.ralriren.msm.loaders.DivisionDescriptorLoader;
import com.ralriren.msm.loaders.FontLoader;
import com.ralriren.msm.loaders.ImageLoader;
import com.ralriren.msm.loaders.MaterialLoader;
import com.ralriren.msm.loaders.MusicLoader;
import com.ralriren.msm.loaders.ParallaxLoader;
import com.ralriren.msm.loaders.PropertiesLoader;
import com.ralriren.msm.loaders.ReplayAILoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.loaders.SFXLoader;
import com.ralriren.msm.loaders.SkinLoader;
import com.ralriren.msm.loaders.TextureLoader;
import com.ralriren.msm.loaders.Track1DLoader;
import com.ralriren.msm.loaders.TrackLoader;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.statemachine.AbstractState;
import com.ralriren.msm.statemachine.ChooseTrack;
import com.ralriren.msm.statemachine.Countdown;
import com.ralriren.msm.statemachine.CreditsState;
import com.ralriren.msm.statemachine.Editor;
import com.ralriren.msm.statemachine.FadingTransitionGameState;
import com.ralriren.msm.statemachine.Finish;
import com.ralriren.msm.statemachine.GameOverState;
import com.ralriren.msm.statemachine.IngameMenu;
import com.ralriren.msm.statemachine.ManageReplay;
import com.ralriren.msm.statemachine.Menu;
import com.ralriren.msm.statemachine.QuitUpsell;
import com.ralriren.msm.statemachine.Race;
import com.ralriren.msm.statemachine.ReplayCountdown;
import com.ralriren.msm.statemachine.ReplayRace;
import com.ralriren.msm.statemachine.Results;
import com.ralriren.msm.statemachine.TimeAttackCountdown;
import com.ralriren.msm.statemachine.TimeAttackFinish;
import com.ralriren.msm.statemachine.TimeAttackMenu;
import com.ralriren.msm.statemachine.TimeAttackRace;
import com.ralriren.msm.statemachine.TimeAttackResults;
import com.ralriren.msm.statemachine.Upsell1;
import com.ralriren.msm.statemachine.ViewProfileStats;
import com.ralriren.msm.states.CreditsGameState;
import com.ralriren.msm.states.GameOverGameState;
import com.ralriren.msm.states.GlobalGameState;
import com.ralriren.msm.states.QuitEventListener;
import com.ralriren.msm.states.StartupGameState;
import com.ralriren.msm.states.StateEventListener;
import com.ralriren.msm.states.editor.EditorState;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.game.MusicPlayer;
import com.ralriren.msm.states.menus.BaseMenuState;
import com.ralriren.msm.states.menus.MenuState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.msm.utils.SystemFolderGetter;
import com.ralriren.msm.version.VersionChecker;
import com.ralriren.preferences.PreferencesGameSettingsWithDefaults;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.utils.folders.SystemFolder;

import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.lwjgl.LWJGLUtil;
import org.lwjgl.Sys;
import org.lwjgl.opengl.Display;

import paulscode.sound.SoundSystemConfig;

/**
 * Holds only static members, and main is the entry point. The other methods are called from main
 * or from elsewhere through the public statics.
 */
public class Game
{
	/**
	 * Build flavours. The single constant below selects one, and main branches on it for expiry,
	 * output redirection, cheats, nagging and update checks.
	 */
	private static enum Version
	{
		Full,
		InternalTest,
		ExternalTest,
		Demo,
		Review
	}
	
	/**
	 * With Demo, output is redirected and the cheat flag is cleared. The purchase nag may appear
	 * and a demo variant is picked at random. The expiry check and the update check are skipped.
	 */
	private static final Version version = Version.Demo;
	private static final String referrer = "";
	static final int DEFAULT_WINDOWED_WIDTH = 800;
	static final int DEFAULT_WINDOWED_HEIGHT = 600;
	private static String gameName;
	private static PreferencesGameSettingsWithDefaults settings;
	private static TurboJMEGame game;
	private static boolean doFastStart = false;
	private static boolean doSceneMonitor = false;
	private static boolean doResetProfile = false;
	private static boolean doClearSettings = false;
	private static boolean simulationModeAvailable = false;
	/**
	 * Only test builds use this. A stored "testVersion" lower than this value clears all settings
	 * and resets the profile.
	 */
	private static int testVersion = -1;
	/**
	 * Pool from which a fresh demo install draws its variant number; the draw is persisted as
	 * "demoVariant".
	 */
	private static int[] availableDemoVariants = new int[] { 20, 21 };
	private static final boolean doDemoSplitTest = true;
	private static final String winPurchaseURL = "";
	private static final String macPurchaseURL = "";
	private static final String linPurchaseURL = "";
	private static final String unknownPurchaseURL = "";
	private static final boolean showRalrirenLinks = true;
	private static final boolean showBuyButtons = true;
	private static final boolean enableSendReport = true;
	/**
	 * main sets this from the "demoVariant" setting, and buy sends it as the "dv" query parameter.
	 */
	public static int demoVariant = 0;
	/**
	 * Only ExternalTest builds set and check this expiry moment.
	 */
	private static Calendar bestBefore = Calendar.getInstance();
	
	/**
	 * Arguments:
	 * javasound
	 * nosound
	 */
	public static void main(String[] args)
	{
		// Redirect System.out/err for all but internal test versions
		if (version != Version.InternalTest) redirectOutErr();
		
		gameName = "Mad Skills Motocross";
		String website = "www.bikegame.example";
		String errorReportPath = "madskillsmotocross_database/msm_error_report.php";
		
		// ExternalTest builds refuse to start once the current time is past bestBefore. Calendar
		// months are zero-based, hence the "- 1".
		if (version == Version.ExternalTest)
		{
			bestBefore.set(2009, 10 - 1, 15);
			Calendar now = Calendar.getInstance();
			if (bestBefore.before(now))
				throw new RuntimeException("This version of Mad Skills Motocross is deprecated");
		}
		
		// On macOS this sets the name shown in the application menu, with a suffix for demo
		// builds.
		if (System.getProperty("os.name").toLowerCase().startsWith("mac os x"))
		    System.setProperty("com.apple.mrj.application.apple.menu.about.name", "MSM"
		    		+(version == Version.Demo ? " Demo" : ""));
		
		// Only internal test builds keep the unlock-everything cheat flag.
		if (version != Version.InternalTest) ProgressData.cheatAllUnlocked = false;
		
		// SystemFolder
		SystemFolder.setFolderFactory(new SystemFolderGetter(gameName));
		// SystemFolder must be configured before initLogging, which writes its log archive into
		// the user content folder.
		SystemFolder.setCreateFolders(true);
		
		initLogging();
		
		// The bundled jar is unpacked before any settings or resources are read.
		unzipLauncher();
		
		// Dumps every system property into the log to help diagnose the user's environment.
		Logger.getLogger(Game.class.getCanonicalName()).info(System.getProperties().toString());
		if ("" != null && ("").length() > 0) // If distributorName is actually set and it's not empty
			Logger.getLogger(Game.class.getCanonicalName()).info("Distributor: "+"");
		else
			Logger.getLogger(Game.class.getCanonicalName()).info("Distributor: Ralriren");
		// Disable texture compression
		TextureManager.COMPRESS_BY_DEFAULT = false;
		Logger.getLogger(Game.class.getCanonicalName()).info("Starting game \""+gameName+"\" Version: \""+version.name()+"\"");
		// Settings live under the user Preferences node named after the game. Every later read and
		// write in main goes through this object.
		settings = new PreferencesGameSettingsWithDefaults(Preferences.userRoot().node(gameName), "settings", "default.txt", "override.txt");
		
		// Captured before game.start(), so it refers to the thread that runs main.
		mainThread = Thread.currentThread();
		
		// Clear saved settings on testVersion update
		if ((version == Version.ExternalTest || version == Version.InternalTest) && settings.getInt("testVersion", 0) < testVersion)
		{
			doClearSettings = true;
			doResetProfile = true;
		}
		// Set by the test-version check above, or by the flag's own initial value.
		if (doClearSettings)
		{
			try
			{
				settings.clear();
				// Need to get new settings since we just cleared all the nodes
				settings = new PreferencesGameSettingsWithDefaults(Preferences.userRoot().node(gameName), "settings", "default.txt", "override.txt");
				// Storing the current testVersion makes the comparison false on the next launch,
				// so settings are wiped only once per bump.
				if (version == Version.ExternalTest || version == Version.InternalTest) settings.setInt("testVersion", testVersion);
			}
			catch (Exception e)
			{
				// A failure is only printed, and startup continues with whatever settings remain.
				e.printStackTrace();
			}
		}
		// Rewritten on every launch so the stored flavour matches this build. The winScreen choice
		// later in main reads this value back.
		settings.set("version", version.name());
		settings.set("showRalrirenLinks", Boolean.toString(showRalrirenLinks));
		settings.set("showBuyButtons", Boolean.toString(showBuyButtons));
		// Written only when absent, so it keeps the first launch's time. buy measures "minutes
		// since first run" from it.
		if (settings.get("timeOfFirstRun", null) == null)
			settings.set("timeOfFirstRun", getCurrentTimeString());
		// Randomize demo variant
		if ("null".equals(settings.get("demoVariant", "null")))
		{
			// If this version isn't a demo (e.g. full version) the demo variant is 0
			
			int nr = new Random(Calendar.getInstance().getTimeInMillis() - (long)Math.random()*10000).nextInt(availableDemoVariants.length);
			// The string "null" is the sentinel for "never chosen". Because the choice is saved,
			// later launches keep the same variant. For example, a demo drawing nr = 1 stores
			// "21", while non-demo builds store "0".
			if (version != Version.Demo)
				settings.set("demoVariant", "0");
			else if (doDemoSplitTest)
				settings.set("demoVariant", "" + availableDemoVariants[nr]);
			else
				settings.set("demoVariant", "0");
		}
		// Load demo variant
		demoVariant = Integer.parseInt(settings.get("demoVariant", "0"));
		// Set referrer
		if (referrer != null && referrer.length() > 0 && "null".equals(settings.get("referrer", "null")))
			settings.set("referrer", referrer);
		// Re-saved every launch so the stored build number follows upgrades. It becomes "0" when
		// build.txt lacks the key.
		saveBuildNumberToSettings();
		// Show nag dialog
		if (version == Version.Demo && Double.parseDouble(settings.get("time", "0")) > 60)
			nagAboutPurchasing();
		// Check for new version
		if (version == Version.Full)
			checkForNewVersion();
		Logger.getLogger(Game.class.getCanonicalName()).info("Settings: \n"+settings.toString());
		// The last display mode change crashed, so fall back to the safe settings
		if ((settings.getBoolean("ChangingDisplayMode", false)))
		{
			// A ChangingDisplayMode flag still true at launch means the previous run never cleared
			// it. Each live display key is then replaced by its Safe counterpart. Without stored
			// safe values it falls back to 800x600 windowed, 32-bit, 60 Hz, 8 depth bits.
			Logger.getLogger(Game.class.getCanonicalName()).info("Game crashed when trying to set "+(settings.isFullscreen()?"fullscreen":"windowed")+" display: "+settings.getWidth()+"x"+settings.getHeight()+"x"+settings.getDepth()+" @"+settings.getFrequency()+"Hz");
			// Load from safe settings
			settings.setInt("GameWidth", settings.getInt("SafeGameWidth",     DEFAULT_WINDOWED_WIDTH));
			settings.setInt("GameHeight", settings.getInt("SafeGameHeight",   DEFAULT_WINDOWED_HEIGHT));
			settings.setInt("GameDepth", settings.getInt("SafeGameDepth",     32));
			settings.setInt("GameFrequency", settings.getInt("SafeGameFrequency", 60));
			settings.setBoolean("GameFullscreen", settings.getBoolean("SafeGameFullscreen", false));
			settings.setInt("GameDepthBits", settings.getInt("SafeGameDepthBits", 8));
			Logger.getLogger(Game.class.getCanonicalName()).info("Trying latest known safe display mode "+(settings.isFullscreen()?"fullscreen":"windowed")+" display: "+settings.getWidth()+"x"+settings.getHeight()+"x"+settings.getDepth()+" @"+settings.getFrequency()+"Hz");
			// Cleared here so that, if this launch survives, the next one uses the restored
			// settings without falling back again.
			settings.setBoolean("ChangingDisplayMode", false);
		}
		else
		{
			// Only fills in display values that have never been set; see
			// setDefaultDisplayAsDesktop.
			setDefaultDisplayAsDesktop(settings);
			Logger.getLogger(Game.class.getCanonicalName()).info("Creating "+(settings.isFullscreen()?"fullscreen":"windowed")+" display: "+settings.getWidth()+"x"+settings.getHeight()+"x"+settings.getDepth()+" @"+settings.getFrequency()+"Hz");
		}
		// Only the first argument is inspected, case-insensitively. "NOSOUND" turns sound off,
		// "javasound" keeps sound without OpenAL, and no argument or any other word selects
		// OpenAL.
		if (args.length > 0 && args[0].toLowerCase().equals("javasound"))
		{
			settings.set("useOpenAL", "false");
			settings.set("noSound", "false");
		}
		else if (args.length > 0 && args[0].toLowerCase().equals("nosound"))
		{
			settings.set("useOpenAL", "false");
			settings.set("noSound", "true");
		}
		else
		{
			settings.set("useOpenAL", "true");
			settings.set("noSound", "false");
		}
		// The frame rate is forced to 60 on every launch, whatever was stored.
		settings.setFramerate(60);
		settings.set("simulationModeAvailable", Boolean.toString(simulationModeAvailable));
		
		// Set a ResourceManager with its settings
		ResourceManager.setSettings(settings);
		ResourceManager resourceManager = ResourceManager.getInstance();
		resourceManager.setReloadEnabled(true);
		
		// These loaders don't depend on the engine, so they are registered before it starts and
		// can serve the startup state.
		initLoaders(resourceManager, settings);
		
		JoystickInput.setProvider("LWJGL");
		
		// Initiate a turbojmegame
		// Set the startup state
		StartupGameState startupState = new StartupGameState("startupState", "Starting...", "italic_small_black");
		// The startup state is handed to the engine as its first state. The website and
		// error-report path are passed on for error reporting.
		game = new TurboJMEGame(
				gameName,
				TurboJMEGame.GameType.GRAPHICAL,
				settings,
				null,
				startupState,
				website,
				errorReportPath);
		
		// Make a temporary error handler for the settings phase
		game.setUncaughtExceptionHandler(new DisplayExceptionHandler(game, website, errorReportPath, settings));
		
		// Brings up the display and the sound system; everything below that calls
		// game.getSoundSystem() relies on this having run.
		game.start();
		
		// For this part we need the display initiated first
		CompositeSFXLoader compositeSFXLoader = new CompositeSFXLoader(game.getSoundSystem());
		// The composite loader and the plain SFX loader both search "sounds/sfx". The plain loader
		// additionally searches "sounds/data".
		compositeSFXLoader.addPath("sounds/sfx");
		resourceManager.registerLoader(compositeSFXLoader);
		SFXLoader sfxLoader = new SFXLoader(game.getSoundSystem());
		sfxLoader.addPath("sounds/data");
		sfxLoader.addPath("sounds/sfx");
		resourceManager.registerLoader(sfxLoader);
		
		// Attached and activated now so its progress messages show while the remaining states are
		// built.
		GameStateManager.getInstance().attachChild(startupState);
		startupState.setActive(true);
		
		game.setDisplayStatistics(true);
		// Make a global error handler after the settings phase
		game.setUncaughtExceptionHandler(new ExceptionHandler(game, game.getGameName(), website, errorReportPath, settings));
		
		// Queued on the engine's update queue so the mouse call runs on the engine thread rather
		// than on main's thread.
		GameTaskQueueManager.getManager().update(
			new Callable<Object>() {
				public Object call() throws Exception {
					MouseInput.get().setCursorVisible(true);
					return null;
				}
		});
		
		final GameStateManager stateManager = GameStateManager.getInstance();
		// Global event manager built from events/GlobalEvents.xml. Every state and listener
		// created below shares it.
		EventManager em = new EventManager(Game.class.getClassLoader().getResource("events/GlobalEvents.xml"));
		
		if (version == Version.InternalTest)
		{
		}

		// Any RuntimeException while building states is reported through the same kind of handler
		// used for uncaught errors.
		try
		{
			InputHandler mapInputHandler = new InputHandler();
		
			// doResetProfile is raised by a test-version bump.
			if (doResetProfile) Profile.getCurrentProfile(settings).reset();
			
			MusicPlayer musicPlayer = null;
			// With doFastStart the music, game, menu and editor states stay null and are never
			// attached.
			if (!doFastStart) musicPlayer = initMusicPlayer(game, em);
			
			// Each setText call updates the startup screen between slow initialisation steps.
			if (startupState != null) startupState.setText("Generating awesome music...");
			
			GameState gameState = null;
			if (!doFastStart) gameState = initGameState(game, em);
			
			if (startupState != null) startupState.setText("Initiating flabbergasting features...");
			
			// Menu events should be listened to by the normal event manager
			ResourceManager.setEventManager(em);
			
			BaseMenuState menuState = null;
			if (!doFastStart) menuState = initMenuState(game, em, mapInputHandler, gameState);
			
			if (startupState != null) startupState.setText("Charging the turbo...");
			
			// Created even in fast start, unlike the states around it.
			BetweenRacesGUIState betweenMenuState = initBetweenRacesGUIState(game, em, mapInputHandler, gameState);

			if (startupState != null) startupState.setText("Histomogrifying images...");
			
			EditorState editorState = null;
			if (!doFastStart) editorState = initEditorState(game, gameState, em);

			if (startupState != null) startupState.setText("Tip: Press F11 any time to take a screenshot");
			
			// Also handed to the StateMachine below, which takes it as its loading state.
			FadingTransitionGameState loadingState = new FadingTransitionGameState(mapInputHandler);
			
			final CreditsGameState creditsState = new CreditsGameState("CreditsGameState", em, settings);
			final GameOverGameState gameOverState = new GameOverGameState("GameOverGameState", em, settings);
			
			// Every state is attached to the GameStateManager. None runs until it is activated.
			if (musicPlayer != null) stateManager.attachChild(musicPlayer);
			if (gameState != null) stateManager.attachChild(gameState);
			if (menuState != null) stateManager.attachChild(menuState);
			if (betweenMenuState != null) stateManager.attachChild(betweenMenuState);
			if (editorState != null) stateManager.attachChild(editorState);
			if (creditsState != null) stateManager.attachChild(creditsState);
			if (gameOverState != null) stateManager.attachChild(gameOverState);
			if (loadingState != null) stateManager.attachChild(loadingState);

			// Everything is deactivated, and then only the startup screen and music are turned
			// back on. The other states wait for state events.
			stateManager.deactivateAllChildren();
			if (startupState != null) stateManager.activateChildNamed(startupState.getName());
			if (musicPlayer != null) stateManager.activateChildNamed(musicPlayer.getName());
			
			// The helper attaches and activates the global state itself. The returned object then
			// receives the display-mode listener and the state machine.
			GlobalGameState globalGameState = initGlobalGameState(stateManager, em, gameState, settings);
			
			// Needs to be done after initGlobalGameState since the display mode listener is added to the globalGameState
			initDisplayModeListener(game, em, globalGameState);
			// Must be registered before the "ActivateState" event fired at the end of main, since
			// this listener handles it.
			initStateEventListener(game, em);

			// All the different classes which extend abstractstate
			Menu menu = new Menu(gameState, settings);
			// Each state object receives the shared game state and, where it needs them, settings
			// or the between-races GUI.
			IngameMenu ingameMenu = new IngameMenu(gameState);
			CreditsState creditsScreen = new CreditsState();
			Countdown countdown = new Countdown(gameState, settings, betweenMenuState);
			Race race = new Race(gameState);
			Finish finish = new Finish(gameState);
			Results results = new Results(gameState, betweenMenuState);
			ChooseTrack chooseTrack = new ChooseTrack(gameState, betweenMenuState, settings);
			Editor editor = new Editor(editorState);
			ManageReplay manageReplay = new ManageReplay(gameState, betweenMenuState);
			ReplayCountdown replayCountdown = new ReplayCountdown(gameState, settings, betweenMenuState);
			ReplayRace replayRace = new ReplayRace(gameState);
			TimeAttackMenu timeAttackMenu = new TimeAttackMenu(gameState);
			TimeAttackCountdown timeAttackCountdown = new TimeAttackCountdown(gameState, settings, betweenMenuState);
			TimeAttackRace timeAttackRace = new TimeAttackRace(gameState);
			TimeAttackFinish timeAttackFinish = new TimeAttackFinish(gameState);
			TimeAttackResults timeAttackResults = new TimeAttackResults(gameState, betweenMenuState);
			ViewProfileStats viewProfileStats = new ViewProfileStats();
			// Stays null outside Demo, so it is added to the state machine only conditionally.
			QuitUpsell quitUpsell = null;
			
			AbstractState winScreen;
			// Reads back the "version" written earlier from version.name(). Demo builds get the
			// upsell screen and quit upsell; other builds get GameOverState. A missing value
			// counts as "Demo".
			if ("Demo".equals(settings.get("version", "Demo")))
			{
				winScreen = new Upsell1(gameState);
				quitUpsell = new QuitUpsell(gameState);
			}
			else
				winScreen = new GameOverState();
			
			// menu is passed to the constructor and also added below like every other state.
			StateMachine stateMachine = new StateMachine("StateMachine", em, menu, settings, loadingState);
			stateMachine.add(menu);
			stateMachine.add(creditsScreen);
			stateMachine.add(winScreen);
			stateMachine.add(countdown);
			stateMachine.add(race);
			stateMachine.add(finish);
			stateMachine.add(results);
			stateMachine.add(chooseTrack);
			stateMachine.add(editor);
			stateMachine.add(ingameMenu);
			stateMachine.add(manageReplay);
			stateMachine.add(replayCountdown);	
			stateMachine.add(replayRace);
			stateMachine.add(timeAttackMenu);	
			stateMachine.add(timeAttackCountdown);	
			stateMachine.add(timeAttackRace);	
			stateMachine.add(timeAttackFinish);	
			stateMachine.add(timeAttackResults);
			stateMachine.add(viewProfileStats);
			if (quitUpsell != null) stateMachine.add(quitUpsell);
			
			// Registered as an updatable of the global state, so the state machine is updated
			// through it.
			globalGameState.addUpdatable(stateMachine);
			globalGameState.setStateMachine(stateMachine);
			
			if (doSceneMonitor)
			{
				// Final copies, because the anonymous Callable below can only capture final or
				// effectively final locals.
				final GameState gameStateForMonitor = gameState;
				final BaseMenuState menuStateForMonitor = menuState;
				final EditorState editorStateForMonitor = editorState;
				// Registration is queued onto the engine thread, like the cursor call above.
				GameTaskQueueManager.getManager().update(
					new Callable<Object>() {
						public Object call() throws Exception {
							if (gameStateForMonitor != null)
								SceneMonitor.getMonitor().registerNode(gameStateForMonitor.getRootNode(), "GameState root node");
							if (gameStateForMonitor != null)
								SceneMonitor.getMonitor().registerNode(gameStateForMonitor.getHudNode(), "GameState hud node");
							if (menuStateForMonitor != null)
								SceneMonitor.getMonitor().registerNode(menuStateForMonitor.getRootNode(), "MenuState root node");
							if (editorStateForMonitor != null)
								SceneMonitor.getMonitor().registerNode(editorStateForMonitor.getRootNode(), "EditorState root node");
							if (betweenMenuState != null)
								SceneMonitor.getMonitor().registerNode(betweenMenuState.getRootNode(), "BetweenRacesGuiState root node");
							if (loadingState != null)
								SceneMonitor.getMonitor().registerNode(loadingState.getRootNode(), "LoadingGameState root node");
							globalGameState.setDoSceneMonitor(doSceneMonitor);
							return null;
						}
					});
			}
		}
		catch (final RuntimeException e)
		{
			// The caught exception is fed to uncaughtException as if it had escaped this thread.
			// Execution then still reaches the final event below.
			ExceptionHandler handler = new ExceptionHandler(game, gameName, website, errorReportPath, settings);
			handler.uncaughtException(Thread.currentThread(), e);
		}
		
		// Fires the event that StateEventListener turns into activating the state named "Game". It
		// is skipped in fast start, where no game state exists.
		if (!doFastStart) em.fireEvent(new Event("ActivateState", new String[][] { { "stateName" }, { "Game" } }));
	}
	
	/**
	 * Shows a blocking purchase dialog. Choosing purchase calls buy("prenag"), closing the window
	 * ends the process, and the other button lets startup continue. main calls it for demo builds
	 * whose "time" setting exceeds 60, which buy treats as seconds when it divides by 60 to get
	 * minutes.
	 */
	private static void nagAboutPurchasing()
	{
		try
		{
			// The system look and feel is applied on the Swing event thread, and main waits for
			// that before showing the dialog. Any failure leaves the default look and feel.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); }
					catch (ClassNotFoundException e) {}
					catch (InstantiationException e) {}
					catch (IllegalAccessException e) {}
					catch (UnsupportedLookAndFeelException e) {}
				}
			});
		}
		catch (InterruptedException e) {}
		catch (InvocationTargetException e) {}
		
		Object[] options = { "Purchase Now", "play puny demo" };
		int defaultSelection = 0;
		int purchaseOption = 0;
		// Button order is randomised. After a swap, options is {"play puny demo", "Purchase Now"}
		// and purchaseOption becomes 1, so the purchase button stays the default either way.
		if ((new Random()).nextBoolean())
		{
			Object tmp = options[0]; options[0] = options[1]; options[1] = tmp;
			defaultSelection = 1;
			purchaseOption = 1;
		}
		int n = JOptionPane.showOptionDialog(
			null,
			"Purchase the full game to enjoy 52 tracks and 5 power-ups.\nIt's very easy to buy and you'll be playing within minutes...\n\n",
			"Mad Skills Motocross Limited Demo Version",
			 JOptionPane.YES_NO_OPTION,
			 JOptionPane.QUESTION_MESSAGE,
			 null,
			 options,
			 options[defaultSelection]
		);
		
		// showOptionDialog returns the index of the pressed button, or -1 (CLOSED_OPTION) when the
		// window is closed.
		if (n == purchaseOption) buy("prenag");
		
		// User pressed X
		if (n == -1) System.exit(0);
	}
	
	/**
	 * Only Full builds call this. When the server reports a newer build, it opens the download
	 * page in the browser and exits the process.
	 */
	private static void checkForNewVersion()
	{
		VersionChecker v = new VersionChecker("studio.example", "msmgetbuildnr.php", "msmgetchangelog.php");
		try
		{
			if (v.isDownloadNewVersion())
			{
				String user = null;
				String pass = null;
				// Stored updater credentials come from a separate Preferences node. Either value
				// may be missing.
				if (Preferences.userRoot().nodeExists("Ralriren Updater"))
				{
					java.util.prefs.Preferences p = Preferences.userRoot().node("Ralriren Updater");
					user = p.get("user", null);
					pass = p.get("pass", null);
				}
				// Three cases: email only gives a prefilled page, email plus password gives a
				// login request, and nothing stored gives the plain page.
				if (user != null && pass == null)
				{
					Sys.openURL("https://www.bikegame.example/get-latest-version/?TURBO_EMAIL="+URLEncoder.encode(user, "UTF-8"));
				}
				else if (user != null && pass != null)
				{
					Sys.openURL("https://www.bikegame.example/get-latest-version/?TURBO_ACTION=login&TURBO_EMAIL="+URLEncoder.encode(user, "UTF-8")+"&TURBO_PASSWORD="+URLEncoder.encode(pass, "UTF-8"));
				}
				else
					Sys.openURL("http://www.bikegame.example/get-latest-version/");
				// Exits so the outdated build doesn't keep running after the download page opens.
				System.exit(0);
			}
		}
		catch (Exception e)
		{
			// Network, encoding or Preferences failures are only logged, and startup continues.
			Logger.getLogger(Game.class.getCanonicalName()).severe("Could not check or download new version due to "+e);
		}
	}
	
	/**
	 * Returns local time as "yyyy-MM-dd HH:mm", the pattern getDifferenceInMinutes parses.
	 */
	private static String getCurrentTimeString()
	{
		// Get current time as YYYY-mm-dd hh:mm 
		Calendar cal = Calendar.getInstance();
		String y = ""+cal.get(Calendar.YEAR);
		// Calendar months are zero-based, so 1 is added, and each field is zero-padded to two
		// digits. Month index 2, day 5 at 7:04 yields "…-03-05 07:04".
		String m = ""+(cal.get(Calendar.MONTH)+1);
		if (m.length() < 2) m = "0"+m;
		String d = ""+cal.get(Calendar.DAY_OF_MONTH);
		if (d.length() < 2) d = "0"+d;
		String h = ""+cal.get(Calendar.HOUR_OF_DAY);
		if (h.length() < 2) h = "0"+h;
		String n = ""+cal.get(Calendar.MINUTE);
		if (n.length() < 2) n = "0"+n;
		return y+"-"+m+"-"+d+" "+h+":"+n;
	}
	
	/**
	 * Sends both System.out and System.err into one buffered stream, so their output interleaves
	 * and appears only when flushed. The file is truncated on each launch. If it cannot be opened,
	 * the console streams are kept.
	 */
	private static void redirectOutErr()
	{
		String tmp = System.getProperty("java.io.tmpdir");
		// Use /tmp/ instead of the per-user temp folder on Mac
		if (tmp.startsWith("/var/folders/")) tmp = "/tmp/";
		// Adds a separator when the temp path lacks a trailing slash or backslash, so the file
		// name is not glued onto the folder name.
		if (!tmp.endsWith("/") && !tmp.endsWith("\\"))
			tmp = tmp+System.getProperty("file.separator");
		try
		{
			PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(tmp+"msm_outerr.txt")));
			System.setOut(ps);
			System.setErr(ps);
		}
		catch (FileNotFoundException e)
		{
		}
	}
	
	/**
	 * Unzip unpack_msm.jar if found, and delete it once unpacked
	 */
	private static void unzipLauncher()
	{
		// The jar is looked for in the working directory and extracted into its parent. It is
		// deleted only when unzip returns true, so a failed unpack is retried next launch.
		try
		{
			File dest = new File(System.getProperty("user.dir"));
			File unzipJar = new File(dest, "unpack_msm.jar");
			if (unzipJar.exists())
			{
				if (unzip(dest, "unpack_msm.jar", dest.getParentFile()))
					unzipJar.delete();
			}
		}
		catch (RuntimeException e)
		{
			Logger.getLogger(Game.class.getCanonicalName()).severe("Could not unzip \"unpack_msm.jar\" due to "+e);
			// Rethrown after logging, so a runtime failure here aborts main.
			throw e;
		}

		// build.txt is optional. Without it nothing is logged; without the key, "N/A" is logged.
		java.net.URL buildFile = Game.class.getClassLoader().getResource("build.txt");
		if (buildFile != null)
		{
			Properties props = new Properties();
			try
			{
				try (InputStream in = buildFile.openStream())
				{
					props.load(in);
				}
				Logger.getLogger(Game.class.getCanonicalName()).info("Build number: "+props.getProperty("build.number", "N/A"));
			}
			catch (IOException e)
			{
				Logger.getLogger(Game.class.getCanonicalName()).severe("Could not find build number due to "+e);
			}
		}
	}
	
	/**
	 * Reads the same build.txt resource as unzipLauncher. When the resource is absent, the stored
	 * "buildNumber" is left untouched.
	 */
	private static void saveBuildNumberToSettings()
	{
		URL buildFile = Game.class.getClassLoader().getResource("build.txt");
		if (buildFile != null)
		{
			Properties props =  new Properties();
			try
			{
				try (InputStream in = buildFile.openStream())
				{
					props.load(in);
				}
				settings.set("buildNumber", props.getProperty("build.number", "0"));
			}
			catch (IOException e)
			{
				Logger.getLogger(Game.class.getCanonicalName()).severe("Could not find build number due to "+e);
			}
		}
	}
	
	/**
	 * Besides attaching the global event manager, subscribes the editor to the three display
	 * events and to "PassedFinishline".
	 */
	private static EditorState initEditorState(TurboJMEGame g, GameState gameState, EventManager em)
	{
		final EditorState editorState = new EditorState(gameState, g.getSettings(), null);
		editorState.setGlobalEventManager(em);
		em.registerListener("DisplayModeChanged", editorState);
		em.registerListener("DisplayChangeReverted", editorState);
		em.registerListener("DisplayChangeFailed", editorState);
		em.registerListener("PassedFinishline", editorState);
		return editorState;
	}
	
	/**
	 * The game state gets its own event definitions from events/GameStateEvents.xml, alongside the
	 * global manager set afterwards.
	 */
	private static GameState initGameState(TurboJMEGame g, EventManager em)
	{
		GameState gameState = new GameState(
				g.getSettings(),
				g.getFrameRateManager(),
				ResourceManager.findUrl("events/GameStateEvents.xml"),
				g.getSoundSystem()
		);
		gameState.setGlobalEventManager(em);
		return gameState;
	}
	
	private static MusicPlayer initMusicPlayer(TurboJMEGame g, EventManager em)
	{
		return new MusicPlayer(em, g.getSettings(), g.getSoundSystem());
	}
	
	/**
	 * Public so other code can populate a ResourceManager the same way. Each loader is given its
	 * search folders and registered.
	 */
	public static void initLoaders(ResourceManager resourceManager, GameSettings settings)
	{
		// Sets the folder from which the sound library resolves sound files.
		SoundSystemConfig.setSoundFilesPackage("sounds/data/");

		PropertiesLoader propertiesLoader = new PropertiesLoader();
		propertiesLoader.addPath("game/");
		resourceManager.registerLoader(propertiesLoader);
		
		// The two track loaders scan the same "tracks/" folder and are told apart only by suffix:
		// ".txt" versus ".msmtrack".
		TrackLoader trackLoader = new TrackLoader();
		trackLoader.addPath("tracks/");
		trackLoader.addSuffix(".txt");
		resourceManager.registerLoader(trackLoader);
		
		Track1DLoader track1DLoader = new Track1DLoader();
		track1DLoader.addPath("tracks/");
		track1DLoader.addSuffix(".msmtrack");
		resourceManager.registerLoader(track1DLoader);
		
		// Texture and image loaders search the same three folders.
		TextureLoader textureLoader = new TextureLoader();
		textureLoader.addPath("textures");
		textureLoader.addPath("images");
		textureLoader.addPath("images/gui");
		resourceManager.registerLoader(textureLoader);
		
		ImageLoader imageLoader = new ImageLoader();
		imageLoader.addPath("textures");
		imageLoader.addPath("images");
		imageLoader.addPath("images/gui");
		resourceManager.registerLoader(imageLoader);
		
		FontLoader fontLoader = new FontLoader();
		fontLoader.addPath("fonts");
		resourceManager.registerLoader(fontLoader);
		
		MusicLoader musicLoader = new MusicLoader();
		musicLoader.addPath("sounds/music");
		musicLoader.addPath("sounds/data");
		resourceManager.registerLoader(musicLoader);
		
		SkinLoader skinLoader = new SkinLoader();
		skinLoader.addPath("skins");
		resourceManager.registerLoader(skinLoader);
		
		ParallaxLoader parallaxLoader = new ParallaxLoader();
		parallaxLoader.addPath("environments/backgrounds");
		resourceManager.registerLoader(parallaxLoader);

		MaterialLoader materialLoader = new MaterialLoader();
		materialLoader.addPath("environments/materials");
		resourceManager.registerLoader(materialLoader);
		
		ReplayAILoader replayAILoader = new ReplayAILoader();
		replayAILoader.addPath("tracks/replays");
		resourceManager.registerLoader(replayAILoader);
		
		DivisionDescriptorLoader ddLoader = new DivisionDescriptorLoader();
		ddLoader.addPath("game");
		resourceManager.registerLoader(ddLoader);
	}
	
	/**
	 * Removes every handler on the root logger, including the default console handler. From then
	 * on, output reaches the console only through the two handlers added here.
	 */
	private static void initLogging()
	{
		try
		{
			for (Handler h: Logger.getLogger("").getHandlers())
			{
				Logger.getLogger("").removeHandler(h);
			}
				
			// New stream
			ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(SystemFolder.getUserCreatedContentFolder(null)+File.separator+"log.zip"));
			zout.putNextEntry(new ZipEntry("log.txt"));
			Handler tofile = new StreamHandler(zout, new SimpleFormatter());
			Logger.getLogger("").addHandler(tofile);
			
			// Get all logs from com.jme
			ConsoleHandler jmetoconsole = new ConsoleHandler();
			// One console handler is shared by com.jme and com.jmex. com.ralriren gets its own.
			Logger.getLogger("com.jme").addHandler(jmetoconsole);
			// Get all logs from com.jmex
			Logger.getLogger("com.jmex").addHandler(jmetoconsole);
			// Get all logs from com.ralriren
			ConsoleHandler turbotoconsole = new ConsoleHandler();
			Logger.getLogger("com.ralriren").addHandler(turbotoconsole);
			
			// The file receives INFO and above from every logger that propagates to the root. The
			// console shows only SEVERE records from the three package trees.
			tofile.setLevel(Level.INFO);
			jmetoconsole.setLevel(Level.SEVERE);
			turbotoconsole.setLevel(Level.SEVERE);
		}
		catch (Exception e)
		{
			// A failure after the handlers were removed leaves only those handlers added before
			// the exception.
			e.printStackTrace();
		}
	}
	
	/**
	 * One listener over the GameStateManager handles all eight state-change event names. "Quit"
	 * goes to a separate listener holding the game.
	 */
	private static void initStateEventListener(TurboJMEGame g, EventManager em)
	{
		StateEventListener stateListener = new StateEventListener(GameStateManager.getInstance());
		em.registerListener("SwitchState", stateListener);
		em.registerListener("ActivateState", stateListener);
		em.registerListener("DeactivateState", stateListener);
		em.registerListener("PauseState", stateListener);
		em.registerListener("UnpauseState", stateListener);
		em.registerListener("PauseActivateState", stateListener);
		em.registerListener("DeactivateUnpauseState", stateListener);
		em.registerListener("UndoStateChange", stateListener);

		em.registerListener("Quit", new QuitEventListener(g));
	}
	
	/**
	 * The listener handles both change and revert events. It is also added as an updatable, so the
	 * global state updates it.
	 */
	private static void initDisplayModeListener(TurboJMEGame game, EventManager globalEventManager, GlobalGameState globalGameState)
	{
		ChangeDisplayModeEventListener modeListener = new ChangeDisplayModeEventListener(globalEventManager, game);
		globalEventManager.registerListener("ChangeDisplayMode", modeListener);
		globalEventManager.registerListener("RevertDisplayChange", modeListener);
		
		globalGameState.addUpdatable(modeListener);
	}
	
	/**
	 * F11 is passed to the global state's constructor; the startup tip advertises F11 for
	 * screenshots. F10 and F5 are bound to the breakpoint and reload actions. Escape is bound only
	 * when a game state exists, so never in fast start. The helper attaches and activates the
	 * state itself.
	 */
	private static GlobalGameState initGlobalGameState(GameStateManager gsm, EventManager globalEventManager, GameState gameState, GameSettings settings)
	{
		GlobalGameState globalGameState = new GlobalGameState(
			globalEventManager,
			KeyInput.KEY_F11,
			settings
		);
		globalGameState.getInput().addAction(new BreakPointAction(gsm, gameState), "keyboard", KeyInput.KEY_F10, -1, false);
		globalGameState.getInput().addAction(new ReloadResourcesAction(globalEventManager), "keyboard", KeyInput.KEY_F5, -1, false);
		if (gameState != null) globalGameState.getInput().addAction(new MenuAction(gsm, gameState.getEventManager(), globalEventManager), "keyboard", KeyInput.KEY_ESCAPE, -1, false);
		
		gsm.attachChild(globalGameState);
		gsm.activateChildNamed(globalGameState.getName());
		
		return globalGameState;
	}
	
	/**
	 * The menu shares mapInputHandler with the between-races GUI and the loading state.
	 */
	private static BaseMenuState initMenuState(TurboJMEGame g, EventManager em, InputHandler mapInputHandler, GameState gameState)
	{
		final BaseMenuState menuState = new MenuState("MenuState", g.getSettings(), null, mapInputHandler, gameState);
		menuState.setGlobalEventManager(em);
			
		return menuState;
	}
	
	private static BetweenRacesGUIState initBetweenRacesGUIState(TurboJMEGame g, EventManager em, InputHandler mapInputHandler, GameState gameState)
	{
		final BetweenRacesGUIState betweenMenuState = new BetweenRacesGUIState("BetweenRacesGUIState", g.getSettings(), mapInputHandler, gameState);
		betweenMenuState.setGlobalEventManager(em);
			
		return betweenMenuState;
	}
		
	/**
	 * Logs the desktop mode as reported by both AWT and LWJGL, then uses them for defaults.
	 */
	private static void setDefaultDisplayAsDesktop(PreferencesGameSettingsWithDefaults g)
	{
		// Log native desktop display mode
		DisplayMode adm = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
		Logger.getLogger(Game.class.getName()).info("Desktop display mode (AWT): "+adm.getWidth()+"x"+adm.getHeight()+"x"+adm.getBitDepth()+" @"+adm.getRefreshRate()+"Hz");
		org.lwjgl.opengl.DisplayMode ldm = Display.getDisplayMode();
		Logger.getLogger(Game.class.getName()).info("Desktop display mode (LWJGL): "+ldm.getWidth()+"x"+ldm.getHeight()+"x"+ldm.getBitsPerPixel()+" @"+ldm.getFrequency()+"Hz");
		
		// Only change the display settings if any of them isn't defined yet
		if (	g.getInt("GameWidth", -1) < 0 ||
				g.getInt("GameHeight", -1) < 0 ||
				g.getInt("GameDepth", -1) < 0 ||
				g.getInt("GameFrequency", -1) < 0)
		{
			// If any of the four values is undefined (-1), all four are overwritten. Depth and
			// frequency fall back from LWJGL to AWT to 32 bits and 60 Hz. For example, LWJGL depth
			// 0 with AWT BIT_DEPTH_MULTI (-1) becomes 32.
			int depth;
			int freq;
			// Get default LWJGL display mode
			depth = ldm.getBitsPerPixel();
			freq = ldm.getFrequency();
			// Fall back to the AWT display mode
			if (depth <= 0) depth = adm.getBitDepth();
			if (depth <= 0) depth = 32; // Better set some sane value than none at all…
			if (freq <= 0) freq = adm.getRefreshRate();
			if (freq <= 0) freq = 60; // Better set some sane value than none at all…
			// Safe resolution for default resolution
			int w = DEFAULT_WINDOWED_WIDTH;
			int h = DEFAULT_WINDOWED_HEIGHT;
			// Windowed mode always defaults to 800x600. Fullscreen takes the desktop resolution,
			// LWJGL first, then AWT, then 800x600.
			if (g.isFullscreen())
			{
				// Prefer LWJGL over AWT where possible
				w = ldm.getWidth();
				h = ldm.getHeight();
				if (w <= 0) w = adm.getWidth();
				if (w <= 0) w = DEFAULT_WINDOWED_WIDTH;
				if (h <= 0) h = adm.getHeight();
				if (h <= 0) h = DEFAULT_WINDOWED_HEIGHT;
			}
			// Set overrides
			g.setWidth(w);
			// These setters write the size, depth and frequency keys that the emptiness test above
			// reads. That test therefore passes on later launches and leaves these values alone.
			g.setHeight(h);
			g.setDepth(depth);
			g.setFrequency(freq);
		}
	}
	
	/**
	 * Extracts the archive myDir/input into outputFolder in two passes: directory entries first,
	 * then file entries. Any entry whose name contains "META-INF" is skipped. It returns true only
	 * after every file is written, and false after printing any exception.
	 */
	public static boolean unzip(File myDir, String input, File outputFolder)
	{
		ZipFile zf = null;

		try {
			BufferedInputStream bis = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			ZipEntry ze = null;
			byte[] buffer = null;
			int len = 0;

			zf = new ZipFile(new File(myDir,input));
			Enumeration<?> entries = zf.entries();

			while (entries.hasMoreElements()) {
				ze = (ZipEntry) entries.nextElement();
				// The first pass handles explicit directory entries only. Folders that already
				// exist are left alone.
				if (!ze.isDirectory() || ze.getName().indexOf("META-INF") >= 0)
					continue;
				else {
					File dir = new File(outputFolder,ze.getName());
					if (dir.exists())
						continue;
					else
						dir.mkdirs();

				}
			}

			entries = zf.entries();

			// In the second pass, existing files are deleted and rewritten from the entry, copied
			// in 2048-byte chunks.
			while (entries.hasMoreElements()) {
				ze = (ZipEntry) entries.nextElement();
				if (ze.isDirectory() || ze.getName().indexOf("META-INF") >= 0)
					continue;
				else {
					bis = new BufferedInputStream(zf.getInputStream(ze));
					buffer = new byte[2048];
					File file = new File(outputFolder,ze.getName());
					if (file.exists())
						file.delete();

					fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos, 2048);

					while ((len = bis.read(buffer, 0, 2048)) != -1) {
						bos.write(buffer, 0, len);
					}

					bos.flush();
					bos.close();
					bis.close();
				}
			}

			zf.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Picks a per-platform purchase URL, falling back to the unknown-platform URL. If that is
	 * empty too, it builds a tracking URL from demo variant, time since first run, play time,
	 * source, OS and referrer. In every case it calls shutdownAndOpenURL.
	 */
	public static void buy(String source)
	{
		String url = null;
		switch (LWJGLUtil.getPlatform())
		{
			case LWJGLUtil.PLATFORM_WINDOWS:
				url = winPurchaseURL;
				break;
			case LWJGLUtil.PLATFORM_MACOSX:
				url = macPurchaseURL;
				break;
			case LWJGLUtil.PLATFORM_LINUX:
				url = linPurchaseURL;
				break;
			default:
				url = unknownPurchaseURL;
		}
		if (url == null || url.length() <= 0) url = unknownPurchaseURL;
		if (url == null || url.length() <= 0)
		{
			String defaultReferrer = "";
			String osString = System.getProperty("os.name", "unknown").toLowerCase();
			// Minutes played equals (sum played time)/minute
			int minutesPlayed = Math.round(Float.parseFloat(settings.get("time", "-1"))/60.0f);
			// -1 is sent when the first-run time is missing or cannot be parsed.
			long minutesSinceFirstRun = -1; // Default value means undefined
			if (settings.get("timeOfFirstRun", null) != null)
			{
				String timeUntilPurchase = getCurrentTimeString();
				try
				{
					// Measures from the stored first-run stamp to now, both in the "yyyy-MM-dd
					// HH:mm" format. Stamps at 10:00 and 11:30 on the same day give 90.
					minutesSinceFirstRun = getDifferenceInMinutes(settings.get("timeOfFirstRun", timeUntilPurchase), timeUntilPurchase);
				}
				catch (ParseException e)
				{
					minutesSinceFirstRun = -1; // Reset value since we didn't get a correct value
				}
			}
			try
			{
				// Play time is rounded to minutes: a stored "time" of 150 gives 2.5, rounded to 3.
				// The default "-1" rounds to 0.
				shutdownAndOpenURL("http://www.bikegame.example/buy.php"+"?dv="+URLEncoder.encode(""+demoVariant, "US-ASCII")+
						"&convtime="+URLEncoder.encode(""+minutesSinceFirstRun, "US-ASCII")+
						"&playtime="+URLEncoder.encode(""+minutesPlayed, "US-ASCII")+
						"&b="+URLEncoder.encode(source, "US-ASCII")+
						"&os="+URLEncoder.encode(osString, "US-ASCII")+
						"&ref="+URLEncoder.encode(settings.get("referrer", defaultReferrer), "US-ASCII"));
			}
			catch (Exception e)
			{
				// If encoding fails, the purchase page is opened without tracking parameters.
				shutdownAndOpenURL("http://www.bikegame.example/buy.php");
			}
		}
		else
		{
			shutdownAndOpenURL(url);
		}
	}
	
	/**
	 * game is null until main constructs it. A buy("prenag") from the nag dialog, which runs
	 * earlier in main, therefore opens the browser directly and exits the JVM, while later calls
	 * let the engine shut itself down.
	 */
	public static void shutdownAndOpenURL(String url)
	{
		if (game != null)
		{
			game.shutdownAndOpenURL(url);
		}
		else
		{
			Sys.openURL(url);
			System.exit(0);
		}
	}
	
    /**
     * Computes the difference, measured in minutes, between two dates given as Strings in the
     * format yyyy-mm-dd hh:mm
     *
     * @param date1 a 'yyyy-mm-dd hh:mm' date
     * @param date2 a 'yyyy-mm-dd hh:mm' date
     * @return the difference in minutes between date1 and date2
     */  
    public static long getDifferenceInMinutes(String date1, String date2) throws ParseException
    {  
    	// The result is whole minutes, truncated toward zero, and negative when date1 is later
    	// than date2. Malformed input raises ParseException from parse.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	Date firstDate = sdf.parse(date1);
    	Date secondDate = sdf.parse(date2);
    	return (secondDate.getTime() - firstDate.getTime()) / (1000 * 60);
    }
	
	/**
	 * Assigned once in main, before game.start() runs engine code.
	 */
	static Thread mainThread;
	
}
