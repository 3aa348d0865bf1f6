/*
 * Attaches a GameState whose setPaused only logs its argument, plus three plain BasicGameStates,
 * to a fresh GameStateManager. It registers one StateEventListener for seven events on the global
 * event manager. After each fired event the test compares the names of the active children. It
 * covers switching, undoing, pause-activating and unpausing, and two events that must throw
 * MsmGameStateException.
 */
package com.ralriren.msm.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jme.system.DisplaySystem;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.system.dummy.DummySystemProvider;
import com.jmex.game.state.BasicGameState;
import com.jmex.game.state.GameStateManager;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.states.game.GameState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StateEventListenerTest
{
	private final GameStateManager gsm = GameStateManager.create();
	private final EventManager em = new EventManager(getClass().getClassLoader().getResource("events/GlobalEvents.xml"));
	
	private void fire(String event, String stateName)
	{
		// The event's parameters as names in the first row and values in the second; here only
		// stateName.
		em.fireEvent(event, new String[][] { { "stateName" }, { stateName } });
	}
	
	private String active()
	{
		String names = "";
		// Names in the order getChildren returns the children, space-separated, so the expected
		// strings follow the attach order, not the order of activation.
		for (com.jmex.game.state.GameState state : gsm.getChildren())
		{
			if (state.isActive()) names += state.getName() + " ";
		}
		return names.trim();
	}
	
	@Test
	public void switchesPausesAndRestoresStates()
	{
		// Other test classes in the same JVM may have set a provider
		DisplaySystem.resetSystemProvider();
		DisplaySystem.setSystemProvider(new DummySystemProvider(new DummyDisplaySystem()));
		final List<Boolean> racePaused = new ArrayList<Boolean>();
		// Overriding setPaused records each pause and unpause the listener asks of the race
		// without touching the real state.
		gsm.attachChild(new GameState(null, null, ResourceManager.findUrl("events/GameStateEvents.xml"), null)
		{
			public void setPaused(boolean paused)
			{
				racePaused.add(paused);
			}
		});
		for (String name : new String[] { "MenuState", "CreditsGameState", "GlobalGameState" })
		{
			gsm.attachChild(new BasicGameState(name));
		}
		gsm.deactivateAllChildren();
		StateEventListener listener = new StateEventListener(gsm);
		for (String event : new String[] { "SwitchState", "ActivateState", "DeactivateState", "UndoStateChange", "PauseActivateState", "DeactivateUnpauseState", "PauseState" })
		{
			em.registerListener(event, listener);
		}
		fire("ActivateState", "GlobalGameState");
		// SwitchState swaps the active screen (MenuState, then CreditsGameState) while
		// GlobalGameState stays active.
		fire("SwitchState", "MenuState");
		assertEquals("MenuState GlobalGameState", active());
		fire("SwitchState", "CreditsGameState");
		assertEquals("CreditsGameState GlobalGameState", active());
		fire("DeactivateState", "GlobalGameState");
		// Undoing the switch to credits brings MenuState back. GlobalGameState was deactivated
		// just before and returns only when its own change is undone.
		fire("UndoStateChange", "CreditsGameState");
		assertEquals("MenuState", active());
		fire("UndoStateChange", "GlobalGameState");
		assertEquals("MenuState GlobalGameState", active());
		fire("SwitchState", "CreditsGameState");
		assertEquals("CreditsGameState GlobalGameState", active());
		
		fire("ActivateState", "Game");
		// Pause-activating MenuState keeps the game and the other states active as well.
		fire("PauseActivateState", "MenuState");
		assertEquals("Game MenuState CreditsGameState GlobalGameState", active());
		fire("DeactivateUnpauseState", "MenuState");
		fire("PauseActivateState", "MenuState");
		fire("UndoStateChange", "MenuState");
		// Each PauseActivateState pauses the race (true), and both DeactivateUnpauseState and
		// undoing a pause-activate unpause it (false).
		assertEquals("[true, false, true, false]", racePaused.toString());
		// Undoing the pause-activate also deactivates MenuState again, leaving credits as the
		// active screen.
		assertEquals("Game CreditsGameState GlobalGameState", active());
		
		// An unknown state name and PauseState on MenuState must each throw; fail runs only if the
		// event returns normally.
		for (String[] wrong : new String[][] { { "ActivateState", "NoSuchState" }, { "PauseState", "MenuState" } })
		{
			try
			{
				fire(wrong[0], wrong[1]);
				fail(wrong[0]);
			}
			catch (MsmGameStateException e)
			{
			}
		}
	}
}
