/*
 * Checks that GlobalGameState.update adds each elapsed time it gets to the "time" setting.
 * Starting from 50, updates of 6 and 4.5 seconds must leave 60.5, read back from the setting's
 * string. After each test the preferences node is removed, so the next run starts again from the
 * written value.
 */
package com.ralriren.msm.states;

import static org.junit.Assert.assertEquals;

import com.jme.input.KeyInput;
import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.preferences.PreferencesGameSettingsWithDefaults;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class GlobalGameStateTest
{
	/**
	 * A preferences node of its own, removed after each test so the "time" value does not carry
	 * into the next run.
	 */
	private final Preferences node = Preferences.userRoot().node("shell-global-test");
	
	@After
	public void removeNode() throws Exception
	{
		node.removeNode();
	}
	
	@Test
	public void addsPlayedTimeToTheTimeSetting()
	{
		// Other test classes in the same JVM may have set a provider
		DisplaySystem.resetSystemProvider();
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		KeyInput.setProvider(KeyInput.INPUT_AWT);
		PreferencesGameSettingsWithDefaults settings = new PreferencesGameSettingsWithDefaults(node, "settings", "default.txt", "override.txt");
		settings.set("time", "50");
		GlobalGameState global = new GlobalGameState(new EventManager(getClass().getClassLoader().getResource("events/GlobalEvents.xml")), KeyInput.KEY_F11, settings);
		global.update(6);
		global.update(4.5f);
		// The setting is stored as text and parsed back; 50 + 6 + 4.5 = 60.5.
		assertEquals(60.5, Double.parseDouble(settings.get("time", "0")), 1e-6);
	}
}
