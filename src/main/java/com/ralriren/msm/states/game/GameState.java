package com.ralriren.msm.states.game;

import com.jme.input.InputHandler;
import com.jme.light.DirectionalLight;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.renderer.pass.BasicPassManager;
import com.jme.renderer.pass.RenderPass;
import com.jme.renderer.pass.ShadowedRenderPass;
import com.jme.scene.Node;
import com.jme.scene.Spatial.LightCombineMode;
import com.jme.scene.Text;
import com.jme.scene.TriMesh;
import com.jme.scene.state.LightState;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jme.util.export.binary.BinaryExporter;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.fx.shadows.SimplifiedShadowedRenderPass;
import com.ralriren.game.FrameRateManager;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.replay.ReplayAI;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.replay.ReplayParticipant;
import com.ralriren.msm.track.Track1D;
import com.ralriren.msm.utils.TimeFunctions;
import com.ralriren.physics.particle.Particle;
import com.ralriren.replay.nioreplay.NioReplay;
import com.ralriren.sound.SFX;
import com.ralriren.sound.TurboSoundSystem;
import com.ralriren.utils.folders.SystemFolder;
import com.ralriren.utils.math.Vector3d;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The running race, the jME state "Game". prepareNewRace builds a race from properties:
 * environment (background and ground look; kept when absent), track, numberOfLaps (1),
 * numberOfBikes (1), bike0, bike1, ... ("human": driven by the keys of the settings, "computer":
 * the track's AI opponent of tracks/replays, "replay": the next participant of the given
 * ReplayMetaData, left out when there is none), cameraFollowBikeNumber (0; with -1 the camera
 * pans along the track), startsequence (a three second countdown before the bikes go; false),
 * finishline (bikes finish after their last lap; without it they lap for ever; false),
 * controlMode (a Difficulty name; Arcade), specialAbility (of the human bikes) and timeAttack
 * (false). A bike passes the finish line when its foremost point reaches it; before its last
 * lap a ridden bike is carried back to the start line as it goes and a replay that ends there is
 * started again. When the followed bike (with none followed, the first bike) finishes,
 * "PassedFinishline" is fired on the race's own event manager and the global one. When a human
 * bike finishes a career or time-attack track, its replay is written to the replay folder and a
 * RaceData added to the current profile; a won career race (not time attack) accomplishes the
 * track in the profile's progress.
 */
public class GameState extends com.jmex.game.state.GameState implements IEventListener
{
	private static final float COUNTDOWN = 3;
	/** Seconds a crashed ridden bike lies before it is put back on its wheels. */
	private static final float CRASH_TIME = 2;
	private static final float DEFAULT_ZOOM = 0.05f;
	/** Metres per second the camera pans when it follows no bike. */
	private static final float PAN_SPEED = 6;

	private GameSettings settings;
	private FrameRateManager frameRateManager;
	private TurboSoundSystem soundSystem;
	private EventManager eventManager;
	private EventManager globalEventManager;
	private Node rootNode = new Node("GameState root node");
	private Node hudNode = new Node("GameState hud node");
	private Node bikesNode = new Node("bikes");
	private InputHandler input = new InputHandler();
	private BasicPassManager passManager = new BasicPassManager();
	private ShadowedRenderPass shadowPass = new SimplifiedShadowedRenderPass();
	private Text timeText = Text.createDefaultTextLabel("time", "");
	private Text lapText = Text.createDefaultTextLabel("lap", "");
	private Text countdownText = Text.createDefaultTextLabel("countdown", "");
	private SFX beep;
	private SFX crash;

	private String environment;
	private Parallax parallax;
	private Material material;
	private String trackName;
	private Track1D track;
	private TriMesh ground;
	private Racer[] racers = new Racer[0];
	private RaceResults raceResults;
	private ReplayMetaData recording;
	private Difficulty controlMode;
	private int laps;
	private int follow;
	private boolean startSequence;
	private boolean finishline;
	private boolean timeAttack;

	private float raceTime;
	private float countdown;
	private boolean paused;
	private boolean humanControl = true;
	private boolean replayControl = true;
	private boolean waitForFrameRate;
	private int stableFrames;
	private float camX;
	private float camY;
	private float camZoom = DEFAULT_ZOOM;
	private Float lockX;

