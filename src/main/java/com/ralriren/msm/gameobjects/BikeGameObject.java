package com.ralriren.msm.gameobjects;

import com.jme.image.Texture;
import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.jme.input.joystick.JoystickInput;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.TexCoords;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.BlendState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jme.util.TextureManager;
import com.jme.util.geom.BufferUtils;
import com.ralriren.NodeFollowingTransformationProvider;
import com.ralriren.TransformationProvider;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.components.GyroComponent;
import com.ralriren.msm.components.LeaningComponent;
import com.ralriren.msm.loaders.ResourceLoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.replay.BikeResult;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.replay.ReplayParticipant;
import com.ralriren.msm.track.Track1D;
import com.ralriren.physics.particle.Force;
import com.ralriren.replay.nioreplay.NioReplay;
import com.ralriren.sound.TurboSoundSystem;
import com.ralriren.utils.math.Quaterniond;
import com.ralriren.utils.math.Vector3d;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One bike of a race: its physics (a Bike on the track), its scene nodes drawn with a skin and
 * its components. A human bike is driven by keys, in arcade control mode through a GyroComponent
 * that holds the tilt, in simulation mode by pushing the frame directly; a replay bike is moved
 * by a recorded run once its replay component is started; a recorded bike adds its run to the
 * race's replay. update runs the components, then the physics in fixed steps (not while a replay
 * moves the bike, and not without a track).
 */
public class BikeGameObject
{
	/** Added to the gyro's target angle per update while a tilt key is held. */
	private static final double TILT_RATE = 0.1;
	/** Push of a tilt key on each end of the frame in simulation control mode, in newtons. */
	private static final double TILT_FORCE = 250;

	private final String name;
	private Bike bike;
	private Track1D track;
	private final List<AbstractComponent> components = new ArrayList<AbstractComponent>();
	private LeaningComponent leaning;
	private GyroComponent gyro;
	private PlayerComponent player;
	private AbstractComponent replayComponent;
	private NioReplay replayData;
	private NioReplay recording;
	private int stepsPerRecord;
	private int physicsSteps;
	private double timeAccumulator;
	private final BikeResult bikeResult = new BikeResult();
	private EventManager eventManager;
	private boolean crashed;
	private boolean paused;
	private TurboSoundSystem soundSystem;
	private Node bikeNode;
	private final List<Node> partNodes = new ArrayList<Node>();

	public BikeGameObject(String name)
	{
		this.name = name;
	}

	/**
	 * Makes the bike, standing at the track's start, its components and its nodes.
	 *
	 * @param recordStepsPerSecond how many states per second a recorded run keeps
	 * @param track the ground the bike rides on; null for a bike only moved by its replay
	 * @param bikeNode the node the bike's nodes go under; its translation moves the drawn bike
	 * @param input the handler the human bike's keys are added to
	 * @param rootNode the scene root, whose render states are brought up to date with the bike's
	 * @param settings where the human bike's keys are (keyThrottle, keyBrake, keyTiltBack,
	 *        keyTiltForward, as key codes)
	 * @param soundSystem plays the engine sound; null for none
	 * @param eventManager gets "BikeCrashed" (argument "bike", this bike's name) when the bike
	 *        starts crashing; may be null
	 * @param controlMode how a human bike's tilt keys work: Arcade through the gyro, Simulation
	 *        by pushing the frame
	 * @param recordInto the race's replay: this bike's run is recorded into it, or a replay bike's
	 *        participant is carried over into it; null for no recording
	 * @param specialAbility the bike's special ability, kept with its recorded run
	 * @param replayData the run a replay bike replays
	 * @param replay whether the bike is moved by replayData once startReplayComponent is called
	 * @param participant the recorded bike a replay bike replays
	 * @param human whether the bike is driven by the keys
	 * @param skinNumber the bike is drawn with skin "skin&lt;number&gt;"
	 * @throws IOException when the skin or its texture cannot be found; the bike then has no nodes
	 *         but works otherwise
	 */
	public void init(int recordStepsPerSecond, Track1D track, Node bikeNode, InputHandler input, Node rootNode,
		GameSettings settings, TurboSoundSystem soundSystem, EventManager eventManager, Difficulty controlMode,
		ReplayMetaData recordInto, String specialAbility, NioReplay replayData, boolean replay,
		ReplayParticipant participant, boolean human, int skinNumber) throws IOException
	{
		this.track = track;
		this.eventManager = eventManager;
		this.replayData = replayData;
		this.bikeNode = bikeNode;
		bike = new Bike(track == null ? null : track.getCollisionStructure());
		leaning = new LeaningComponent(bike.getFrame());
		if (human)
		{
			if (controlMode == Difficulty.Arcade)
			{
				gyro = new GyroComponent(bike, leaning);
			}
			player = new PlayerComponent(input, settings);
			components.add(player);
			if (gyro != null)
			{
				components.add(gyro);
			}
		}
		components.add(leaning);
		if (replay)
		{
			replayComponent = new AbstractComponent("ReplayComponent")
			{
				@Override
				protected void componentUpdate(float tpf)
				{
					BikeGameObject.this.replayData.replay(tpf, bike);
				}
			};
			replayComponent.setPaused(true);
			components.add(replayComponent);
		}
		stepsPerRecord = Math.max(1, (int) Math.round(1 / (Bike.STEP * recordStepsPerSecond)));
		if (recordInto != null && replay && participant != null)
		{
			recordInto.addParticipant(participant.getSpecialAbility(), participant.getBikeResult(), participant.getReplayData());
		}
		else if (recordInto != null)
		{
			recording = new NioReplay((float) (stepsPerRecord * Bike.STEP));
			recordInto.addParticipant(specialAbility, bikeResult, recording);
		}
		reset();
		if (soundSystem != null)
		{
			ResourceLoader sfx = ResourceManager.getInstance().getLoader("sfx");
			URL engine = ResourceManager.findUrl("bikenoise_plus_145384", sfx.getPaths(), new String[] { "wav", "ogg" });
			if (engine != null)
			{
				this.soundSystem = soundSystem;
				soundSystem.play(name, engine, false, human ? "GamePlayerEngineVolume" : "GameOpponentEngineVolume");
			}
		}
		buildNodes(rootNode, skinNumber);
	}

