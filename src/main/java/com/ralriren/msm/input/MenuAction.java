package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.jmex.game.state.GameState;
import com.jmex.game.state.GameStateManager;
import com.ralriren.event.typesafe.EventManager;

/**
 * The Escape key: fires "EscapePressed" on the global event manager, where the state machine hands
 * it to the current screen (during a race the race's state, which opens the in-game menu), and
 * during a race, when no menu ("MenuState", "BetweenRacesGUIState") is shown, on the race's own
 * event manager too.
 */
public class MenuAction extends InputAction
{
	private final GameStateManager gsm;
	private final EventManager gameStateEventManager;
	private final EventManager globalEventManager;
	
	public MenuAction(GameStateManager gsm, EventManager gameStateEventManager, EventManager globalEventManager)
	{
		this.gsm = gsm;
		this.gameStateEventManager = gameStateEventManager;
		this.globalEventManager = globalEventManager;
	}
	
	public void performAction(InputActionEvent evt)
	{
		if (!evt.getTriggerPressed()) return;
		globalEventManager.fireEvent("EscapePressed");
		if (!isActive("MenuState") && !isActive("BetweenRacesGUIState"))
			gameStateEventManager.fireEvent("EscapePressed");
	}
	
	private boolean isActive(String stateName)
	{
		GameState state = gsm.getChild(stateName);
		return state != null && state.isActive();
	}
}