	/** One bike of the race. */
	private class Racer
	{
		int number;
		BikeGameObject bike;
		boolean human;
		boolean replay;
		NioReplay replayData;
		/** A replay that ended at the finish line is started again for the next lap. */
		boolean restart;
		int lap;
		boolean finished;
		double frontX;
		float crashedFor;
	}

	public GameState(GameSettings settings, FrameRateManager frameRateManager, URL eventsXml, TurboSoundSystem soundSystem)
	{
		setName("Game");
		this.settings = settings;
		this.frameRateManager = frameRateManager;
		this.soundSystem = soundSystem;
		eventManager = new EventManager(eventsXml);
		eventManager.registerListener("BikeCrashed", this);
		try
		{
			beep = (SFX)ResourceManager.getInstance().load("sfx", "beep", null);
			crash = (SFX)ResourceManager.getInstance().load("compositesfx", "crash", null);
		}
		catch (IOException e)
		{
			Logger.getLogger(GameState.class.getName()).warning("No race sounds: " + e);
		}

		Renderer renderer = DisplaySystem.getDisplaySystem().getRenderer();
		// The bikes stand a metre before the ground, so the light casts their shadows on it
		bikesNode.setLocalTranslation(0, 0, 1);
		rootNode.attachChild(bikesNode);
		DirectionalLight light = new DirectionalLight();
		light.setDirection(new Vector3f(0.4f, -0.6f, -1).normalizeLocal());
		light.setDiffuse(ColorRGBA.white.clone());
		light.setAmbient(new ColorRGBA(0.3f, 0.3f, 0.3f, 0.5f));
		light.setShadowCaster(true);
		light.setEnabled(true);
		LightState lightState = renderer.createLightState();
		lightState.attach(light);
		rootNode.setRenderState(lightState);
		rootNode.updateRenderState();
		shadowPass.add(rootNode);
		shadowPass.setRenderShadows(true);
		shadowPass.setLightingMethod(ShadowedRenderPass.LightingMethod.Modulative);
		passManager.add(shadowPass);
		RenderPass hudPass = new RenderPass();
		hudPass.add(hudNode);
		passManager.add(hudPass);

		hudNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
		hudNode.setLightCombineMode(LightCombineMode.Off);
		hudNode.attachChild(timeText);
		hudNode.attachChild(lapText);
		hudNode.attachChild(countdownText);
		countdownText.setLocalScale(4);
		hudNode.updateRenderState();
	}

	public void setGlobalEventManager(EventManager globalEventManager)
	{
		this.globalEventManager = globalEventManager;
	}

	/** The race's own event manager. */
	public EventManager getEventManager()
	{
		return eventManager;
	}

	public Node getRootNode()
	{
		return rootNode;
	}

	public Node getHudNode()
	{
		return hudNode;
	}

	/** The settings given to the constructor. */
	public GameSettings getSettings()
	{
		return settings;
	}

	/** The background of the race's environment, null before the first environment is given. */
	public Parallax getParallax()
	{
		return parallax;
	}

	/** The results of the race prepared last, null before the first race. */
	public RaceResults getRaceResults()
	{
		return raceResults;
	}

	/** A race that is no career track and has no replay to race against. */
	public void prepareNewRace(Properties props) throws IOException
	{
		prepareNewRace(props, null, -1, -1, null);
	}

	public void prepareNewRace(Properties props, DivisionDescriptor divisions, int divisionIndex, int trackIndex) throws IOException
	{
		prepareNewRace(props, divisions, divisionIndex, trackIndex, null);
	}

