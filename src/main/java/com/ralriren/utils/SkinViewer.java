/*
 * Shows a bike playing back a recorded run in front of a sky image, using jME's SimpleGame loop.
 * simpleInitGame sets up settings, sound, resource loaders, the background quad and the replay,
 * then builds the bike. simpleUpdate steps the bike every frame and keeps it centred. It rebuilds
 * sky and bike whenever skin1.png in the user content folder gets a newer modification time.
 * lastModified links the two methods.
 */
package com.ralriren.utils;

import com.jme.app.SimpleGame;
import com.jme.image.Texture;
import com.jme.input.InputHandler;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.CullState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.system.PropertiesGameSettings;
import com.jme.util.TextureManager;
import com.ralriren.msm.gameobjects.BikeGameObject;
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
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.replay.ReplayAI;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.replay.ReplayParticipant;
import com.ralriren.msm.utils.SystemFolderGetter;
import com.ralriren.preferences.PreferencesGameSettingsWithDefaults;
import com.ralriren.replay.nioreplay.NioReplay;
import com.ralriren.sound.TurboSoundSystem;
import com.ralriren.utils.folders.SystemFolder;
import com.ralriren.utils.math.Vector3d;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.prefs.Preferences;

import org.lwjgl.input.Mouse;

import paulscode.sound.Library;
import paulscode.sound.SoundSystemConfig;
import paulscode.sound.SoundSystemException;
import paulscode.sound.codecs.CodecJOrbis;
import paulscode.sound.codecs.CodecWav;

public class SkinViewer extends SimpleGame
{
	public static void main(String[] args)
	{
	    		
		SkinViewer app = new SkinViewer();

		app.setConfigShowMode(ConfigShowMode.NeverShow);
		app.getAttributes();
		// Saves display properties of 640x480, 32-bit depth, 60 Hz, windowed, with the LWJGL
		// renderer, before start reads them.
		((PropertiesGameSettings) app.settings).save(640, 480, 32, 60, false, "LWJGL");
		app.start();
	}


	private long lastModified;



	@Override
	protected void simpleUpdate()
	{	
		float fixedTpf = 0.016667f;

		bikeGameObject.update(tpf);

		Vector3d centerOfMass = new Vector3d();
		bikeGameObject.getBikeParticleSystem().getFrame().getCenterOfMass(centerOfMass);

		// Shifting the node opposite the center of mass keeps the bike near the view centre, with
		// vertical tracking damped to 0.7. For example, a center of mass at y 2 puts the node at
		// -1.4, leaving the bike 0.6 above centre.
		bikeNode.setLocalTranslation((float)-centerOfMass.x, (float) -centerOfMass.y * 0.7f, 0);
		
		
		// reload when the skin file has been changed on disk
		long skinModified = new File(SystemFolder.getUserCreatedContentFolder(null), "skin1.png").lastModified();
		
		// File.lastModified gives 0 for a missing file, so a reload happens only once skin1.png
		// exists with a time later than the one recorded.
		if (skinModified > lastModified)
		{
			lastModified = skinModified;
			
			
			// The texture cache is emptied first so the rebuilt bike reads its skin from disk
			// again.
			TextureManager.doTextureCleanup();
			TextureManager.clearCache();
			loadSky();
			loadBikeGameObject(replay);
			bikeNode.updateRenderState();			
		}
		
		
		super.simpleUpdate();
		frame++;
	}

	@Override
	protected void simpleRender()
	{
		super.simpleRender();
	}

	int frame = 0;


	private BikeGameObject bikeGameObject;
	private Node bikeNode;
	private URL skyURL;
	private Quad screenQuad;
	private URL skinURL;
	private ReplayMetaData replay;
	private ReplayAI replayAI;



