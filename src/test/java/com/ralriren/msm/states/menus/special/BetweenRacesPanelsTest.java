/*
 * Tests ChooseTrackPanel as ChooseTrack drives it, and the demo's Upsell2 panel in
 * BetweenRacesGUIState. Once per class, it installs a dummy display and a temporary home folder
 * and registers font, division and texture loaders on the ResourceManager singleton. Before each
 * test it clears the "between-test" node, creates settings with sound off and a new profile name,
 * registers an SFX loader, marks tracks 0 to 2 of division 0 accomplished, loads
 * "arcade_divisions" and builds a 768 by 691 track panel. Listeners log into happened, and the
 * assertions compare against that list.
 */
package com.ralriren.msm.states.menus.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.DivisionDescriptorLoader;
import com.ralriren.msm.loaders.FontLoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.loaders.SFXLoader;
import com.ralriren.msm.loaders.TextureLoader;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.statemachine.ChooseTrack;
import com.ralriren.msm.utils.SystemFolderGetter;
import com.ralriren.preferences.PreferencesGameSettingsWithDefaults;
import com.ralriren.sound.TurboSoundSystem;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;
import com.ralriren.utils.folders.SystemFolder;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The track choice as ChooseTrack drives it, and the demo's upsell panels in BetweenRacesGUIState.
 */
public class BetweenRacesPanelsTest
{
	private PreferencesGameSettingsWithDefaults settings;
	private ArrayList<String> happened = new ArrayList<String>();
	private ChooseTrackPanel panel;
	private Profile profile;
	private DivisionDescriptor descriptor;

	@BeforeClass
	public static void setUpClass() throws Exception
	{
		DisplaySystem.resetSystemProvider();
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		System.setProperty("user.home", Files.createTempDirectory("betweentest").toString());
		SystemFolder.setFolderFactory(new SystemFolderGetter("test"));
		FontLoader fonts = new FontLoader();
		fonts.addPath("fonts");
		ResourceManager.getInstance().registerLoader(fonts);
		DivisionDescriptorLoader divisions = new DivisionDescriptorLoader();
		divisions.addPath("game");
		ResourceManager.getInstance().registerLoader(divisions);
		TextureLoader textures = new TextureLoader();
		textures.addPath("images");
		textures.addPath("images/gui");
		ResourceManager.getInstance().registerLoader(textures);
	}