	/**
	 * Builds the race on the track of the division and track index (-1 for none) and starts it,
	 * with its start sequence if it has one. The replay gives the participants of "replay" bikes.
	 */
	public void prepareNewRace(Properties props, DivisionDescriptor divisions, int divisionIndex, int trackIndex, ReplayMetaData replay) throws IOException
	{
		ResourceManager resources = ResourceManager.getInstance();
		String environment = props.getProperty("environment");
		if (environment != null && !environment.equals(this.environment))
		{
			parallax = (Parallax)resources.load("parallax", environment, null);
			material = (Material)resources.load("material", environment, null);
			this.environment = environment;
		}
		trackName = props.getProperty("track");
		track = (Track1D)resources.load("track1D", trackName, null);
		laps = Integer.parseInt(props.getProperty("numberOfLaps", "1"));
		follow = Integer.parseInt(props.getProperty("cameraFollowBikeNumber", "0"));
		startSequence = Boolean.parseBoolean(props.getProperty("startsequence", "false"));
		finishline = Boolean.parseBoolean(props.getProperty("finishline", "false"));
		timeAttack = Boolean.parseBoolean(props.getProperty("timeAttack", "false"));
		controlMode = Difficulty.Arcade;
		for (Difficulty d : Difficulty.values())
		{
			if (d.getName().equals(props.getProperty("controlMode")))
				controlMode = d;
		}

		for (Racer racer : racers)
		{
			if (racer != null)
				racer.bike.detach();
		}
		bikesNode.detachAllChildren();
		shadowPass.clearOccluders();
		input = new InputHandler();
		if (ground != null)
			rootNode.detachChild(ground);
		ground = track.getGroundMesh();
		rootNode.attachChild(ground);
		if (material != null)
			material.apply(ground);

		recording = new ReplayMetaData(trackName, controlMode.getName());
		racers = new Racer[Integer.parseInt(props.getProperty("numberOfBikes", "1"))];
		boolean[] human = new boolean[racers.length];
		int participant = 0;
		for (int i = 0; i < racers.length; i++)
		{
			String type = props.getProperty("bike" + i, "computer");
			ReplayParticipant replayed = null;
			if ("computer".equals(type))
			{
				ReplayParticipant ai = ((ReplayAI)resources.load("replayAI", trackName, null)).getOpponentReplay();
				// A copy, as the loaded AI is shared and a replay keeps its own time
				replayed = new ReplayParticipant(ai.getSpecialAbility(), ai.getBikeResult(), ai.getReplayData().until(track.getFinishX()));
			}
			else if ("replay".equals(type))
			{
				if (replay == null || participant >= replay.getParticipants().length)
					continue;
				replayed = replay.getParticipants()[participant++];
			}
			Racer racer = new Racer();
			racer.number = i;
			racer.human = human[i] = "human".equals(type);
			racer.replay = replayed != null;
			racer.replayData = replayed == null ? null : replayed.getReplayData();
			racer.bike = new BikeGameObject("bike" + i);
			Node bikeNode = new Node("bike" + i);
			bikesNode.attachChild(bikeNode);
			shadowPass.addOccluder(bikeNode);
			if (racer.human)
				racer.bike.init(30, track, bikeNode, input, rootNode, settings, soundSystem, eventManager, controlMode, recording,
						props.getProperty("specialAbility"), null, false, null, true, 1);
			else
				racer.bike.init(30, track, bikeNode, input, rootNode, settings, soundSystem, eventManager, controlMode, null,
						replayed.getSpecialAbility(), replayed.getReplayData(), true, replayed, false, 2);
			racers[i] = racer;
		}
		raceResults = new RaceResults(divisionIndex, trackIndex, human);
		rootNode.updateRenderState();
		lockX = null;
		camX = (float)track.getStartX();
		camY = (float)track.getHeightAt(camX);
		resetBikePositions();
		if (startSequence)
		{
			countdown = COUNTDOWN;
			for (Racer racer : racers)
			{
				if (racer != null)
					racer.bike.setPaused(true);
			}
		}
	}

	/**
	 * Puts every bike back at the start and starts the race again at once, without its start
	 * sequence; results start anew.
	 */
	public void resetBikePositions()
	{
		raceTime = 0;
		raceResults.reset();
		for (Racer racer : racers)
		{
			if (racer == null)
				continue;
			racer.bike.reset();
			racer.lap = 0;
			racer.finished = false;
			racer.restart = false;
			racer.crashedFor = 0;
			racer.frontX = frontX(racer);
		}
		go();
	}

	/** The bikes move: the human ones as the keys say, the replays from their start. */
	private void go()
	{
		countdown = 0;
		for (Racer racer : racers)
		{
			if (racer == null)
				continue;
			racer.bike.setPaused(racer.replay && !replayControl);
			racer.bike.setControlEnabled(humanControl);
			if (racer.replay)
				racer.bike.startReplayComponent();
		}
	}

	/** A paused race stands still. */
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	/**
	 * Whether the keys drive the human bikes and whether the replay bikes (computer and replay)
	 * move.
	 */
	public void setControlEnabled(boolean human, boolean replays)
	{
		humanControl = human;
		replayControl = replays;
		if (countdown > 0)
			return;
		for (Racer racer : racers)
		{
			if (racer == null)
				continue;
			racer.bike.setControlEnabled(human);
			if (racer.replay)
				racer.bike.setPaused(!replays);
		}
	}

