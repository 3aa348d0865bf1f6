package com.ralriren.msm.statemachine;

import com.jme.system.GameSettings;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;

/**
 * The start sequence of a prepared career race (the transition into this state prepares it); the
 * race state follows when the sequence is over.
 */
public class Countdown extends AbstractState
{
	/** Seconds of the race's start sequence */
	private static final float START_SEQUENCE_TIME = 3;
	private final GameState gameState;
	private final String race;

	public Countdown(GameState gameState, GameSettings settings, BetweenRacesGUIState guiState)
	{
		this("Countdown", "Race", gameState);
	}

	protected Countdown(String name, String race, GameState gameState)
	{
		setName(name);
		this.race = race;
		this.gameState = gameState;
	}

	public void onEnter(String from)
	{
		gameState.setPaused(false);
		getStateMachine().getTaskManager().add(new Runnable()
		{
			public void run()
			{
				getStateMachine().transitionToState(race);
			}
		}, START_SEQUENCE_TIME);
	}
}