	/** A profile with tracks 0-2 of division 0 accomplished, and its track panel. */
	@Before
	public void setUp() throws Exception
	{
		Preferences node = Preferences.userRoot().node("between-test");
		// Clearing the node drops values left by an earlier test, such as version "Demo" or
		// numUpsellsViewed.
		node.clear();
		settings = new PreferencesGameSettingsWithDefaults(node, "settings", "default.txt", "override.txt");
		settings.set("noSound", "true");
		// The nanoTime suffix gives each test a profile name different from the one before.
		settings.set("currentProfile", "between" + System.nanoTime());
		SFXLoader sfx = new SFXLoader(new TurboSoundSystem(settings));
		sfx.addPath("sounds/data");
		ResourceManager.getInstance().registerLoader(sfx);
		profile = Profile.getCurrentProfile(settings);
		for (int i = 0; i < 3; i++)
			profile.getData().getProgressData().getDivisions()[0].getTracks()[i].setAccomplished(true);
		descriptor = (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor", "arcade_divisions", null);
		panel = new ChooseTrackPanel(768, 691, new GuiHandler(), settings);
		panel.setChosenTrackListener(new ChooseTrackPanel.IChosenTrackListener()
		{
			public void chosenTrack(int divisionIndex, int trackIndex)
			{
				// Logs a choice as "chosen division/track", for example "chosen 0/3".
				happened.add("chosen " + divisionIndex + "/" + trackIndex);
			}
		});
	}

	/**
	 * Gives "open " or "shut " by the button's enabled state, then the info label text; for
	 * example "open Accomplished", "shut Locked", or "open " for an empty label.
	 */
	private String look(int track)
	{
		MenuButton button = (MenuButton) panel.getLayer("track" + track);
		return (button.isEnabled() ? "open " : "shut ") + ((Label) panel.getLayer("trackInfo" + track)).getText();
	}

	@Test
	public void accomplishedUnlockedAndLockedTracksAndOnlyUnlockedOnesCanBeChosen()
	{
		// Null lists mean no track was just accomplished or unlocked, so every track shows its
		// current state at once.
		panel.buildTrackButtons(0, descriptor, profile, null, null, ChooseTrack.ChooseTrackMode.Career);
		assertEquals(descriptor.getNumberOfTracks(0), panel.buttons.length);
		for (int i = 0; i < panel.buttons.length; i++)
			assertEquals(i < 3 ? "open Accomplished" : i == 3 ? "open " : "shut Locked", look(i));

		panel.getLayer("track3").onLeftMouseClicked(new Vector3f());
		panel.getLayer("track4").onLeftMouseClicked(new Vector3f());
		// Only the click on unlocked track 3 reaches the listener; the click on locked track 4
		// adds nothing.
		assertEquals("[chosen 0/3]", happened.toString());
	}

	@Test
	public void effectsShowTheNewLooksThenCallTheListener()
	{
		IControllerListener whenDone = new IControllerListener()
		{
			public void controllerTaskFinished(AbstractSpatialController controller)
			{
				happened.add("done " + look(2) + ", " + look(3));
			}
		};
		// As after the race that accomplished track 2 and unlocked track 3
		panel.buildTrackButtons(0, descriptor, profile, new ArrayList<Integer>(Arrays.asList(2)),
				new ArrayList<Integer>(Arrays.asList(3)), ChooseTrack.ChooseTrackMode.Career);
		assertEquals("open , shut Locked", look(2) + ", " + look(3));
		panel.startEffects(whenDone);
		// startEffects does not call the listener at once while there is something to animate.
		assertTrue(happened.isEmpty());
		for (int i = 0; i < 40; i++)
			panel.updateGeometricState(0.05f, true);
		assertEquals("[done open Accomplished, open ]", happened.toString());

		// Nothing left to animate: the listener is called at once.
		panel.startEffects(whenDone);
		// A second call finds nothing to animate, so the listener runs immediately, giving two
		// entries.
		assertEquals(2, happened.size());
	}

	@Test
	public void demoHoldsUpsell2WhichReachesItsBuyScreen()
	{
		// The demo version with no upsells viewed yet is what brings up Upsell2 in this state.
		settings.set("version", "Demo");
		settings.set("numUpsellsViewed", "0");
		BetweenRacesGUIState state = new BetweenRacesGUIState("BetweenRacesGUIState", settings, null);
		EventManager em = new EventManager(ResourceManager.findUrl("events/GlobalEvents.xml"));
		em.registerListener("ButtonPressed", new IEventListener()
		{
			public void handleEvent(ReceivedEvent event)
			{
				// Records the "name" argument of every ButtonPressed event, for example
				// "purchaseButton".
				happened.add(event.getArgumentValue("name"));
			}
		});
		state.setGlobalEventManager(em);
		state.setActive(true);
		em.fireEvent("SwitchMenu", new String[][] { { "menu", "noTransition" }, { "Upsell2", "true" } });
		Upsell2Panel upsell = (Upsell2Panel) state.getCurrentMenu();
		// Runs up to 400 updates of 0.05 s, that is 20 s, stopping as soon as the purchase button
		// appears.
		for (int i = 0; i < 400 && upsell.getLayer("purchaseButton") == null; i++)
			state.update(0.05f);
		MenuButton purchase = (MenuButton) upsell.getLayer("purchaseButton");
		// The buy screen gives focus to its purchase button, and a click fires ButtonPressed with
		// that name.
		assertSame(purchase, state.getGui().getFocusedWidget());
		purchase.onLeftMouseClicked(new Vector3f());
		assertEquals("[purchaseButton]", happened.toString());
	}

	/**
	 * Upsell2 left (as by Escape) while the text of a segment fades out, or on the buy screen: the
	 * next run of that segment shows its text, and starts without the buy screen.
	 */
	@Test
	public void upsell2SegmentRunAgainAfterItsTextWasLeftFadingOutShowsIt()
	{
		// The view, when it is left, the view that runs the segment again, when it is looked at
		Object[][] runs = { { 3, 19.2f, 7, 16f, "You will escape the worries of the real world" },
				{ 2, 8.1f, 8, 6f, "52 tracks" }, { 1, 12.4f, 5, 9f, "You will learn many difficult moves" },
				// Left on the buy screen
				{ 3, 21f, 7, 16f, "You will escape the worries of the real world" } };
		// Each row gives numUpsellsViewed and run time in seconds for the first view, the same for
		// the second view, and a text to find. For example, {2, 8.1f, 8, 6f, "52 tracks"} runs
		// view 2 for 8.1 s, leaves it, runs view 8 for 6 s, then looks for "52 tracks".
		for (Object[] run : runs)
		{
			Upsell2Panel upsell = new Upsell2Panel(768, 691, new GuiHandler(), settings);
			ArrayList<String> shown = new ArrayList<String>();
			// i takes the values 0 and 2, picking the first and second view of the row.
			for (int i = 0; i < 4; i += 2)
			{
				settings.set("numUpsellsViewed", "" + run[i]);
				upsell.onActivate();
				// The buy screen that was up when the panel was left is gone
				assertNull(upsell.getLayer("purchaseButton"));
				// The panel advances in 0.05 s steps until the row's time is reached, for example
				// about 162 steps for 8.1 s.
				for (float t = 0; t < (Float) run[i + 1]; t += 0.05f)
					upsell.updateGeometricState(0.05f, true);
				upsell.onDeactivate();
			}
			// After the second view, the texts of all its labels are gathered, and one must be the
			// row's text.
			for (IWidget layer : upsell.getLayers())
				if (layer instanceof Label)
					shown.add(((Label) layer).getText());
			assertTrue(run[4] + " in " + shown, shown.contains(run[4]));
		}
	}
}
