package com.ralriren.msm.statemachine;

import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.game.RaceResults;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;

/**
 * After a time-attack race: back to the track's info panel (ChooseTrack shows it when entered from
 * here), which shows a new record when the race beat the best of the earlier ones.
 */
public class TimeAttackResults extends AbstractState
{
	private final GameState gameState;
	private final BetweenRacesGUIState guiState;

	public TimeAttackResults(GameState gameState, BetweenRacesGUIState guiState)
	{
		setName("TimeAttackResults");
		this.gameState = gameState;
		this.guiState = guiState;
	}

	public void onEnter(String from)
	{
		RaceResults results = gameState.getRaceResults();
		// An attack has the player's bike 0 and the attacked replay; a view has the replay only
		if (results.getNumberOfBikes() == 2)
		{
			float time = results.getFinishTime(0);
			// The profile keeps the races best first, this one among them
			RaceData[] races = Profile.getCurrentProfile(getStateMachine().getSettings()).getData()
					.getRaces(results.getDivisionIndex(), results.getTrackIndex());
			if (time >= 0 && races != null && races.length > 1 && races[0].getPassedFinishlineAtTime() == time)
				guiState.getTimeAttackInfoPanel().setNewRecord(races[1].getPassedFinishlineAtTime() - time);
		}
		Screens.activate(getStateMachine(), "BetweenRacesGUIState", true);
		getStateMachine().transitionToState("ChooseTrack");
	}
}
