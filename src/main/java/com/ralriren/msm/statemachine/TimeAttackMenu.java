package com.ralriren.msm.statemachine;

import com.ralriren.msm.states.game.GameState;

/**
 * The way into the time attack: ChooseTrack, entered from here, lists the tracks in time-attack
 * mode.
 */
public class TimeAttackMenu extends AbstractState
{
	public TimeAttackMenu(GameState gameState)
	{
		setName("TimeAttackMenu");
	}

	public void onEnter(String from)
	{
		getStateMachine().transitionToState("ChooseTrack");
	}
}