	/**
	 * The folder factory and settings are set before ResourceManager.getInstance and the loaders.
	 * screenQuad and skyURL are created before loadSky uses them.
	 */
	@SuppressWarnings("null")
	@Override
	protected void simpleInitGame()
	{
		PreferencesGameSettingsWithDefaults settings = new PreferencesGameSettingsWithDefaults(
				Preferences.userRoot().node("Mad Skills Motocross"),
				"settings/", "default.txt", "override.txt");
		
		try
		{
			SoundSystemConfig.addLibrary(Library.class);
			SoundSystemConfig.setCodec("wav", CodecWav.class);
			SoundSystemConfig.setCodec("ogg", CodecJOrbis.class);
		}
		catch (SoundSystemException e)
		{
			e.printStackTrace();
		}

		TurboSoundSystem soundSystem = new TurboSoundSystem();
		SystemFolder.setFolderFactory(new SystemFolderGetter("Mad Skills Motocross"));
		SystemFolder.setCreateFolders(true);

		// Skin changes are picked up by the modification check in simpleUpdate, not by the
		// resource manager.
		ResourceManager.setSettings(settings);
		ResourceManager resourceManager = ResourceManager.getInstance();
		resourceManager.setReloadEnabled(false);

		SoundSystemConfig.setSoundFilesPackage("sounds/data/");

		PropertiesLoader resource = new PropertiesLoader();
		resource.addPath("game/");
		resourceManager.registerLoader(resource);

		TrackLoader trackResource = new TrackLoader();
		trackResource.addPath("tracks/");
		trackResource.addSuffix(".txt");
		resourceManager.registerLoader(trackResource);
		
		Track1DLoader track1DLoader = new Track1DLoader();
		track1DLoader.addPath("tracks/");
		track1DLoader.addSuffix(".msmtrack");
		resourceManager.registerLoader(track1DLoader);
		
		TextureLoader textureRes = new TextureLoader();
		// This is the same folder simpleUpdate watches for skin1.png.
		textureRes.addPath(SystemFolder.getUserCreatedContentFolder(null));
		resourceManager.registerLoader(textureRes);
		
		ImageLoader imgRes = new ImageLoader();
		imgRes.addPath("textures");
		imgRes.addPath("images");
		imgRes.addPath("images/gui");
		resourceManager.registerLoader(imgRes);

		FontLoader fontRes = new FontLoader();
		fontRes.addPath("fonts");		
		resourceManager.registerLoader(fontRes);

		MusicLoader musicRes = new MusicLoader();
		musicRes.addPath("sounds/music");
		musicRes.addPath("sounds/data");
		resourceManager.registerLoader(musicRes);

		SkinLoader skinRes = new SkinLoader();
		skinRes.addPath("skins");
		resourceManager.registerLoader(skinRes);

		ParallaxLoader parallaxRes = new ParallaxLoader();
		parallaxRes.addPath("environments/backgrounds");
		resourceManager.registerLoader(parallaxRes);		

		MaterialLoader materialRes = new MaterialLoader();
		materialRes.addPath("environments/materials");
		resourceManager.registerLoader(materialRes);

		ReplayAILoader replayAIRes = new ReplayAILoader();
		replayAIRes.addPath("tracks/replays");		
		resourceManager.registerLoader(replayAIRes);		

		DivisionDescriptorLoader ddLoader = new DivisionDescriptorLoader();
		ddLoader.addPath("game");
		resourceManager.registerLoader(ddLoader);

		CompositeSFXLoader csfxLoader = new CompositeSFXLoader(soundSystem);
		csfxLoader.addPath("sounds/sfx");
		resourceManager.registerLoader(csfxLoader);

		SFXLoader sfxLoader = new SFXLoader(soundSystem);
		sfxLoader.addPath("sounds/data");
		sfxLoader.addPath("sounds/sfx");
		resourceManager.registerLoader(sfxLoader);

		TextureManager.COMPRESS_BY_DEFAULT	= false;

		CullState cs = display.getRenderer().createCullState();		
		cs.setCullFace(CullState.Face.None);
		cs.setEnabled(true);
		rootNode.setRenderState(cs);
		rootNode.setCullHint(Spatial.CullHint.Never);
		rootNode.setLightCombineMode(Spatial.LightCombineMode.Off);

		screenQuad = new Quad("background", 640, 480);
		System.out.println(SkinViewer.class.getClassLoader().getResource("."));

		skyURL = SkinViewer.class.getClassLoader().getResource("sky1_tiki_1024_RGB.jpg");
		
		File skinFile = new File(SystemFolder.getUserCreatedContentFolder(null), "skin1.png");
		// Recording the current time here means the first simpleUpdate sees no change and does not
		// reload.
		lastModified = skinFile.lastModified();
		
		loadSky();

		rootNode.attachChild(screenQuad);

		lightState.detachAll();
		lightState.setEnabled(true);


		replay = null;

		try
		{
			// Wraps the loaded replayAI's special ability, result and replay data as the only
			// participant, which loadBikeGameObject reads at index 0.
			replayAI = (ReplayAI)ResourceManager.getInstance().load("replayAI", "sweet music",	null);
			replay = new ReplayMetaData(null, null);
			replay.addParticipant(replayAI.getSpecialAbility(),	replayAI.getBikeResult(), replayAI.getReplayData());
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			replay = null;
		}

		loadBikeGameObject(replay);
		cameraParallel();
		float ratio = (float)display.getWidth() / display.getHeight();

		// Gives a parallel view 20 units tall and 20 times the aspect ratio wide, e.g. ±13.3 by
		// ±10 at 640x480, with near -100 and far 1000.
		cam.setFrustum(-100f, 1000f, -10f * ratio, 10f*ratio, -10f, 10f);


		cam.update();		

		rootNode.updateGeometricState(0.0f,	true);
		rootNode.updateRenderState();

		Mouse.setGrabbed(false);

		input = new InputHandler();
	}


