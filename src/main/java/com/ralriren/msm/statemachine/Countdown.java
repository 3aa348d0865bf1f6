package com.ralriren.msm.statemachine;

import com.jme.system.GameSettings;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;

/**
 * The start of a prepared career race (the transition into this state prepares it, with its start
 * sequence): the race state follows at once, while the screen is still faded
 * out, so the start sequence runs in the race state.
 */
public class Countdown extends AbstractState
{
	private final String race;

	public Countdown(GameState gameState, GameSettings settings, BetweenRacesGUIState guiState)
	{
		this("Countdown", "Race");
	}

	protected Countdown(String name, String race)
	{
		setName(name);
		this.race = race;
	}

	public void onEnter(String from)
	{
		getStateMachine().transitionToState(race);
	}
}