	/** Starts the replays of the replay bikes again from their start time. */
	public void startReplayComponent()
	{
		for (Racer racer : racers)
		{
			if (racer != null && racer.replay)
				racer.bike.startReplayComponent();
		}
	}

	/**
	 * When true, the race holds until frames come at an even pace (ten frames in a row within a
	 * quarter of the average frame time), so that a replay is not seen jumping after a slow frame.
	 */
	public void waitForStabilizedFrameRate(boolean wait)
	{
		waitForFrameRate = wait;
		stableFrames = 0;
	}

	/** Stops following a bike and keeps the camera at x metres, until the next race. */
	public void lockCameraAt(float x)
	{
		lockX = x;
	}

	/** The camera shows 1 / zoom metres from the bottom of the screen to its top. */
	public void setCamZoom(float zoom)
	{
		camZoom = zoom;
	}

	/** Plays the crash sound when a bike crashes. */
	public void handleEvent(ReceivedEvent event)
	{
		if (crash != null)
			crash.play();
	}

	@Override
	public void update(float tpf)
	{
		if (paused || track == null)
			return;
		// A bike steps its physics 5 times a frame at most: below 12 frames a second the race's
		// time and its replays slow down with the ridden bikes
		tpf = Math.min(tpf, 5 * (float)Bike.STEP);
		input.update(tpf);
		if (waitForFrameRate)
		{
			boolean even = Math.abs(frameRateManager.getTpf() * frameRateManager.getFrameRate() - 1) < 0.25f;
			stableFrames = even ? stableFrames + 1 : 0;
			if (stableFrames < 10)
				return;
			waitForFrameRate = false;
		}
		if (countdown > 0)
		{
			// A beep at each of the last seconds and at the start
			int second = (int)Math.ceil(countdown);
			countdown -= tpf;
			if ((int)Math.ceil(countdown) < second && beep != null)
				beep.play();
			countdownText.print(countdown > 0 ? "" + (int)Math.ceil(countdown) : "");
			if (countdown <= 0)
				go();
		}
		else
			raceTime += tpf;

		for (Racer racer : racers)
		{
			if (racer == null)
				continue;
			racer.bike.update(tpf);
			if (countdown <= 0)
				checkLine(racer);
			Bike bike = racer.bike.getBikeParticleSystem();
			racer.crashedFor = bike.isCrashing() && !racer.replay ? racer.crashedFor + tpf : 0;
			if (racer.crashedFor > CRASH_TIME)
				bike.placeAt(bike.getRearWheel().getAxle().getPosition().x);
		}
		updateView(tpf);
	}

	/** Counts the laps of a bike crossing the finish line and finishes it after its last. */
	private void checkLine(Racer racer)
	{
		double before = racer.frontX;
		racer.frontX = frontX(racer);
		double finishX = track.getFinishX();
		// A replayed run carried back at a lap's end may jump back between two frames without being
		// seen past the line (at a low frame rate): a jump back of over half a lap crosses it too
		boolean crossed = racer.frontX >= finishX || racer.frontX < before - (finishX - track.getStartX()) / 2;
		if (before < finishX && crossed && !racer.finished)
		{
			racer.lap++;
			if (finishline && racer.lap >= laps)
				finish(racer);
			else if (racer.replay)
				racer.restart = true;
			else
			{
				// Carried back by the track's length between the lines, as it moves
				Bike bike = racer.bike.getBikeParticleSystem();
				double dx = finishX - track.getStartX();
				double dy = track.getHeightAt(track.getStartX()) - track.getHeightAt(finishX);
				double[] state = bike.getState(new double[Bike.STATE_SIZE]);
				for (int p = 0; p < bike.getParticles().size(); p++)
				{
					state[4 * p] -= dx;
					state[4 * p + 1] += dy;
				}
				bike.setState(state);
				racer.frontX = frontX(racer);
			}
		}
		if (racer.restart && !racer.finished && !racer.replayData.isReplaying())
		{
			racer.restart = false;
			racer.bike.startReplayComponent();
		}
	}

	private double frontX(Racer racer)
	{
		double x = -Double.MAX_VALUE;
		for (Particle p : racer.bike.getBikeParticleSystem().getParticles())
			x = Math.max(x, p.getPosition().x);
		return x;
	}

