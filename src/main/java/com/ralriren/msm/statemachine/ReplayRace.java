package com.ralriren.msm.statemachine;

import com.ralriren.msm.states.game.GameState;

/**
 * A saved replay being watched; at its finish line it is back to the replays.
 */
public class ReplayRace extends Race
{
	public ReplayRace(GameState gameState)
	{
		super("ReplayRace", "ManageReplay", gameState);
	}
}
