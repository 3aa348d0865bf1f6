/*
 * Checks how PreferencesGameSettingsWithDefaults layers three sources: values stored in a
 * Preferences node, a defaults resource and an override resource, both found under a resource
 * folder. The test seeds the node, builds the settings, and reads keys the node lacks, keys the
 * override replaces and a key none of them hold. It then writes values and builds a second
 * instance on the same node to check which writes outlive it.
 */
package com.ralriren.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class PreferencesGameSettingsWithDefaultsTest
{
	/**
	 * A fresh node under the user root; removeNode deletes it after each test so seeded values
	 * never leak into the next run.
	 */
	private final Preferences node = Preferences.userRoot().node("core-settings-test");

	@After
	public void removeNode() throws Exception
	{
		node.removeNode();
	}

	@Test
	public void defaultsFillInOverridesWinAndSetValuesSurvive()
	{
		node.putBoolean("GameFullscreen", true);
		node.putInt("GameFrequency", 50);
		PreferencesGameSettingsWithDefaults settings = new PreferencesGameSettingsWithDefaults(node, "settings", "default.txt", "test_override.txt");
		assertEquals(800, settings.getWidth());
		assertEquals(600, settings.getInt("GameHeight", -1));
		assertEquals(200, settings.getInt("keyThrottle", -1));
		// The node holds true, yet false comes back, so the override resource beats a stored
		// value.
		assertEquals(false, settings.isFullscreen());
		assertEquals(75, settings.getFrequency());
		// A key absent from every source yields the caller's fallback, here null.
		assertEquals(null, settings.get("timeOfFirstRun", null));

		settings.setWidth(1024);
		settings.set("timeOfFirstRun", "2009-5-01 12:00");
		settings.setFrequency(85);
		// The folder is given with a trailing slash here and without one above, and both must
		// resolve the same resources.
		PreferencesGameSettingsWithDefaults again = new PreferencesGameSettingsWithDefaults(node, "settings/", "default.txt", "test_override.txt");
		assertEquals(1024, again.getWidth());
		assertEquals("2009-5-01 12:00", again.get("timeOfFirstRun", null));
		// Frequency was set to 85, but the override still answers 75, so an override beats even a
		// value written through the setter.
		assertEquals(75, again.getFrequency());
		assertTrue(again.toString(), again.toString().contains("GameWidth=1024\n"));
	}
}
