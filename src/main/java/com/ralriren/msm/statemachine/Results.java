package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.game.RaceResults;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.statemachine.StateMachine;

/**
 * The results of a career race ("RaceResults" panel of "BetweenRacesGUIState"), then You won, You
 * lost or, when the race accomplished the last division, Completed ("MenuState" panels). Continue
 * goes back to the track list, which plays the unlock effects (or, once the game is completed, to
 * "GameOver"); retry races the track again.
 */
public class Results extends AbstractState
{
	private final GameState gameState;
	private final BetweenRacesGUIState guiState;
	/** Whether a division was accomplished since the last results */
	private boolean divisionAccomplished = false;
	private boolean completed;
	/** Whether the results panel is shown, before the You won/You lost panel */
	private boolean showingResults;

	public Results(GameState gameState, BetweenRacesGUIState guiState)
	{
		setName("Results");
		this.gameState = gameState;
		this.guiState = guiState;
	}

	protected void registerEvents(StateMachine machine)
	{
		machine.registerForEvent("ButtonPressed", this);
		// The race's progress is recorded before this state is entered
		machine.getEventManager().registerListener("Accomplished", this);
	}

	public void onEnter(String from)
	{
		completed = divisionAccomplished;
		divisionAccomplished = false;
		for (ProgressData.Division division : Profile.getCurrentProfile(getStateMachine().getSettings()).getData().getProgressData().getDivisions())
			completed &= division.isAccomplished();
		showingResults = true;
		guiState.getRaceResultsPanel().setResults(gameState.getRaceResults());
		Screens.switchMenu(getStateMachine(), "RaceResults");
		Screens.activate(getStateMachine(), "BetweenRacesGUIState", true);
	}

	public void onLeave()
	{
		Screens.activate(getStateMachine(), "MenuState", false);
	}

	public void handleEvent(ReceivedEvent event)
	{
		if (event.is("Accomplished"))
		{
			if ("division".equals(event.getArgumentValue("elementType")))
				divisionAccomplished = true;
		}
		else if (showingResults)
		{
			showingResults = false;
			RaceResults results = gameState.getRaceResults();
			Screens.activate(getStateMachine(), "BetweenRacesGUIState", false);
			Screens.switchMenu(getStateMachine(), completed ? "CompletedGame" : results.isHumanWinner() ? "YouWon" : "YouLost");
			Screens.activate(getStateMachine(), "MenuState", true);
		}
		else if (event.argumentIs("name", "continueButton"))
			getStateMachine().transitionToState(completed ? "GameOver" : "ChooseTrack");
		else if (event.argumentIs("name", "retryButton"))
			// ChooseTrack's transition from here prepares the raced track again; the track list
			// plays the unlock effects when it is next shown
			getStateMachine().transitionToState("Countdown");
	}
}
