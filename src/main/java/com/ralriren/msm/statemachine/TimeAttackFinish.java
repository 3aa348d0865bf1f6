package com.ralriren.msm.statemachine;

import com.ralriren.msm.states.game.GameState;

/**
 * The moments after a time-attack race's finish line; then its results.
 */
public class TimeAttackFinish extends Finish
{
	public TimeAttackFinish(GameState gameState)
	{
		super("TimeAttackFinish", "TimeAttackResults");
	}
}