	/**
	 * Builds a fresh bike for the first participant under a new bikeNode. The previous node is
	 * detached first, so a reload replaces the bike instead of adding a second one. The replay
	 * component is started and stepped once. The listener restarts the replay data whenever it
	 * ends, so playback loops.
	 */
	private void loadBikeGameObject(ReplayMetaData replayMetaData)
	{
		ReplayParticipant participant = replayMetaData.getParticipants()[0];
		String specialAbility = participant.getSpecialAbility();
		NioReplay replayData = participant.getReplayData();

		if (bikeNode != null)
		{
			rootNode.detachChild(bikeNode);
		}

		bikeNode = new Node("bikenode");		
		rootNode.attachChild(bikeNode);		

		// create the game object
		bikeGameObject = new BikeGameObject("BikeGameObject");		
		try	{
			bikeGameObject.init(30, null, bikeNode, null, rootNode, null,
					null, null, Difficulty.Simulation, null, specialAbility, replayData, true, participant, false, 1);
		} catch (IOException e) {			
			e.printStackTrace();
		}

		bikeGameObject.startReplayComponent();
		bikeGameObject.update(0.0167777f);

		// loop the replay
		replayData.setReplayDoneListener(new Runnable()
		{
			public void run()
			{
				System.out.println("restarting replay");
				replayData.startReplaying();				
			}			
		});

		rootNode.updateGeometricState(0.0f, true);
		rootNode.updateRenderState();

	}


	/**
	 * Puts the skyURL texture on screenQuad; a reload replaces the previous texture state. Scale
	 * 0.1 shrinks the 640x480 quad to 64 by 48 units, placed at z -100. Any exception is printed
	 * rather than thrown.
	 */
	private void loadSky()
	{
		try {
			Texture skyTexture = TextureManager.loadTexture(skyURL);
			TextureState skyTextureState = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
			skyTextureState.setTexture(skyTexture);
			skyTextureState.setEnabled(true);
			screenQuad.setRenderState(skyTextureState);

			screenQuad.setLocalScale(0.1f);
			screenQuad.setLocalTranslation(0, 0, -100);

			screenQuad.updateRenderState();
		} catch (Exception e) 
		{    			
			e.printStackTrace();
		}

	}
}