	/**
	 * Puts the bike back at rest at the track's start, clears its result and starts its recording
	 * (if any) again.
	 */
	public void reset()
	{
		if (track != null)
		{
			bike.placeAt(track.getStartX());
		}
		if (gyro != null)
		{
			gyro.setAngle(0);
		}
		timeAccumulator = 0;
		physicsSteps = 0;
		crashed = false;
		bikeResult.setPassedFinishlineAtTime(-1);
		if (recording != null)
		{
			recording.clear();
			recording.record(bike);
		}
	}

	public void startReplayComponent()
	{
		replayComponent.setPaused(false);
		replayData.startReplaying();
	}

	public void update(float tpf)
	{
		if (paused)
		{
			return;
		}
		for (AbstractComponent component : components)
		{
			component.update(tpf);
		}
		if (track != null && (replayComponent == null || replayComponent.isPaused() || !replayData.isReplaying()))
		{
			timeAccumulator += Math.min(tpf, 5 * Bike.STEP);
			while (timeAccumulator >= Bike.STEP)
			{
				timeAccumulator -= Bike.STEP;
				bike.step();
				physicsSteps++;
				if (recording != null && physicsSteps % stepsPerRecord == 0)
				{
					recording.record(bike);
				}
			}
		}
		if (bike.isCrashing() && !crashed && eventManager != null)
		{
			eventManager.fireEvent("BikeCrashed", new String[][] { { "bike" }, { name } });
		}
		crashed = bike.isCrashing();
		if (soundSystem != null)
		{
			// the engine pitch follows the rear wheel's speed, from 0.7 standing to 2 at 43 m/s
			soundSystem.setPitch(name, (float) Math.min(2, 0.7 + bike.getRearWheel().getAxle().getVelocity().length() * 0.03));
		}
	}

	/** A paused bike neither moves nor runs its components. */
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	/** Lets the keys drive a human bike, or takes throttle, brake and tilt off it. */
	public void setControlEnabled(boolean enabled)
	{
		if (player != null)
		{
			player.setPaused(!enabled);
		}
	}

	/** Stops the engine sound, takes the nodes off the bike node and detaches the components. */
	public void detach()
	{
		if (soundSystem != null)
		{
			soundSystem.stop(name);
		}
		for (Node node : partNodes)
		{
			bikeNode.detachChild(node);
		}
		for (AbstractComponent component : components)
		{
			component.onDetach();
		}
	}

	public Bike getBikeParticleSystem()
	{
		return bike;
	}

	/** The bike's result in this race, which is also kept with its recorded run. */
	public BikeResult getBikeResult()
	{
		return bikeResult;
	}

	/**
	 * Makes a node per part following the physics, drawn with the skin's texture: the wheels, the
	 * frame and the rider, in that order from back to front.
	 */
	private void buildNodes(Node rootNode, int skinNumber) throws IOException
	{
		ResourceManager resources = ResourceManager.getInstance();
		Skin skin = (Skin) resources.load("skin", "skin" + skinNumber, null);
		// The texture is read again (not taken from the resource cache), so that a changed skin
		// image shows once the engine's texture cache has been cleared.
		ResourceLoader textures = resources.getLoader("texture");
		URL url = ResourceManager.findUrl(skin.getTexture(), textures.getPaths(), textures.getSuffixes());
		if (url == null)
		{
			throw new IOException("Cannot find the skin texture " + skin.getTexture());
		}
		Renderer renderer = DisplaySystem.getDisplaySystem().getRenderer();
		TextureState textureState = renderer.createTextureState();
		textureState.setTexture(TextureManager.loadTexture(url, Texture.MinificationFilter.BilinearNoMipMaps, Texture.MagnificationFilter.Bilinear));
		BlendState blend = renderer.createBlendState();
		blend.setBlendEnabled(true);
		blend.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
		blend.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
		TransformationProvider[] providers = { bike.getRearWheel(), bike.getFrontWheel(), bike.getFrame(), leaning };
		String[] parts = { "rearWheel", "frontWheel", "frame", "rider" };
		for (int i = 0; i < parts.length; i++)
		{
			float[] p = skin.getPart(parts[i]);
			Quad quad = new Quad(parts[i], p[6] - p[4], p[7] - p[5]);
			quad.setTextureCoords(new TexCoords(BufferUtils.createFloatBuffer(p[0], p[3], p[0], p[1], p[2], p[1], p[2], p[3])));
			quad.setLocalTranslation((p[4] + p[6]) / 2, (p[5] + p[7]) / 2, i * 0.01f);
			Node node = new NodeFollowingTransformationProvider(name + "_" + parts[i], new UnderBikeNode(providers[i]));
			node.attachChild(quad);
			node.setRenderState(textureState);
			node.setRenderState(blend);
			bikeNode.attachChild(node);
			partNodes.add(node);
		}
		rootNode.updateRenderState();
	}

