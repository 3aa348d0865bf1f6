/*
 * Sets up the editor's loaders under a dummy 800 by 600 display and a temporary home directory.
 * Three tests follow: a hill shaped with the brush is saved, reloaded and converted; the converter
 * skips an empty .msmtrack file; and a test ride on a track named "andover" builds its ground from
 * the editor's 601-sample track. The converter's private static convertTrack is reached through
 * reflection with a null receiver, and its output is read back as big-endian ints with
 * DataInputStream.
 */
package com.ralriren.msm.states.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jme.input.KeyInput;
import com.jme.scene.TriMesh;
import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.jmex.awt.input.AWTKeyInput;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.game.FrameRateManager;
import com.ralriren.msm.Game;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.textfield.TextField;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.loaders.SFXLoader;
import com.ralriren.msm.loaders.Track1DLoader;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.track.Track1D;
import com.ralriren.msm.utils.SystemFolderGetter;
import com.ralriren.preferences.PreferencesGameSettingsWithDefaults;
import com.ralriren.sound.TurboSoundSystem;
import com.ralriren.utils.ConvertTrackToIPhone;
import com.ralriren.utils.folders.SystemFolder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;

public class EditorStateTest
{
	private static File home;

	@BeforeClass
	public static void setUp() throws Exception
	{
		// An instance initializer sets the dummy display to 800 by 600, so screen x 400 is the
		// middle that shape maps to the track's middle.
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()
		{
			{
				width = 800;
				height = 600;
			}
		}));
		KeyInput.setProvider(AWTKeyInput.class);
		// No settings are passed to the loaders here.
		Game.initLoaders(ResourceManager.getInstance(), null);
		// Sounds are found nowhere: the ridden bike has no engine sound
		ResourceManager.getInstance().registerLoader(new SFXLoader(null));
		home = Files.createTempDirectory("editor").toFile();
		System.setProperty("user.home", home.getPath());
		SystemFolder.setFolderFactory(new SystemFolderGetter("game"));
	}

	/** A hill raised with the brush is saved, loads back equal and converts with the track converter. */
	@Test
	public void savedTrackLoadsBackEqual() throws Exception
	{
		// An editor with no game or settings; shaping and saving use neither.
		EditorState editor = new EditorState(null, null, null);
		// The screen's middle is the track's: 150 m, sample 300; the brush reaches 10 m each way
		editor.shape(400, 2, 150);
		// The two strokes at the middle leave a height of 200 at sample 300, and samples 20 away
		// on either side stay flat.
		editor.shape(400, 1, -100);
		int[] heights = editor.track.getOriginalHeightMap().getHeightMap();
		assertEquals(200, heights[300]);
		assertEquals(0, heights[280]);
		assertEquals(0, heights[320]);
		editor.save("hill");

		URL url = EditorState.trackFile("hill").toURI().toURL();
		Track1D loaded = new Track1DLoader().load(url, null);
		assertArrayEquals(heights, loaded.getOriginalHeightMap().getHeightMap());
		assertArrayEquals(editor.track.getOriginalFeatureMap().getHeightMap(), loaded.getOriginalFeatureMap().getHeightMap());
		// At half a metre per sample (150 m at sample 300), start at 10 m is sample 20 and finish
		// at 290 m is sample 580 of the 601.
		assertEquals(10, loaded.getStartX(), 0);
		assertEquals(290, loaded.getFinishX(), 0);

		Method convert = ConvertTrackToIPhone.class.getDeclaredMethod("convertTrack", String.class, URL.class, File.class);
		convert.setAccessible(true);
		convert.invoke(null, "hill", url, home);
		DataInputStream in = new DataInputStream(new FileInputStream(new File(home, "hill.itrack")));
		// The .itrack file begins with the sample count, 601. Skipping 300 ints of 4 bytes lands
		// on sample 300, the hill's top of 200.
		assertEquals(601, in.readInt());
		in.skipBytes(4 * 300);
		assertEquals(200, in.readInt());
		in.close();
	}

	/** The track converter skips a file that is no track, so a folder's other tracks still convert. */
	@Test
	public void converterSkipsAFileThatIsNoTrack() throws Exception
	{
		File bad = new File(home, "bad.msmtrack");
		bad.createNewFile();
		Method convert = ConvertTrackToIPhone.class.getDeclaredMethod("convertTrack", String.class, URL.class, File.class);
		convert.setAccessible(true);
		// The file is empty. invoke returns normally, so convertTrack threw nothing, and no
		// .itrack is written for it.
		convert.invoke(null, "bad", bad.toURI().toURL(), home);
		assertFalse(new File(home, "bad.itrack").exists());
	}

	/** Test ride of a new track saved as "andover" rides that flat track of 601 samples, not the shipped one. */
	@Test
	public void testRideRidesTheSavedTrackNamedLikeAShippedOne() throws Exception
	{
		// Its own preferences node, removed once the ride is built.
		Preferences node = Preferences.userRoot().node("editor-test");
		PreferencesGameSettingsWithDefaults settings = new PreferencesGameSettingsWithDefaults(node, "settings", "default.txt", "override.txt");
		GameState game = new GameState(settings, new FrameRateManager(settings), ResourceManager.findUrl("events/GameStateEvents.xml"),
				new TurboSoundSystem(settings));
		EditorState editor = new EditorState(game, settings, null);
		editor.setGlobalEventManager(new EventManager(ResourceManager.findUrl("events/GlobalEvents.xml")));
		((TextField)editor.getRootNode().getChild("trackNameField")).setText("andover");
		// Clicking the test-ride button with "andover" in the name field makes the game build the
		// track the editor saved under that name.
		editor.onClick((MenuButton)editor.getRootNode().getChild("editorTestrideButton"), null);
		node.removeNode();
		// The ground mesh has two vertices per sample: 2 * 601 = 1202 for the editor's track.
		assertEquals(2 * 601, ((TriMesh)game.getRootNode().getChild("ground")).getVertexCount());
	}
}
