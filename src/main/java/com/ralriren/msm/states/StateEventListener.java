package com.ralriren.msm.states;

import com.jmex.game.state.GameState;
import com.jmex.game.state.GameStateManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Changes the states of the GameStateManager as the events ask, each naming a state in "stateName":
 * ActivateState, DeactivateState; SwitchState deactivates the state the previous SwitchState
 * activated and activates the named one; PauseState and UnpauseState pause the named race
 * (com.ralriren.msm.states.game.GameState, the one state that pauses); PauseActivateState pauses
 * the running races and activates the named state, DeactivateUnpauseState deactivates it and
 * unpauses them; UndoStateChange puts the states the last change naming that state changed back
 * as they were.
 */
public class StateEventListener implements IEventListener
{
	private final GameStateManager gsm;
	private String switchedTo;
	private final Set<GameState> paused = new HashSet<GameState>();
	/** The changes, the latest first */
	private final LinkedList<Change> changes = new LinkedList<Change>();
	
	private static class Change
	{
		String stateName;
		/** For a SwitchState, the state switched to before it */
		String switchedFrom;
		boolean isSwitch;
		/** Each changed state's activity and pause before the change */
		Map<GameState, boolean[]> before;
	}
	
	public StateEventListener(GameStateManager gsm)
	{
		this.gsm = gsm;
	}
	
	public void handleEvent(ReceivedEvent event)
	{
		String name = event.getArgumentValue("stateName");
		GameState state = gsm.getChild(name);
		if (state == null) throw new MsmGameStateException("No state named " + name);
		if (event.is("UndoStateChange"))
		{
			undo(name);
			return;
		}
		Change change = new Change();
		change.stateName = name;
		change.switchedFrom = switchedTo;
		change.isSwitch = event.is("SwitchState");
		change.before = getStates();
		if (event.is("ActivateState"))
			state.setActive(true);
		else if (event.is("DeactivateState"))
			state.setActive(false);
		else if (event.is("SwitchState"))
		{
			if (switchedTo != null) gsm.getChild(switchedTo).setActive(false);
			state.setActive(true);
			switchedTo = name;
		}
		else if (event.is("PauseState") || event.is("UnpauseState"))
		{
			if (!(state instanceof com.ralriren.msm.states.game.GameState))
				throw new MsmGameStateException("State " + name + " cannot pause");
			setPaused(state, event.is("PauseState"));
		}
		else if (event.is("PauseActivateState") || event.is("DeactivateUnpauseState"))
		{
			boolean pause = event.is("PauseActivateState");
			for (GameState child : gsm.getChildren())
			{
				if (child != state && child.isActive() && child instanceof com.ralriren.msm.states.game.GameState)
					setPaused(child, pause);
			}
			state.setActive(pause);
		}
		// Keep only the states that changed, for UndoStateChange
		Map<GameState, boolean[]> after = getStates();
		for (GameState child : after.keySet())
		{
			if (Arrays.equals(after.get(child), change.before.get(child))) change.before.remove(child);
		}
		changes.addFirst(change);
	}
	
	private void undo(String name)
	{
		for (Change change : changes)
		{
			if (change.stateName.equals(name))
			{
				changes.remove(change);
				if (change.isSwitch) switchedTo = change.switchedFrom;
				for (GameState state : change.before.keySet())
				{
					state.setActive(change.before.get(state)[0]);
					if (state instanceof com.ralriren.msm.states.game.GameState) setPaused(state, change.before.get(state)[1]);
				}
				return;
			}
		}
	}
	
	private void setPaused(GameState race, boolean pause)
	{
		((com.ralriren.msm.states.game.GameState) race).setPaused(pause);
		if (pause) paused.add(race); else paused.remove(race);
	}
	
	/** Each state's activity and pause */
	private Map<GameState, boolean[]> getStates()
	{
		Map<GameState, boolean[]> states = new HashMap<GameState, boolean[]>();
		for (GameState child : gsm.getChildren())
		{
			states.put(child, new boolean[] { child.isActive(), paused.contains(child) });
		}
		return states;
	}
}