	/**
	 * A physics body's transformation moved by the bike node's translation, since a node following
	 * a provider does not take its parent's transformation.
	 */
	private class UnderBikeNode implements TransformationProvider
	{
		private final TransformationProvider body;
		private final Vector3d translation = new Vector3d();

		UnderBikeNode(TransformationProvider body)
		{
			this.body = body;
		}

		public Vector3d getWorldTranslation()
		{
			Vector3f parent = bikeNode.getWorldTranslation();
			Vector3d t = body.getWorldTranslation();
			return translation.set(t.x + parent.x, t.y + parent.y, t.z + parent.z);
		}

		public Quaterniond getWorldRotation()
		{
			return body.getWorldRotation();
		}

		public Vector3d getWorldScale()
		{
			return body.getWorldScale();
		}
	}

	/**
	 * The human bike's keys: throttle and brake go to the bike, tilt to the gyro (arcade) or as
	 * pushes on the frame's rear and front (simulation), with the rider leaning the same way.
	 */
	private class PlayerComponent extends AbstractComponent
	{
		/** Throttle, brake, tilt back, tilt forward: held down since the last update. */
		private final boolean[] held = new boolean[4];
		private final Force rearPush;
		private final Force frontPush;

		PlayerComponent(InputHandler input, GameSettings settings)
		{
			super("PlayerComponent");
			String[] keys = { "keyThrottle", "keyBrake", "keyTiltBack", "keyTiltForward" };
			int[] defaults = { KeyInput.KEY_UP, KeyInput.KEY_DOWN, KeyInput.KEY_LEFT, KeyInput.KEY_RIGHT };
			// A control may also be bound to a mouse button ("mouseThrottle"...) and, with a gamepad in,
			// to a button of the default one ("gamepadThrottle"...); unbound, -1, is BUTTON_NONE.
			String[][] devices = { { "key", InputHandler.DEVICE_KEYBOARD }, { "mouse", InputHandler.DEVICE_MOUSE },
				{ "gamepad", JoystickInput.get().getDefaultJoystick().getName() } };
			for (int i = 0; i < keys.length * (JoystickInput.get().getJoystickCount() > 0 ? 3 : 2); i++)
			{
				final int index = i % keys.length;
				String[] device = devices[i / keys.length];
				input.addAction(new InputAction()
				{
					public void performAction(InputActionEvent event)
					{
						held[index] = true;
					}
				}, device[1], settings.getInt(keys[index].replace("key", device[0]), i < keys.length ? defaults[index] : -1), InputHandler.AXIS_NONE, true);
			}
			rearPush = new Force(bike.getFrame().getRearDamperAttachment(), new Vector3d(), TILT_FORCE);
			frontPush = new Force(bike.getFrame().getFork(), new Vector3d(), TILT_FORCE);
			if (gyro == null)
			{
				bike.getFrame().addForce(rearPush);
				bike.getFrame().addForce(frontPush);
			}
		}

		@Override
		protected void componentUpdate(float tpf)
		{
			bike.setThrottle(held[0] ? 1 : 0);
			bike.setBrake(held[1] ? 1 : 0);
			tilt((held[3] ? 1 : 0) - (held[2] ? 1 : 0));
			Arrays.fill(held, false);
		}

		/** Tilts forward (1), back (-1) or not (0). */
		private void tilt(int direction)
		{
			if (gyro != null)
			{
				gyro.addPermanentTilt(direction * TILT_RATE);
				return;
			}
			// The frame's up is its rest up turned with it; forward tilt lifts the rear.
			double a = bike.getFrame().getAngle();
			rearPush.getDirection().set(-Math.sin(a), Math.cos(a), 0).multLocal(direction);
			frontPush.getDirection().set(rearPush.getDirection()).multLocal(-1);
			leaning.setOverridingHorisontalLean(direction);
		}

		@Override
		public void setPaused(boolean paused)
		{
			super.setPaused(paused);
			if (paused)
			{
				bike.setThrottle(0);
				bike.setBrake(0);
				tilt(0);
			}
		}

		@Override
		public void onDetach()
		{
			bike.getFrame().removeForce(rearPush);
			bike.getFrame().removeForce(frontPush);
			super.onDetach();
		}
	}
}
