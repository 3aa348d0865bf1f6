package com.ralriren.msm.statemachine;

import com.jme.system.GameSettings;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;

/**
 * The start sequence of a time-attack race, which ChooseTrack's transition prepares.
 */
public class TimeAttackCountdown extends Countdown
{
	public TimeAttackCountdown(GameState gameState, GameSettings settings, BetweenRacesGUIState guiState)
	{
		super("TimeAttackCountdown", "TimeAttackRace");
	}
}
