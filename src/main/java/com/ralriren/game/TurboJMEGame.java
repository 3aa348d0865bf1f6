package com.ralriren.game;

import com.jme.input.InputSystem;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.Text;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jme.util.GameTaskQueue;
import com.jme.util.GameTaskQueueManager;
import com.jmex.game.state.GameState;
import com.jmex.game.state.GameStateManager;
import com.ralriren.sound.TurboSoundSystem;

import java.io.IOException;
import java.util.logging.Logger;

import org.lwjgl.Sys;

/**
 * The game: on its own thread it creates the display from the settings and the GameStateManager,
 * then loops updating and rendering the states at the settings' frame rate until it is shut down.
 * While a display is created or changed the "ChangingDisplayMode" setting is true; a mode that
 * works is stored as the "SafeGame*" settings, which the next start falls back to after a crash.
 */
public class TurboJMEGame implements Runnable
{
	public static enum GameType
	{
		GRAPHICAL
	}
	
	private final String gameName;
	private final GameSettings settings;
	private final GameState startupState;
	private final String website;
	private final String errorReportPath;
	private Thread.UncaughtExceptionHandler handler;
	private Thread gameThread;
	private volatile boolean started = false;
	private volatile boolean finished = false;
	private volatile boolean exitWhenFinished = false;
	private volatile String urlToOpen;
	private volatile boolean displayStatistics = false;
	private DisplaySystem display;
	private FrameRateManager frameRateManager;
	private TurboSoundSystem soundSystem;
	private Node statisticsNode;
	private Text statisticsText;
	
	/**
	 * @param handler the handler of errors on the game's thread; when null an ExceptionHandler
	 * reporting to http://website/errorReportPath
	 * @param startupState shown until it is attached to the GameStateManager
	 */
	public TurboJMEGame(String gameName, GameType type, GameSettings settings, Thread.UncaughtExceptionHandler handler, GameState startupState, String website, String errorReportPath)
	{
		this.gameName = gameName;
		this.settings = settings;
		this.handler = handler;
		this.startupState = startupState;
		this.website = website;
		this.errorReportPath = errorReportPath;
	}
	
