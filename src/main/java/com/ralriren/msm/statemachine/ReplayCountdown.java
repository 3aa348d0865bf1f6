package com.ralriren.msm.statemachine;

import com.jme.system.GameSettings;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;

/**
 * The start sequence of a watched replay, which ManageReplay's transition prepares.
 */
public class ReplayCountdown extends Countdown
{
	public ReplayCountdown(GameState gameState, GameSettings settings, BetweenRacesGUIState guiState)
	{
		super("ReplayCountdown", "ReplayRace");
	}
}
