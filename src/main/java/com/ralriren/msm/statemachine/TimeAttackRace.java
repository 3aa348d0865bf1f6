package com.ralriren.msm.statemachine;

import com.ralriren.msm.states.game.GameState;

/**
 * A time-attack race (or the view of a saved one) being raced.
 */
public class TimeAttackRace extends Race
{
	public TimeAttackRace(GameState gameState)
	{
		super("TimeAttackRace", "TimeAttackFinish", gameState);
	}
}
