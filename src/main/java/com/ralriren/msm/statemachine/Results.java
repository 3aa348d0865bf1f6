package com.ralriren.msm.statemachine;

import com.jme.system.GameSettings;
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
 * goes back to the track list, which plays the unlock effects (or, once the career is over, to
 * "GameOver": in the demo when every track its gate lets it race is won); retry races the track
 * again.
 */
public class Results extends AbstractState
{
	private final GameState gameState;
	private final BetweenRacesGUIState guiState;
	/** Whether a track was accomplished since the last results */
	private boolean trackAccomplished = false;
	private boolean completed;
	private boolean demo;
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
		GameSettings settings = getStateMachine().getSettings();
		demo = "Demo".equals(settings.get("version", "Demo"));
		int variant = Integer.parseInt(settings.get("demoVariant", "0"));
		completed = trackAccomplished;
		trackAccomplished = false;
		for (ProgressData.Division division : Profile.getCurrentProfile(settings).getData().getProgressData().getDivisions())
			for (ProgressData.Division.Track track : division.getTracks())
				completed &= track.isAccomplished() || demo && ChooseTrack.isDemoOver(variant, division.getIndex(), track.getIndex());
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
			if ("track".equals(event.getArgumentValue("elementType")))
				trackAccomplished = true;
		}
		else if (showingResults)
		{
			showingResults = false;
			RaceResults results = gameState.getRaceResults();
			Screens.activate(getStateMachine(), "BetweenRacesGUIState", false);
			Screens.switchMenu(getStateMachine(), completed && !demo ? "CompletedGame" : results.isHumanWinner() ? "YouWon" : "YouLost");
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
