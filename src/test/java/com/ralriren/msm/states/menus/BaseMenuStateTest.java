/*
 * Tests BaseMenuState with a small two-panel menu. A dummy 800 by 600 display and the fonts are
 * set up once for the class. Each test then gets a fresh state whose initGUI builds "Main" (Play
 * and Quit) and "Options", wires a global event manager from events/GlobalEvents.xml, and
 * activates the state. The tests drive the state through GuiHandler mouse and key calls and
 * through SwitchMenu and PreviousMenu events, then check which panel is current, which is
 * attached, and where it sits.
 */
package com.ralriren.msm.states.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jme.input.KeyInput;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;
import com.jme.system.PreferencesGameSettings;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.FontLoader;
import com.ralriren.msm.loaders.ResourceManager;

import java.util.ArrayList;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BaseMenuStateTest
{
	/**
	 * These fields are assigned from inside initGUI, not in setUp itself, so tests read them only
	 * after setUp has activated the state.
	 */
	private BaseMenuPanel main;
	private BaseMenuPanel options;
	private MenuButton play;
	private MenuButton quit;
	/**
	 * Holds the names of clicked buttons in click order; tests compare its toString form, for
	 * example "[playButton]".
	 */
	private ArrayList<String> clicked = new ArrayList<String>();
	private BaseMenuState state;
	private GuiHandler gui;

	/** A dummy display of 800 by 600 and the fonts. */
	@BeforeClass
	public static void setUpDisplay()
	{
		// The dummy provider is installed after a reset, so it is the one in use even if another
		// test class in the same JVM set a provider first.
		DisplaySystem.resetSystemProvider();
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()
		{
			{
				// The instance initializer sets the dummy display's size; later checks rest on it,
				// such as Main centred at x 400 on an 800-wide screen.
				width = 800;
				height = 600;
			}
		}));
		FontLoader fonts = new FontLoader();
		fonts.addPath("fonts");
		// Registering with the ResourceManager singleton makes the fonts under "fonts" loadable by
		// the panels and buttons built later.
		ResourceManager.getInstance().registerLoader(fonts);
	}

	/** "Main" holds Play and Quit; Play opens "Options". */
	@Before
	public void setUp()
	{
		state = new BaseMenuState("TestMenuState", null, null)
		{
			@Override
			protected void initGUI()
			{
				// "Main" is named as the menu to switch to once the state is ready, so it is
				// current before any test acts.
				setMenuToSwitchToWhenReady("Main");
				main = new BaseMenuPanel("Main", 400, 300, getGui(), getSettings()) {};
				play = new MenuButton("playButton", "Play", 200, 50, main.textSize);
				quit = new MenuButton("exitButton", "Quit", 200, 50, main.textSize);
				main.addWidget(play, new Vector2f(.5f, .5f), true, true);
				main.addWidget(quit, new Vector2f(.5f, .5f), true, true);
				play.addListener(new IButtonClickedListener()
				{
					public void onClick(MenuButton button, Vector3f clickPos)
					{
						clicked.add(button.getName());
						// The argument arrays hold names in the first row and values in the
						// second, so this asks for menu = Options.
						main.getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { "Options" } });
					}
				});
				addMenu(main);
				options = new BaseMenuPanel("Options", 400, 300, getGui(), getSettings()) {};
				addMenu(options);
			}
		};
		state.setGlobalEventManager(new EventManager(getClass().getClassLoader().getResource("events/GlobalEvents.xml")));
		state.setActive(true);
		gui = state.getGui();
	}

	@Test
	public void columnLaysButtonsOutInsidePanelAndClickCallsListener()
	{
		// The layout has the panels' 400 by 300 size and is centred on the origin, so placed
		// widgets should fall within ±200 by ±150.
		ColumnLayout layout = new ColumnLayout(new Vector2f(), 400, 300, 0.024f, 0.25f);
		layout.add(play);
		// A null entry sits between the buttons; the assertion below requires play to be more than
		// a button height above quit.
		layout.add(null);
		layout.add(quit);
		layout.doLayout();
		for (MenuButton button : new MenuButton[] { play, quit })
		{
			Vector3f at = button.getLocalTranslation();
			// A box fits when its centre offset plus half its size stays inside half the layout;
			// for example, x 0 with width 200 gives 100, which is at most 200.
			assertTrue(Math.abs(at.x) + button.getWidth() / 2 <= 200 && Math.abs(at.y) + button.getHeight() / 2 <= 150);
		}
		assertTrue(play.getLocalTranslation().y > quit.getLocalTranslation().y + play.getHeight());
		// The state is updated once before the world translation is read, and the click below is
		// aimed at that translation.
		state.update(0.02f);

		Vector3f at = play.getWorldTranslation();
		// Button 0 is pressed and released at play's world position. The listener records
		// "playButton" and fires SwitchMenu to Options.
		gui.onButton(0, true, (int)at.x, (int)at.y);
		gui.onButton(0, false, (int)at.x, (int)at.y);
		assertEquals("[playButton]", clicked.toString());
		assertSame(options, state.getCurrentMenu());
		// The new current menu must also be attached under the GUI's node, not only recorded as
		// current.
		assertSame(gui.getNode(), options.getParent());
	}

	@Test
	public void previousMenuReturnsAfterSwitchMenu()
	{
		// With noTransition set to "true" the switch happens at once, which is why main is already
		// detached on the next line.
		state.getGlobalEventManager().fireEvent("SwitchMenu", new String[][] { { "menu", "noTransition" }, { "Options", "true" } });
		assertSame(options, state.getCurrentMenu());
		assertNull(main.getParent());

		// PreviousMenu makes main current again at once, while Options leaves over time.
		state.getGlobalEventManager().fireEvent("PreviousMenu");
		assertSame(main, state.getCurrentMenu());
		// The options panel slides out and is taken off the screen when it has left.
		for (int i = 0; i < 150; i++)
		{
			// 150 updates of 0.02 s give the slide-out three seconds of game time.
			state.update(0.02f);
		}
		assertNull(options.getParent());
		// 400 is the centre of the 800-wide dummy display.
		assertEquals(400, main.getWorldTranslation().x, 0.5f);
	}

	@Test
	public void mainMenuFocusMovesDownItsColumnAndWraps() throws Exception
	{
		// The panel's settings use a separate Preferences node, which is removed at the end of the
		// test.
		Preferences node = Preferences.userRoot().node("gui-main-menu-test");
		MainMenuPanel panel = new MainMenuPanel(400, 300, gui, new PreferencesGameSettings(node));
		gui.addWidget(panel, new Vector2f(.5f, .5f), true, true);
		// Activation puts focus on the first button of the column.
		panel.onActivate();
		assertEquals("playButton", gui.getFocusedWidget().getName());
		// Four KEY_DOWN presses visit the other three buttons and wrap back to play. The KEY_UP
		// below wraps from play to exitButton.
		for (String name : new String[] { "optionsButton", "editorButton", "exitButton", "playButton" })
		{
			gui.onKey((char)0, KeyInput.KEY_DOWN, true);
			assertEquals(name, gui.getFocusedWidget().getName());
		}
		gui.onKey((char)0, KeyInput.KEY_UP, true);
		assertEquals("exitButton", gui.getFocusedWidget().getName());
		// Focus is checked on the buttons too: the newly focused one reports focused, and play no
		// longer does.
		assertTrue(((MenuButton)gui.getFocusedWidget()).isFocused() && !((MenuButton)panel.getLayer("playButton")).isFocused());
		node.removeNode();
	}

	@Test
	public void nameFieldRefusesInvalidCharactersAndStopsAtItsLength()
	{
		// No settings are passed, so the panel is built with null settings.
		RenameProfileMenuPanel panel = new RenameProfileMenuPanel(400, 300, gui, null);
		gui.focusWidget(panel.nameField);
		gui.onKey('A', KeyInput.KEY_A, true);
		// '#' is refused while 'A' and 'b' are kept, giving "Ab".
		gui.onKey('#', KeyInput.KEY_3, true);
		gui.onKey('b', KeyInput.KEY_B, true);
		assertEquals("Ab", panel.nameField.getText());
		for (int i = 0; i < 20; i++)
		{
			gui.onKey('x', KeyInput.KEY_X, true);
		}
		// The field stops at 16 characters: "Ab" plus 14 of the 20 x's, with the other six presses
		// dropped.
		assertEquals("Abxxxxxxxxxxxxxx", panel.nameField.getText());
	}
}