	/**
	 * Starts the game's thread and returns once the display and the GameStateManager exist and the
	 * loop runs.
	 */
	public void start()
	{
		frameRateManager = new FrameRateManager(settings);
		soundSystem = new TurboSoundSystem(settings);
		if (handler == null) handler = new ExceptionHandler(this, gameName, website, errorReportPath, settings);
		gameThread = new Thread(this, "OpenGL");
		gameThread.setUncaughtExceptionHandler(handler);
		gameThread.start();
		while (!started)
		{
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
	
	public void run()
	{
		display = DisplaySystem.getDisplaySystem(settings.getRenderer());
		display.setTitle(gameName);
		display.setMinDepthBits(settings.getDepthBits());
		// the race's shadow pass draws its shadow volumes into the stencil buffer
		display.setMinStencilBits(8);
		setDisplayMode(settings.getWidth(), settings.getHeight(), settings.getDepth(), settings.getFrequency(), settings.isFullscreen());
		storeSafeDisplayMode();
		Renderer renderer = display.getRenderer();
		Camera camera = renderer.createCamera(settings.getWidth(), settings.getHeight());
		camera.setFrustumPerspective(45, (float) settings.getWidth() / settings.getHeight(), 1, 1000);
		camera.setFrame(new Vector3f(0, 0, 0), new Vector3f(-1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, 0, -1));
		camera.update();
		renderer.setCamera(camera);
		renderer.setBackgroundColor(ColorRGBA.black.clone());
		GameStateManager.create();
		GameTaskQueueManager queues = GameTaskQueueManager.getManager();
		started = true;
		
		while (!finished)
		{
			float tpf = frameRateManager.startFrame();
			InputSystem.update();
			queues.getQueue(GameTaskQueue.UPDATE).execute();
			// The startup state is shown on its own until Game attaches it
			if (startupState != null && startupState.getParent() == null) startupState.update(tpf);
			GameStateManager.getInstance().update(tpf);
			if (displayStatistics) updateStatistics(tpf);
			
			renderer.clearBuffers();
			queues.getQueue(GameTaskQueue.RENDER).execute();
			if (startupState != null && startupState.getParent() == null) startupState.render(tpf);
			GameStateManager.getInstance().render(tpf);
			if (displayStatistics) renderer.draw(statisticsNode);
			renderer.displayBackBuffer();
			frameRateManager.endFrame();
		}
		
		closeDisplay();
		if (exitWhenFinished)
		{
			if (urlToOpen != null) Sys.openURL(urlToOpen);
			System.exit(0);
		}
	}
	
	private void updateStatistics(float tpf)
	{
		if (statisticsNode == null)
		{
			statisticsNode = new Node("Statistics");
			statisticsText = Text.createDefaultTextLabel("Statistics text");
			statisticsNode.attachChild(statisticsText);
			statisticsNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
			// In front of the states' screens
			statisticsNode.setZOrder(-1);
			statisticsText.setTextColor(ColorRGBA.red.clone());
			statisticsNode.setLightCombineMode(Spatial.LightCombineMode.Off);
			statisticsNode.updateRenderState();
		}
		statisticsText.print("FPS: " + Math.round(frameRateManager.getFrameRate()));
		statisticsNode.updateGeometricState(tpf, true);
	}
	
	/**
	 * Switches the display to the mode and writes it to the settings; "ChangingDisplayMode" stays
	 * true until storeSafeDisplayMode. Call on the game's thread.
	 */
	public void setDisplayMode(int width, int height, int depth, int frequency, boolean fullscreen)
	{
		settings.setBoolean("ChangingDisplayMode", true);
		settings.setWidth(width);
		settings.setHeight(height);
		settings.setDepth(depth);
		settings.setFrequency(frequency);
		settings.setFullscreen(fullscreen);
		saveSettings();
		Logger.getLogger(TurboJMEGame.class.getName()).info("Setting " + (fullscreen ? "fullscreen" : "windowed") + " display: " + width + "x" + height + "x" + depth + " @" + frequency + "Hz");
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		if (display.isCreated())
			display.recreateWindow(width, height, depth, frequency, fullscreen);
		else
			display.createWindow(width, height, depth, frequency, fullscreen);
	}
	
	/**
	 * Stores the settings' display mode as the safe one and ends "ChangingDisplayMode".
	 */
	public void storeSafeDisplayMode()
	{
		settings.setInt("SafeGameWidth", settings.getWidth());
		settings.setInt("SafeGameHeight", settings.getHeight());
		settings.setInt("SafeGameDepth", settings.getDepth());
		settings.setInt("SafeGameFrequency", settings.getFrequency());
		settings.setBoolean("SafeGameFullscreen", settings.isFullscreen());
		settings.setInt("SafeGameDepthBits", settings.getDepthBits());
		settings.setBoolean("ChangingDisplayMode", false);
		saveSettings();
	}
	
	/** Written through at once, so the flag survives a crash of the display driver. */
	private void saveSettings()
	{
		try
		{
			settings.save();
		}
		catch (IOException e)
		{
			Logger.getLogger(TurboJMEGame.class.getName()).warning("Could not save the settings: " + e);
		}
	}
	
	/**
	 * Ends the loop and closes the display; returns once it is closed. For the error handlers,
	 * which may run on the game's thread after the loop died.
	 */
	public void closeDisplay()
	{
		finished = true;
		if (gameThread != null && gameThread != Thread.currentThread() && gameThread.isAlive())
		{
			try
			{
				gameThread.join();
			}
			catch (InterruptedException e)
			{
			}
			return;
		}
		if (display != null)
		{
			display.reset();
			display.close();
			display = null;
		}
		if (soundSystem != null) soundSystem.cleanup();
		soundSystem = null;
	}
	
	/** Ends the game: the loop finishes, the display closes and the program exits. */
	public void shutdown()
	{
		exitWhenFinished = true;
		finished = true;
	}
	
	/** Ends the game like shutdown, opening the URL in the browser before exiting. */
	public void shutdownAndOpenURL(String url)
	{
		urlToOpen = url;
		shutdown();
	}
	
	public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler)
	{
		this.handler = handler;
		if (gameThread != null) gameThread.setUncaughtExceptionHandler(handler);
	}
	
	public void setDisplayStatistics(boolean displayStatistics)
	{
		this.displayStatistics = displayStatistics;
	}
	
	public GameSettings getSettings()
	{
		return settings;
	}
	
	public String getGameName()
	{
		return gameName;
	}
	
	public TurboSoundSystem getSoundSystem()
	{
		return soundSystem;
	}
	
	public FrameRateManager getFrameRateManager()
	{
		return frameRateManager;
	}
}
