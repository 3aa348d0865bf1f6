/*
 * Lets the player pick a track of a division and watch one of its saved races. onEnter fixes the
 * division, builds the track buttons and installs a listener that stores the chosen division and
 * track and shows the TimeAttackInfo panel. handleEvent stores the chosen race on View or Attack
 * and moves to ReplayCountdown. The watch transition then reads divisionIndex, trackIndex and
 * replay to prepare a one-bike race. The same transition also runs for a restart from IngameMenu,
 * reusing those fields unchanged.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.msm.states.menus.special.ChooseTrackPanel;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.statemachine.TransitionWork;
import com.ralriren.utils.Utils;

import java.io.IOException;

/**
 * The saved replays: the tracks of the current division ("ChooseTrack" panel), a track's saved
 * races ("TimeAttackInfo" panel), and View (or Attack, or a double click) watches the chosen one
 * through ReplayCountdown and ReplayRace, which come back here.
 */
public class ManageReplay extends AbstractState
{
	private final GameState gameState;
	private final BetweenRacesGUIState guiState;
	/**
	 * Taken from the profile's current division on entering, except when coming back from
	 * ReplayRace; also overwritten by the track listener.
	 */
	private int divisionIndex;
	private int trackIndex;
	/**
	 * Set only by View or Attack and read by watch, so a restart from IngameMenu replays the same
	 * race.
	 */
	private RaceData replay;

	/** Prepares the race of the chosen replay, its one bike replayed */
	private final TransitionWork watch = new TransitionWork()
	{
		public void before()
		{
		}

		public boolean during(float interpolation)
		{
			// Hides the menu panels before the race is prepared.
			Screens.switchMenu(getStateMachine(), "Empty");
			Screens.activate(getStateMachine(), "BetweenRacesGUIState", false);
			DivisionDescriptor descr = getDivisionDescriptor();
			Profile profile = Profile.getCurrentProfile(getStateMachine().getSettings());
			try
			{
				// One bike, bike0 driven by "replay" and followed by camera 0, with loadReplay
				// supplying the saved race; its IOException becomes unchecked below.
				gameState.prepareNewRace(Utils.getProperties(new String[][] {
						{ "environment", "track", "numberOfLaps", "numberOfBikes", "bike0", "cameraFollowBikeNumber",
								"startsequence", "finishline", "controlMode", "specialAbility" },
						{ descr.getEnvironment(divisionIndex, null), descr.getTrack(divisionIndex, trackIndex),
								descr.getLaps(divisionIndex, trackIndex) + "", "1", "replay", "0", "true", "true",
								profile.getDifficulty().getName(), descr.getTrackProperty(divisionIndex, trackIndex, "special", null) } }),
						descr, divisionIndex, trackIndex, replay.loadReplay());
			}
			catch (IOException e)
			{
				throw new MsmStateMachineException(e);
			}
			return true;
		}

		public void after()
		{
		}
	};

	public ManageReplay(GameState gameState, BetweenRacesGUIState guiState)
	{
		setName("ManageReplay");
		this.gameState = gameState;
		this.guiState = guiState;
	}

	protected void registerEvents(StateMachine machine)
	{
		machine.registerForEvent("ButtonPressed", this);
		machine.registerForEvent("EscapePressed", this);
		machine.addTransition(getName(), "ReplayCountdown", watch);
		// Restart from the in-game menu watches the same replay again
		machine.addTransition("IngameMenu", "ReplayCountdown", watch);
	}

	public void onEnter(String from)
	{
		Profile profile = Profile.getCurrentProfile(getStateMachine().getSettings());
		// After a replay the division last chosen in the list is kept, so the same track's races
		// can be shown again.
		if (!"ReplayRace".equals(from))
			divisionIndex = profile.getData().getProgressData().getCurrentDivision().getIndex();
		// Replaced on every entry; a click stores the track here and switches the panel without
		// leaving this state.
		guiState.getChooseTrackPanel().setChosenTrackListener(new ChooseTrackPanel.IChosenTrackListener()
		{
			public void chosenTrack(int divisionIndex, int trackIndex)
			{
				ManageReplay.this.divisionIndex = divisionIndex;
				ManageReplay.this.trackIndex = trackIndex;
				guiState.getTimeAttackInfoPanel().setTrack(divisionIndex, trackIndex);
				getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { "TimeAttackInfo" } });
			}
		});
		guiState.getChooseTrackPanel().buildTrackButtons(divisionIndex, getDivisionDescriptor(), profile, null, null,
				ChooseTrack.ChooseTrackMode.TimeAttack);
		// After a replay its track's races are shown again
		Screens.switchMenu(getStateMachine(), "ReplayRace".equals(from) ? "TimeAttackInfo" : "ChooseTrack");
		Screens.activate(getStateMachine(), "BetweenRacesGUIState", true);
	}

	public void handleEvent(ReceivedEvent event)
	{
		// The panels are hidden before the move to Menu, since this state has no onLeave to do it.
		if (event.is("EscapePressed") || event.argumentIs("name", "backToMainMenuButton"))
		{
			Screens.activate(getStateMachine(), "BetweenRacesGUIState", false);
			getStateMachine().transitionToState("Menu");
		}
		else if (event.argumentIs("name", "backToChooseTrackButton"))
			getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { "ChooseTrack" } });
		else if (event.argumentIs("name", "viewButton") || event.argumentIs("name", "attackButton"))
		{
			replay = guiState.getTimeAttackInfoPanel().getChosenReplayRaceData();
			// With no race chosen in the panel the button does nothing.
			if (replay != null)
				getStateMachine().transitionToState("ReplayCountdown");
		}
	}

	/**
	 * Descriptor of the current profile's difficulty; a load failure is rethrown unchecked.
	 */
	private DivisionDescriptor getDivisionDescriptor()
	{
		try
		{
			return Profile.getCurrentProfile(getStateMachine().getSettings()).getDifficulty().getDivisionDescriptor();
		}
		catch (IOException e)
		{
			throw new MsmStateMachineException(e);
		}
	}
}