	private void finish(Racer racer)
	{
		racer.finished = true;
		racer.bike.getBikeResult().setPassedFinishlineAtTime(raceTime);
		raceResults.bikeFinished(racer.number, raceTime);
		if (racer.human)
			record(racer);
		if (racer.number == follow || (follow < 0 && raceResults.getPlace(racer.number) == 1))
		{
			eventManager.fireEvent("PassedFinishline");
			if (globalEventManager != null)
				globalEventManager.fireEvent("PassedFinishline");
		}
	}

	/**
	 * Writes the human bike's replay and adds the race to the current profile; a won career race
	 * accomplishes its track.
	 */
	private void record(Racer racer)
	{
		int division = raceResults.getDivisionIndex();
		int trackIndex = raceResults.getTrackIndex();
		if (division < 0 || trackIndex < 0)
			return;
		// The run ends on the finish line
		for (ReplayParticipant p : recording.getParticipants())
		{
			if (p.getBikeResult() == racer.bike.getBikeResult())
				p.getReplayData().record(racer.bike.getBikeParticleSystem());
		}
		String fileName = trackName + "_" + System.currentTimeMillis() + ".msmreplay";
		try
		{
			BinaryExporter.getInstance().save(recording, new File(SystemFolder.getReplayFolder(null), fileName));
		}
		catch (IOException e)
		{
			Logger.getLogger(GameState.class.getName()).warning("Could not save the replay: " + e);
			fileName = null;
		}
		Profile profile = Profile.getCurrentProfile(settings);
		profile.getData().addRace(division, trackIndex, new RaceData(raceTime, fileName));
		if (!timeAttack && raceResults.isHumanWinner())
			profile.getData().getProgressData().getDivisions()[division].getTracks()[trackIndex].setAccomplished(true);
		profile.save();
	}

	/** Moves the camera, the background and the time and lap display. */
	private void updateView(float tpf)
	{
		Racer followed = follow >= 0 && follow < racers.length ? racers[follow] : null;
		if (lockX != null)
		{
			camX = lockX;
			camY = (float)track.getHeightAt(camX);
		}
		else if (followed != null)
		{
			Vector3d center = followed.bike.getBikeParticleSystem().getFrame().getCenterOfMass(new Vector3d());
			camX = (float)center.x;
			camY = (float)center.y;
		}
		else
		{
			// Following no bike, the camera pans along the track from the start line to the finish
			camX = camX + PAN_SPEED * tpf > track.getFinishX() ? (float)track.getStartX() : camX + PAN_SPEED * tpf;
			camY = (float)track.getHeightAt(camX);
		}
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		if (parallax != null)
			parallax.update(camX, display.getWidth() / (float)display.getHeight() / camZoom);

		timeText.print(followed == null ? "" : TimeFunctions.getMinSecHundredths(followed.finished ? raceResults.getFinishTime(follow) : raceTime));
		lapText.print(followed == null || !finishline ? "" : "Lap " + Math.min(followed.lap + 1, laps) + "/" + laps);
		timeText.setLocalTranslation(10, display.getHeight() - 25, 0);
		lapText.setLocalTranslation(display.getWidth() - 110, display.getHeight() - 25, 0);
		countdownText.setLocalTranslation(display.getWidth() / 2f - 20, display.getHeight() / 2f, 0);
		rootNode.updateGeometricState(tpf, true);
		hudNode.updateGeometricState(tpf, true);
	}

	@Override
	public void render(float tpf)
	{
		Renderer renderer = DisplaySystem.getDisplaySystem().getRenderer();
		// A side view without perspective, camZoom to the metre
		Camera cam = renderer.getCamera();
		float top = 0.5f / camZoom;
		float right = top * renderer.getWidth() / renderer.getHeight();
		cam.setParallelProjection(true);
		// As SkinViewer, jME wants the top of a parallel frustum negative
		cam.setFrustum(-100, 1000, -right, right, -top, top);
		cam.setFrame(new Vector3f(camX, camY, 100), new Vector3f(-1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, 0, -1));
		cam.update();
		// Applied now, or the first draw would apply it over the background's ortho projection
		cam.apply();
		if (parallax != null)
			parallax.draw(renderer);
		passManager.renderPasses(renderer);
	}

	@Override
	public void cleanup()
	{
		for (Racer racer : racers)
		{
			if (racer != null)
				racer.bike.detach();
		}
		passManager.cleanUp();
	}
}
