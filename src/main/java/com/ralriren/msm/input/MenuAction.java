package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.jmex.game.state.GameState;
import com.jmex.game.state.GameStateManager;
import com.ralriren.event.typesafe.EventManager;

/**
 * The Escape key while no menu is shown: a shown menu ("MenuState", "BetweenRacesGUIState") takes
 * Escape itself. Otherwise, as during a race, it fires "EscapePressed" on the global event manager,
 * where the state machine hands it to the current state (a race state opens the in-game menu), and
 * on the race's own event manager.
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
		if (isActive("MenuState") || isActive("BetweenRacesGUIState")) return;
		globalEventManager.fireEvent("EscapePressed");
		gameStateEventManager.fireEvent("EscapePressed");
	}
	
	private boolean isActive(String stateName)
	{
		GameState state = gsm.getChild(stateName);
		return state != null && state.isActive();
	}
}
