package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.jmex.game.state.GameStateManager;
import com.ralriren.msm.states.game.GameState;

import java.util.logging.Logger;

/**
 * A debugging aid for its key: pauses the race and logs which states are active.
 */
public class BreakPointAction extends InputAction
{
	private final GameStateManager gsm;
	private final GameState gameState;
	
	/**
	 * @param gameState the race, null when there is none
	 */
	public BreakPointAction(GameStateManager gsm, GameState gameState)
	{
		this.gsm = gsm;
		this.gameState = gameState;
	}
	
	public void performAction(InputActionEvent evt)
	{
		if (!evt.getTriggerPressed()) return;
		if (gameState != null) gameState.setPaused(true);
		StringBuilder states = new StringBuilder("Break point. States:");
		for (com.jmex.game.state.GameState state : gsm.getChildren())
		{
			states.append("\n  ").append(state.getName()).append(state.isActive() ? " (active)" : "");
		}
		Logger.getLogger(BreakPointAction.class.getName()).info(states.toString());
	}
}
