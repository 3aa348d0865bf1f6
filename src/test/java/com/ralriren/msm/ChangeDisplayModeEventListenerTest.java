/*
 * Checks that a requested display mode sets the ChangingDisplayMode flag while the change is
 * pending. It then checks that a repeated request followed by more than CONFIRM_SECONDS of updates
 * leaves 1024 as both the current and the safe width, with the flag cleared. Settings live on a
 * throwaway preferences node removed after the test.
 */
package com.ralriren.msm;

import static org.junit.Assert.assertEquals;

import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.game.TurboJMEGame;
import com.ralriren.preferences.PreferencesGameSettingsWithDefaults;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class ChangeDisplayModeEventListenerTest
{
	private final Preferences node = Preferences.userRoot().node("shell-display-test");
	
	@After
	public void removeNode() throws Exception
	{
		node.removeNode();
	}
	
	@Test
	public void keepsAConfirmedMode()
	{
		// Other test classes in the same JVM may have set a provider
		DisplaySystem.resetSystemProvider();
		// The dummy provider lets the game be built without a real display.
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		PreferencesGameSettingsWithDefaults settings = new PreferencesGameSettingsWithDefaults(node, "settings", "default.txt", "override.txt");
		TurboJMEGame game = new TurboJMEGame("Test game", TurboJMEGame.GameType.GRAPHICAL, settings, null, null, "", "");
		EventManager em = new EventManager(getClass().getClassLoader().getResource("events/GlobalEvents.xml"));
		ChangeDisplayModeEventListener listener = new ChangeDisplayModeEventListener(em, game);
		em.registerListener("ChangeDisplayMode", listener);
		// Argument names sit in the first row and values in the second, paired by position.
		String[][] mode1024 = { { "width", "height", "depth", "frequency", "fullscreen" }, { "1024", "768", "32", "60", "false" } };
		
		em.fireEvent("ChangeDisplayMode", mode1024);
		// The flag is checked only after an update tick has run on the listener.
		listener.update(0.1f);
		assertEquals(true, settings.getBoolean("ChangingDisplayMode", false));
		em.fireEvent("ChangeDisplayMode", mode1024);
		listener.update(0.1f);
		// A single tick one second longer than CONFIRM_SECONDS carries the timer past the
		// confirmation period.
		listener.update(ChangeDisplayModeEventListener.CONFIRM_SECONDS + 1);
		assertEquals(1024, settings.getWidth());
		// SafeGameWidth receives the kept mode as well as the current width.
		assertEquals(1024, settings.getInt("SafeGameWidth", 0));
		assertEquals(false, settings.getBoolean("ChangingDisplayMode", true));
	}
}
